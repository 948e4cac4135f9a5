/*
 * Loads album artwork bitmaps through media content URIs, falling back first to per-song or
 * per-album file art and then to a bundled default drawable. getNextAudio picks the next track
 * from MediaPlayerManager's static play mode and list, and writes the chosen index back to it when
 * it wraps or shuffles. Two comparators order strings by their pinyin form, one ignoring case and
 * one not.
 */
package com.huawei.android.ttshare.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;

public class MusicUtils {
	private static final Uri sArtworkUri
    = Uri.parse("content://media/external/audio/albumart");
	/**
	 * Set once in the static block and used only when decoding from the album art URI. RGB_565
	 * uses two bytes per pixel.
	 */
	private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    public static final String ACTION_ADD_MUSIC_HISTORY = "com.huawei.multiscreen.ACTION_ADD_MUSIC_HISTORY";
    public static final String ACTION_DELETE_MUSIC_HISTORY = "com.huawei.multiscreen.ACTION_DELETE_MUSIC_HISTORY";

	static {
		sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		sBitmapOptions.inDither = false;
	}

	/**
	 * A negative album id goes to song art, then to the default if bDefaut is set. Otherwise the
	 * album art stream is decoded. If decoding returns null, that null is returned with no
	 * fallback, and only a FileNotFoundException leads to the file fallback.
	 */
	public static Bitmap getArtwork(Context context, long song_id, long allbum_id, boolean bDefaut) {
		if (allbum_id < 0) {
            // This is something that is not in the database, so get the album art directly
            // from the file.
            Bitmap bm = null;
            if (song_id >= 0) {
                bm = getArtworkFromFile(context, song_id, -1);
                if (bm != null) {
                    return bm;
                }
            }
            if (bDefaut) {
                bm = getDefaultArtwork(context);
            }
            return bm;
        }
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, allbum_id);

        Bitmap m = null;
        if (uri != null) {
            InputStream in = null;
            try {
                in = res.openInputStream(uri);
                return BitmapFactory.decodeStream(in, null, sBitmapOptions);
            } catch (FileNotFoundException ex) {
                // The album art thumbnail does not actually exist. Maybe the user deleted it, or
                // maybe it never existed to begin with.
                Bitmap bm = getArtworkFromFile(context, song_id, allbum_id);
                if (bm != null) {
                    // A bitmap with no config is copied to RGB_565. If the copy fails, the default
                    // is used when bDefaut is set.
                    if (bm.getConfig() == null) {
                        bm = bm.copy(Bitmap.Config.RGB_565, false);
                        if (bm == null && bDefaut) {
                            bm = getDefaultArtwork(context);
                        }
                    }
                } else if (bDefaut) {
                    bm = getDefaultArtwork(context);
                }
                return bm;
            }finally{
            	try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e1) {
					// close failure is ignored
				}
            }
        }
        return m;
    }
	 private static Bitmap getArtworkFromFile(
	            Context context, long songid, long albumid) {
	        Bitmap bm = null;

	        if (albumid < 0 && songid < 0) {
	            throw new IllegalArgumentException("Must specify an album or a song id");
	        }
	        try {
	            if(albumid < 0) {
	                Uri uri =Uri.parse("content://media/external/audio/media/"+songid+"/albumart");
	                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
	                if (pfd != null) {
	                    FileDescriptor fd = pfd.getFileDescriptor();
	                    bm = BitmapFactory.decodeFileDescriptor(fd);
	                    pfd.close();
	                }
	            }else {
	                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
	                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
	                if (pfd != null) {
	                    FileDescriptor fd = pfd.getFileDescriptor();
	                    bm = BitmapFactory.decodeFileDescriptor(fd);
	                    pfd.close();
	                }
	            }
	        } catch (IllegalStateException ex) {
	        } catch (FileNotFoundException ex) {
	        } catch (IOException ex) {
	        }
	        return bm;
	    }
	 
	/**
	 * Decodes the bundled default image as ARGB_8888 and closes the raw stream in finally.
	 */
	private static Bitmap getDefaultArtwork(Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream is = context.getResources().openRawResource(R.drawable.common_imageview_defaultimage_grid);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // close failure is ignored
            }
        }
    }
	
	//根据播放方式获取下一首音乐
		public static PlayListItemInfo getNextAudio(Boolean IsBroadCast) {
			// RepeatSingleSong replays the current item only when IsBroadCast is true. A manual
			// switch falls to the final branch and gets the next item. A null IsBroadCast throws
			// on unboxing in single-repeat mode.
			PlayListItemInfo temp = null;
			if (MediaPlayerManager.mAudioPlayeMode == MediaPlayerManager.AudioPlayeMode.RepeatSingleSong && IsBroadCast) {// 单曲循环
				temp = MediaPlayerManager.getInstance().getCurrentMusicItem();
			} else if (MediaPlayerManager.mAudioPlayeMode == MediaPlayerManager.AudioPlayeMode.RepeatPlaylist) {// 列表循环
						temp = MediaPlayerManager.getInstance().getNextMusicItem();// 下一首
						// Wraps at the end of the list. For example, a list of 3 at index 2
						// returns item 0 and sets the current index to 0.
						if (temp == null) { // 列表循环，如果是最后一首则返回第一首
							temp = MediaPlayerManager.getInstance().getMusicInfoByIndex(0);
							MediaPlayerManager.getInstance().setCurrentMusicIndex(0);
						}
					} // 随机播放
			else if (MediaPlayerManager.mAudioPlayeMode == MediaPlayerManager.AudioPlayeMode.Shuffle) { 

						// In shuffle, a null or empty list returns null and a one-item list
						// returns index 0. Larger lists get a random index other than the current
						// one.
						if (MediaPlayerManager.getInstance().getMusicList() != null) {
							int size = MediaPlayerManager.getInstance()
									.getMusicList().size();
							if (size == 1) {
								temp = MediaPlayerManager.getInstance()
										.getMusicInfoByIndex(0);
								MediaPlayerManager.getInstance()
										.setCurrentMusicIndex(0);
							} else if (size > 1) {
								int i = getRandomIndexExcept(
										size,
										MediaPlayerManager.getInstance()
												.getCurrentMusicIndex());
								temp = MediaPlayerManager.getInstance()
										.getMusicInfoByIndex(i);
								MediaPlayerManager.getInstance()
										.setCurrentMusicIndex(i);
							}
						}
					} else {
						// 顺序播放
						// 单曲循环时的手动切换
						temp = MediaPlayerManager.getInstance()
								.getNextMusicItem();// 下一首
					}

			return temp;
		}
		/**
		 * Draws uniformly from 0 to size-1 and redraws while the result equals index. Callers use
		 * it only with size above 1, because size 1 with index 0 would never end. For example,
		 * with size 4 and index 2, a draw of 2 is retried.
		 */
		private static int getRandomIndexExcept(int size, int index) {
			int retIndex = (int) (Math.random() * size);

			// 保证 retIndex != index
			if (retIndex == index) {
				retIndex = getRandomIndexExcept(size, index);
			}

			return retIndex;
		}
		/**
		 * Orders strings by their pinyin form from Utils.getPinYin, ignoring case.
		 */
		public static final Comparator<String> COMPARATOR_CHINESE_IGNORECASE = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            String lhPinYin = Utils.getPinYin(lhs);
            String rhPinYin = Utils.getPinYin(rhs);
            return lhPinYin.compareToIgnoreCase(rhPinYin);
            }
        };

		/**
		 * Same pinyin ordering, but case-sensitive.
		 */
		public static final Comparator<String> COMPARATOR_CHINESE = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            String lhPinYin = Utils.getPinYin(lhs);
            String rhPinYin = Utils.getPinYin(rhs);
            return lhPinYin.compareTo(rhPinYin);
            }
        };
}
