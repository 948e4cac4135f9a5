/*
 * Video-typed download-list entry: every constructor passes DataInfoType.VIDEO to DataBaseInfo.
 * The six-argument constructor also sets the size in both stores and reuses dateName as the modify
 * date. It stores the raw image_url, not the built http URL, as the server save path. The
 * setFileSize override sends the parent setter through setfileSize, so both size stores stay
 * equal; the remaining overrides only delegate.
 */
package com.huawei.android.ttshare.pocketcinema.info;

/**
 * 
 * 口袋影院 服务器端 下载列表项offline包
 * 
 */
public class PocketDownloadableInfo extends DataBaseInfo
{

    public PocketDownloadableInfo(String name)
    {
        super(name, DataInfoType.VIDEO);
    }

    public PocketDownloadableInfo()
    {
        // Delegates with a null title; URLs stay null.
        this(null);
    }

    /**
     * Data Base info
     * 
     * @param name
     *            Name
     */
    public PocketDownloadableInfo(String name,
                                  String thumail_url,
                                  String image_url)
    {
        super(name, DataInfoType.VIDEO, thumail_url, image_url);
    }
    
    public PocketDownloadableInfo(String name,
            String thumail_url,
            String image_url,
            int _duration,
            String dateName)
	{
	    super(name, DataInfoType.VIDEO, thumail_url, image_url, _duration);
	    // mDateName is assigned after super because it is a protected field of DataBaseInfo.
	    this.mDateName = dateName;
	}


    public PocketDownloadableInfo(String name,
                                  String thumail_url,
                                  String image_url,
                                  int _duration,
                                  String dateName,
                                  long filesize)
    {
        super(name, DataInfoType.VIDEO, thumail_url, image_url, _duration);
        this.mDateName = dateName;
        super.setfileSize(filesize);
        // The same dateName string doubles as the modify date.
        super.setModifyDate(dateName);
        super.setServerSavePath(image_url);
    }

    /**
     * Routes through DataBaseInfo.setfileSize, which calls DLNAMediaInfo.setFileSize directly, so
     * this does not recurse.
     */
    @Override
    public void setFileSize(long filesize){
    	super.setfileSize(filesize);	
    }   
    
    /**
     * Reads the DataBaseInfo copy of the size.
     */
    public long getfilesize(){
    	return super.getfileSize();	
    }   
    
	@Override
	public int getItemDownloadStatus()
	{
		return super.getItemDownloadStatus();
	}    

	@Override
	public void setItemDownloadStatus(int itemDownloadStatus)
	{
		super.setItemDownloadStatus(itemDownloadStatus);
	}
	
	@Override
	public long getLastModifiedTime(){
		return super.getLastModifiedTime();
	}     
	@Override
	public void setLastModifiedTime(long modifiedTime){
		super.setLastModifiedTime(modifiedTime);
	}  

}
