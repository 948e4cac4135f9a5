/*
 * Writes the favorite paths to an XML file on the SD card through a singleton subclass of
 * XMLManager. saveFavoriteList turns the paths into an XML string with Android's pull serializer
 * and passes it to the inherited writeXMLFile. The document has a fileShare root element with one
 * empty filePath element per path, which keeps the path in its path attribute. getInstance builds
 * a new instance whenever the stored context is null.
 */
package com.huawei.android.ttshare.util.favorite;

import android.util.Xml;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.MemoryManager;
import com.huawei.android.ttshare.util.share.ShareSAXHandler;
import com.huawei.android.ttshare.util.share.XMLManager;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 自定义主页面Favorite XML管理类
 */
public class MyFavoriteXMLManager extends XMLManager {
    // 以单件模式实现
    private static MyFavoriteXMLManager instance;

    // Favorite XML文件路径
    public static final String FAVORITE_XML_NAME = MemoryManager.SDCard_PATH + "/Fav.xml";

    /**
     * 构造方法
     */
    protected MyFavoriteXMLManager() {
        // Sets the context and SAX handler fields that are inherited from XMLManager.
        this.mContext = DlnaApplication.getDlnaApplicationContext();
        this.mSAXHandler = new ShareSAXHandler();
    }

    /**
     * 取得FavoriteXMLManager的唯一实例
     * @return FavoriteXMLManager的唯一实例
     */
    public static synchronized MyFavoriteXMLManager getInstance() {
        // An instance that was built while the application context was null is replaced on the
        // next call.
        if (instance == null || instance.mContext == null) {
            instance = new MyFavoriteXMLManager();
        }
        return instance;
    }

    /**
     * 将收藏列表保存到XML文件
     * @param listFavorite 收藏文件路径容器
     */
    public void saveFavoriteList(List<String> listFavorite) {
        // A null list writes nothing. An empty list still writes a document that holds only an
        // empty fileShare root.
        if (listFavorite != null) {
            String mFileShareText = convertToXMLString(listFavorite);
            writeXMLFile(FAVORITE_XML_NAME, mFileShareText);
        }
    }

    /**
     * 将收藏列表转化为String的类型
     * @return 收藏列表的XML字符串
     */
    private synchronized String convertToXMLString(List<String> listFavorite) {
        // Stays empty if serialization throws an IOException. Because the method is synchronized,
        // calls on one instance build their strings one at a time.
        String output = "";
        // 创建XML序列化器
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
            serializer.startDocument("UTF-8", true);
            // <fileShare>
            serializer.startTag("", "fileShare");
            // 保存所有收藏文件
            getSerializer(serializer, listFavorite);
            // </fileShare>
            serializer.endTag("", "fileShare");
            // endDocument closes any open tags and flushes the serializer, so the writer's text is
            // complete only after this call.
            serializer.endDocument();
            output = writer.toString();
        } catch (IOException e) {
            DebugLog.e("IShare.XML", "IOException when convert SHARE TREE to XML.", e);
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                DebugLog.e("IShare.XML", "IOException when close StringWriter after convert SHARE TREE to XML.", e);
            }
        }
        return output;
    }

    /**
     * 保存收藏文件标记
     * @param serializer 要保存的serializer
     * @param listFavorite 收藏文件路径容器
     */
    private void getSerializer(XmlSerializer serializer, List<String> listFavorite) {
        if (listFavorite != null) {
            // For example, the list ["/a.mp3"] gives a fileShare element that holds one filePath
            // element with path="/a.mp3".
            for (String path : listFavorite) {
                // Each path has its own try block, so an exception for one path is logged and the
                // loop goes on to the next path.
                try {
                    // <filePath>
                    serializer.startTag("", "filePath");
                    // path=""
                    serializer.attribute("", "path", path);
                    // </filePath>
                    serializer.endTag("", "filePath");
                } catch (IllegalArgumentException e) {
                    DebugLog.e("IShare.XML",
                            "IllegalArgumentException when convert SHARE TREE to serializer.", e);
                } catch (IllegalStateException e) {
                    DebugLog.e("IShare.XML",
                            "IllegalStateException when convert SHARE TREE to serializer.", e);
                } catch (IOException e) {
                    DebugLog.e("IShare.XML",
                            "IOException when convert SHARE TREE to serializer.", e);
                }
            }
        }
    }
}
