/*
 * Models a shared directory as a tree: each directory keeps its children in a Hashtable keyed by
 * string, and adding a child points that child's parentDir back at this directory. buildShareFiles
 * collects the direct non-directory children into the shareFiles array and sets fileCount. clone
 * and addChildren copy children through each child's own clone, so nested directories are copied
 * in turn, and clear walks the tree the same way. The share flags are plain ints that overlap: ALL
 * and ADD are 1, PART and REMOVE are 0, and NO is -1, so a value alone does not tell which pair it
 * came from.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @className DlnaDmsShareDir
 * @describe mainly child files contain in this folder
 */
public class DlnaDmsShareDir extends DlnaDmsShareFile {
    public final static int ALL_SHARE_FLAG = 1; // all shared
    public final static int PART_SHARE_FLAG = ALL_SHARE_FLAG-1; // part shared
    public final static int REMOVE_SHARE_FLAG = PART_SHARE_FLAG; // remove shared
    public final static int ADD_SHARE_FLAG = 1; // add shared
    public final static int NO_SHARE_FLAG = PART_SHARE_FLAG-1; // no shared

    private DlnaDmsShareFile[] shareFiles; // files needed share
    private int fileCount; // number of needed shared files
    private int operateFlag;
    private Hashtable<String, DlnaDmsShareFile> mapShareFiles; // all files and dir in this folder
    /**
     * New directories start at PART_SHARE_FLAG (0), while plain files report ALL_SHARE_FLAG.
     */
    private int allOrPartFlag;

    public DlnaDmsShareDir(String _path) {
        super(_path);
        this.mapShareFiles = new Hashtable<String, DlnaDmsShareFile>();
        this.allOrPartFlag = PART_SHARE_FLAG;
    }

    public void setOperateFlag(int operateFlag) {
        this.operateFlag = operateFlag;
    }

    public int getOperateFlag() {
        return this.operateFlag;
    }

    public void setAllOrPartFlag(int _allOrPartFlag) {
        this.allOrPartFlag = _allOrPartFlag;
    }

    public int getAllOrPartFlag() {
        return this.allOrPartFlag;
    }

    public void setShareFiles(DlnaDmsShareFile[] shareFiles) {
        this.shareFiles = shareFiles;
        // fileCount follows the array length, or 0 for null, but setFileCount can later set it to
        // a different value.
        this.fileCount = (shareFiles == null) ? 0 : shareFiles.length;
    }

    public DlnaDmsShareFile[] getShareFiles() {
        return this.shareFiles;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getFileCount() {
        return this.fileCount;
    }

    public void setMapShareFiles(Hashtable<String, DlnaDmsShareFile> _mapShareFiles) {
        mapShareFiles = _mapShareFiles;
    }

    public Hashtable<String, DlnaDmsShareFile> getMapShareFiles() {
        return mapShareFiles;
    }

    /**
     * Empty keys and null values are dropped silently, and a key that is already present has its
     * entry replaced by the new child.
     */
    public void addChild(String key, DlnaDmsShareFile value) {
        if (TextUtils.isEmpty(key) || null == value) {
            return;
        }

        value.setParentDir(this); // set parent dir
        getMapShareFiles().put(key, value);
    }

    public void addChildren(DlnaDmsShareDir value) {
        Iterator<Map.Entry<String, DlnaDmsShareFile>> iter = value.getMapShareFiles().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DlnaDmsShareFile> entry = (Map.Entry<String, DlnaDmsShareFile>) iter.next();
            // Children are copied, not shared, and addChild then sets each copy's parent to this
            // directory instead of the source directory.
            this.addChild(entry.getKey(), entry.getValue().clone());
        }
    }

    public boolean isDirectory() {
        return true;
    }

    /**
     * The copy carries the path, both flags and cloned children, but not shareFiles or fileCount,
     * so buildShareFiles must run on it before those are read.
     */
    public DlnaDmsShareDir clone() {
        DlnaDmsShareDir clone = new DlnaDmsShareDir(getPath());
        clone.setOperateFlag(operateFlag);
        clone.setAllOrPartFlag(allOrPartFlag);
        Iterator<Map.Entry<String, DlnaDmsShareFile>> iter = getMapShareFiles().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DlnaDmsShareFile> entry = (Map.Entry<String, DlnaDmsShareFile>) iter.next();
            clone.addChild(entry.getKey(), entry.getValue().clone());
        }

        return clone;
    }

    public void clear() {
        super.clear();
        // Each child clears itself first, and directory children recurse through this override
        // before the map is emptied.
        Iterator<Map.Entry<String, DlnaDmsShareFile>> iter = getMapShareFiles().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DlnaDmsShareFile> entry = (Map.Entry<String, DlnaDmsShareFile>) iter.next();
            entry.getValue().clear();
        }

        getMapShareFiles().clear();
    }

    /**
     * Lists only direct file children and skips subdirectories with their contents; the array
     * order follows Hashtable iteration, not insertion order.
     */
    public void buildShareFiles() {
        List<DlnaDmsShareFile> list = new ArrayList<DlnaDmsShareFile>();
        Set<Map.Entry<String, DlnaDmsShareFile>> set = mapShareFiles.entrySet();
        Iterator<Map.Entry<String, DlnaDmsShareFile>> it = set.iterator();
        Map.Entry<String, DlnaDmsShareFile> me = null;
        DlnaDmsShareFile file = null;
        while (it.hasNext()) {
            me = it.next();
            file = (DlnaDmsShareFile) me.getValue();
            if (!file.isDirectory()) {
                list.add(file);
            }
        }
        setShareFiles((DlnaDmsShareFile[]) list.toArray(new DlnaDmsShareFile[0]));
    }
}
