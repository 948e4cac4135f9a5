/*
 * Builds the app's service objects and lets the launching Intent swap in a different
 * implementation for each one. Each build method passes a class or interface and a newly
 * constructed default to getProviderByIntent. That method reads a string extra keyed by the type's
 * fully qualified name, then loads and instantiates the named class. If anything fails, the
 * default is returned.
 */
package com.huawei.android.ttshare.util;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.ttshare.db.RemoteDBDataProvider;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.player.syncplayer.ISyncWorkerManager;
import com.huawei.android.ttshare.player.syncplayer.SyncWorkerManager;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.share.IShareFileManager;
import com.huawei.android.ttshare.util.share.ShareFileManagerEx;

public class DataProviderUtil {
    /**
     * Holds the override class names; it is read again on every build call, so a later change to
     * its extras affects later builds.
     */
    private Intent intent;

    public DataProviderUtil(final Intent intent) {
        this.intent = intent;
    }

    public ImageDownloadManager buildImageDownloadManager() {
        return (ImageDownloadManager) getProviderByIntent(ImageDownloadManager.class, new ImageDownloadManager());
    }

    public DeviceManager buildDeviceManager() {
        return (DeviceManager) getProviderByIntent(DeviceManager.class, new DeviceManager());
    }

    public RemoteDBDataProvider buildRemoteDBDataProvider() {
        return (RemoteDBDataProvider) getProviderByIntent(RemoteDBDataProvider.class, new RemoteDBDataProvider());
    }

    public ISyncWorkerManager buildSyncWorkerManager() {
        return (ISyncWorkerManager) getProviderByIntent(ISyncWorkerManager.class, new SyncWorkerManager());
    }

    public IShareFileManager buildShareFileManager() {
        return (IShareFileManager) getProviderByIntent(IShareFileManager.class, new ShareFileManagerEx());
    }

    /**
     * The default is always constructed by the caller before this lookup, even when an override
     * replaces it. A missing or empty extra keeps the default without logging.
     */
    private Object getProviderByIntent(Class<?> classType, Object defaultObj) {
        Object provider = defaultObj;

        try {
            String providerName = intent.getStringExtra(classType.getName());
            if (!TextUtils.isEmpty(providerName)) {
                // Passing false loads the class without running its static initializers.
                // asSubclass throws ClassCastException when the named class is not assignable to
                // classType.
                Class<?> newoneClass = Class.forName(providerName, false, DataProviderUtil.class.getClassLoader());
                // newInstance needs an accessible no-argument constructor. A null intent, an
                // unknown name, a wrong type or a failing constructor all end in the catch below,
                // and the default is returned.
                provider = newoneClass.asSubclass(classType).newInstance();
            }
        } catch (Exception e) {
            DebugLog.e(classType.getName(), "The Provider instance was faild to create. The default Provider will be used!");
        }

        return provider;
    }
}
