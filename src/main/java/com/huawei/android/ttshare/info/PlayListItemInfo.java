/*
 * Holds one entry of a browsed media list. It carries display data (icon URI, name, icon bitmap,
 * media-type string), the source device and server UDN, container and folder ids, UI state flags,
 * and references to a media node and a folder node. Callers fill it through the constructors and
 * setters, and nothing is validated or kept consistent between fields. getItemNodeMetaData1 is the
 * only method with logic, and it needs both device and itemNode to be set.
 */
package com.huawei.android.ttshare.info;

import android.graphics.Bitmap;

import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.protocol.DIDLiteHeaderManager;

public class PlayListItemInfo {

	/**
	 * 结点图标
	 */
	private String iconUri;

	/**
	 * 结点名称
	 */
	private String itemName;
	
	/**
	 * The bitmap of the icon for node.
	 */
	private Bitmap iconBitmap;
	
	/**
	 * 告诉UI是音视频还是文件夹，
	 */
	private String itemMediaType;

	/**
	 * DLNA的点播中选中其中一个设备的UDN source
	 */
	private String dMSUDNSource;

	/**
	 * 音视频结点
	 */
	private DLNAMediaInfo itemNode;
	
	/**
	 * 文件夹结点
	 */
	private DLNAFolderInfo folderItemNode;
	
	
	private int id;
	/**
	 * Marked transient, so Java serialization of this object skips the device.
	 */
	private transient Device device;
	private boolean isContainer;
	private String containerId;
	private int childCountOfContainer;
	private String folderId;
	private String parentFolderId;
	
	private boolean activeFlag = false;

	/**
	 * A boxed Boolean that defaults to false. setChecked(null) makes getChecked return null, which
	 * throws NullPointerException in any caller that unboxes it.
	 */
	private Boolean checked = false;

	public PlayListItemInfo() {

	}

	public PlayListItemInfo(String iconuri, String itemname) {
		this.iconUri = iconuri;
		this.itemName = itemname;
	}
	
	public PlayListItemInfo(String iconuri, String itemname,Bitmap bitmap) {
		this.iconUri = iconuri;
		this.itemName = itemname;
		this.iconBitmap = bitmap;
	}
	
	/**
	 * No constructor sets device, id, container data or either node; those stay null, 0 or false
	 * until their setters run.
	 */
	public PlayListItemInfo(String iconuri, String itemname,Bitmap bitmap, String mediatype) {
		this.iconUri = iconuri;
		this.itemName = itemname;
		this.iconBitmap = bitmap;
		this.itemMediaType = mediatype;
	}
	
	/**
	 * Returns null unless both device and itemNode are set, and it never uses folderItemNode. With
	 * a header such as <DIDL-Lite ...> and node metadata <item>...</item>, the result is
	 * <DIDL-Lite ...><item>...</item></DIDL-Lite>.
	 */
	public String getItemNodeMetaData1(){
		String retStr = null;
		if(this.device == null || this.itemNode == null){
			return retStr;
		}
		
		/**
		 * 将设备的DIDL-Lite头、结点元数据和结尾拼接成完整的metadata
		 */
		String headStr = DIDLiteHeaderManager.getInstance().getDeviceDIDLLiteHeader(this.device.getDeviceID());
		retStr = headStr+this.itemNode.getMetaData()+"</DIDL-Lite>";
		return retStr;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Device getDevice() {
		return device;
	}
	public void setDevice(Device device) {
		this.device = device;
	}
	public boolean isContainer() {
		return isContainer;
	}
	public void setContainer(boolean isContainer) {
		this.isContainer = isContainer;
	}
	public String getContainerId() {
		return containerId;
	}
	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}
	public int getChildCountOfContainer() {
		return childCountOfContainer;
	}
	public void setChildCountOfContainer(int childCountOfContainer) {
		this.childCountOfContainer = childCountOfContainer;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public Bitmap getIconBitmap() {
		return iconBitmap;
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	public String getItemMediaType() {
		return itemMediaType;
	}

	public void setItemMediaType(String itemMediaType) {
		this.itemMediaType = itemMediaType;
	}

	public String getDMSUDNSource() {
		return dMSUDNSource;
	}

	public void setDMSUDNSource(String dMSUDNSource) {
		this.dMSUDNSource = dMSUDNSource;
	}
	

	public DLNAMediaInfo getItemNode() {
		return itemNode;
	}

	public void setItemNode(DLNAMediaInfo itemNode) {
		this.itemNode = itemNode;
	}

	public void setFolderItemNode(DLNAFolderInfo folderItemNode) {
		this.folderItemNode = folderItemNode;
	}

	public DLNAFolderInfo getFolderItemNode() {
		return folderItemNode;
	}

	public boolean getActiveFlag() {
		return activeFlag;
	}

	public void setActiveFlag(boolean activeFlag) {
		this.activeFlag = activeFlag;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public Boolean getChecked() {
		return this.checked;
	}

	@Override
	public String toString() {
		// Includes only id, name, media type and itemNode, using the node's own toString or the
		// text null. Device, folder and container fields are left out.
		StringBuffer buf = new StringBuffer();
		buf.append("{id:" + id + ", ");
		buf.append("itemName:" + itemName + ", ");
		buf.append("itemMediaType:" + itemMediaType + ", ");
		buf.append("itemNode:" + itemNode);
		buf.append("}");
		return buf.toString();
	}

}
