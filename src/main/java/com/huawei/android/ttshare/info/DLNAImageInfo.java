/*
 * Represents one image row: bucket, date taken, location, orientation, privacy flag and related
 * columns, next to what the parent class keeps. Objects come from a cursor through getInfo and the
 * getImages overloads, or are rebuilt from a Parcel by the constructor that mirrors writeToParcel
 * field by field. rorate turns the stored orientation in quarter turns and wraps it into the 0 to
 * 359 degree range. canRorate, isDmr, isQuery and isFromDatabase are only set by callers, and
 * getInfo leaves them alone.
 */
package com.huawei.android.ttshare.info;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class DLNAImageInfo extends DLNAMediaInfo {
    public static final String ORIENTATION = "orientation";

    public static final String DATE_TAKEN = "datetaken";

    public static final String DESCRIPTION = "description";

    public static final String PICASA_ID = "picasa_id";

    public static final String IS_PRIVATE = "isprivate";

    public static final String LATITUDE = "latitude";

    public static final String LONGTIGUDE = "longitude";

    public static final String BUCKET_ID = "bucket_id";

    public static final String BUCKET_NAME = "bucket_display_name";

    public static final String MINI_THUMB_MAGIC = "mini_thumb_magic";

    private String description;
    private String picasaId;
    private int isPrivate;
    private long dateTaken;
    private double latitude;
    private double longitude;
    private int orientation;
    private String tempPath;
    private int miniThumbMagic;
    private String bucketId;
    private String bucketName;

    /**
     * isFromDatabase, canRorate, isDmr, isQuery and thumbnailsdata are not written to the parcel.
     * A copy rebuilt from a Parcel therefore has their defaults: false, true, false, false and an
     * empty string.
     */
    private boolean isFromDatabase = false;

    private boolean canRorate = true;

    private boolean isDmr = false;

    private boolean isQuery;

    private String thumbnailsdata = "";

    public DLNAImageInfo() {
    }

    /**
     * Reads fourteen values in exactly the order writeToParcel writes them. A Parcel has no field
     * names, so changing the order or count on one side but not the other shifts every later value
     * into the wrong field. A null Parcel leaves all fields at their defaults.
     */
    public DLNAImageInfo(Parcel in) {
        if (null != in) {
            this.bucketId = in.readString();
            this.bucketName = in.readString();
            this.dateTaken = in.readLong();
            this.description = in.readString();
            this.isPrivate = in.readInt();
            this.latitude = in.readDouble();
            this.longitude = in.readDouble();
            this.miniThumbMagic = in.readInt();
            this.orientation = in.readInt();
            this.picasaId = in.readString();
            this.setData(in.readString());
            this.setName(in.readString());
            this.setModifyDate(in.readString());
            this.setTempPath(in.readString());
        }
    }

    public boolean isDmr() {
        return isDmr;
    }

    public void setDmr(boolean isDmr) {
        this.isDmr = isDmr;
    }

    public boolean isQuery() {
        return isQuery;
    }

    public void setQuery(boolean isQuery) {
        this.isQuery = isQuery;
    }

    public String getThumbnailsdata() {
        return thumbnailsdata;
    }

    public void setThumbnailsdata(String thumbnailsdata) {
        this.thumbnailsdata = thumbnailsdata;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Builds one object per row with the given DLNA flag. The cursor is closed after a full walk;
     * when a row throws, the list built so far is returned.
     */
    public static List<DLNAImageInfo> getImages(Cursor cursor, boolean isDlna) {
        List<DLNAImageInfo> infos = new ArrayList<DLNAImageInfo>();
        try {
            if (null != cursor) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DLNAImageInfo info = new DLNAImageInfo();
                    info.getInfo(cursor);
                    info.setDlna(isDlna);
                    infos.add(info);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return infos;
    }

    /**
     * Same walk as the two-argument form, but the cursor is closed in a finally block, so it is
     * also closed when reading fails.
     */
    public static List<DLNAImageInfo> getImages(Cursor cursor, boolean isDlna, Context context) {
        List<DLNAImageInfo> infos = new ArrayList<DLNAImageInfo>();
        try {
            if (null != cursor) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DLNAImageInfo info = new DLNAImageInfo();
                    info.getInfo(cursor);
                    info.setDlna(isDlna);
                    infos.add(info);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Marks images as not DLNA; the overload below, which has no Context, marks them as DLNA.
     */
    public static List<DLNAImageInfo> getImages(Cursor cursor, Context context) {
        return getImages(cursor, false, context);
    }

    public static List<DLNAImageInfo> getImages(Cursor cursor) {
        return getImages(cursor, true);
    }

    public void setFromDatabase(boolean isFromDatabase) {
        this.isFromDatabase = isFromDatabase;
    }

    public boolean isFromDatabase() {
        return this.isFromDatabase;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same fourteen values in the order the Parcel constructor reads them; a null
     * destination writes nothing.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (null != dest) {
            dest.writeString(this.bucketId);
            dest.writeString(this.bucketName);
            dest.writeLong(this.dateTaken);
            dest.writeString(this.description);
            dest.writeInt(this.isPrivate);
            dest.writeDouble(this.latitude);
            dest.writeDouble(this.longitude);
            dest.writeInt(this.miniThumbMagic);
            dest.writeInt(this.orientation);
            dest.writeString(this.picasaId);
            dest.writeString(this.getData());
            dest.writeString(this.getName());
            dest.writeString(this.getModifyDate());
            dest.writeString(this.tempPath);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicasaId() {
        return picasaId;
    }

    public void setPicasaId(String picasaId) {
        this.picasaId = picasaId;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Adds ro quarter turns and then wraps the result once: 270 with ro 1 gives 360, then 0; 0
     * with ro -1 gives -90, then 270. Only one wrap is applied, so the result stays in 0 to 359
     * only when the old orientation plus ro times 90 lies between -360 and 719.
     */
    public void rorate(int ro) {
        this.orientation = this.orientation + ro * 90;
        if (this.orientation < 0) {
            this.orientation = this.orientation + 360;
        }
        if (this.orientation >= 360) {
            this.orientation = this.orientation - 360;
        }
    }

    public void setCanRorate(boolean mcanRorate) {
        this.canRorate = mcanRorate;
    }

    public boolean getCanRorate() {
        return canRorate;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getMiniThumbMagic() {
        return miniThumbMagic;
    }

    public void setMiniThumbMagic(int miniThumbMagic) {
        this.miniThumbMagic = miniThumbMagic;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Reads this class's columns after the parent's; with a null cursor, none of them change.
     */
    @Override
    public void getInfo(Cursor cursor) {
        super.getInfo(cursor);
        if (null != cursor) {
            this.description = getStringColumn(DESCRIPTION, cursor);
            this.picasaId = getStringColumn(PICASA_ID, cursor);
            this.bucketId = getStringColumn(BUCKET_ID, cursor);
            this.bucketName = getStringColumn(BUCKET_NAME, cursor);
            this.isPrivate = getIntColumn(IS_PRIVATE, cursor);
            // datetaken holds milliseconds since the epoch, too big for an int.
            int dateTakenIndex = cursor.getColumnIndex(DATE_TAKEN);
            // A missing column gives -1 instead of 0.
            this.dateTaken = dateTakenIndex >= 0 ? cursor.getLong(dateTakenIndex) : -1;
            this.orientation = getIntColumn(ORIENTATION, cursor);
            this.longitude = getDoubleColumn(LONGTIGUDE, cursor);
            this.latitude = getDoubleColumn(LATITUDE, cursor);
            this.deviceId = getIntColumn("device_id", cursor);
        }
    }

}
