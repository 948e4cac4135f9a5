package com.huawei.gateway.feedback;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SSL socket factory for the feedback connection. By default it is the platform's. When the
 * system property "mytime.feedback.cert" names an X.509 certificate file (PEM or DER), the factory
 * trusts that certificate instead, e.g. the one of a feedback server on this machine.
 */
public class SSLSocketFactoryExecutor {
    private static final String TAG = "SSLSocketFactoryExecutor";

    /**
     * System property naming the certificate to trust.
     */
    public static final String CERT_PROPERTY = "mytime.feedback.cert";

    public SSLSocketFactory getSSLSocketFactory() {
        String certPath = System.getProperty(CERT_PROPERTY);
        if (certPath == null || certPath.length() == 0) {
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        InputStream in = null;
        try {
            in = new FileInputStream(certPath);
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            store.setCertificateEntry("feedback", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (Exception e) {
            Log.e(TAG, "certificate " + certPath + ": " + e.toString());
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }
}
