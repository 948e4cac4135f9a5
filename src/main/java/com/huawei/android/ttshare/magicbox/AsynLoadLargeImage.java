/*
 * Loads a remote image on a background thread and shows it in an ImageView, shrunk to fit the
 * screen size held by ImagePlayerActivity. The task takes three parameters in this order: the
 * target ImageView, the image URL, and an Integer position that appears only in log output.
 * doInBackground fetches and decodes the bitmap, then passes view, bitmap and URL to
 * onProgressUpdate, which runs on the UI thread and sets the image.
 */
package com.huawei.android.ttshare.magicbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.huawei.android.ttshare.ui.ImagePlayerActivity;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class AsynLoadLargeImage extends AsyncTask<Object, Object, Void>{
	private static final String TAG = "AsynLoadLargeImage";
	public static Map<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();
	@Override
	protected Void doInBackground(Object... params) {
		try {

			
			Log.d(TAG, "AsynLoadLargeImage............");
			
			ImageView imageView = (ImageView) params[0];
			String url = (String) params[1];
			// Only I/O failures are caught below; when one occurs nothing is published, so the
			// view keeps its current image.
			Bitmap urlbitmap = getBitmapByUrl(url, (Integer)params[2]);
			
			publishProgress(imageView,urlbitmap, url);
		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {

		ImageView imageView = (ImageView) values[0];
		if (values[1] != null) {
			Bitmap bitmap = (Bitmap) values[1];
			
			imageView.setImageBitmap(bitmap);
			
			// The view's tag becomes true only once a real bitmap is shown; a null bitmap leaves
			// both the image and the tag unchanged.
			imageView.setTag(true);
		}else { 
			Log.d(TAG, "bitmap is null ..............................");

		}
		
	}
	
	/**
	 * 根据网络的url获得Bitmap对象
	 * @param url
	 * @return bitmap 网络的url所对应的图片的Bitmap对象
	 * @throws IOException 
	 * @throws MalformedURLException 
	 */
	public Bitmap getBitmapByUrl(String url, int position) throws MalformedURLException, IOException {

		Bitmap thumbnail_bitmap = null;

		long getBitmapAlltimebegin = System.currentTimeMillis();

		long starttime = System.currentTimeMillis();

		// The image bytes are fetched with a POST request; a null result skips decoding and the
		// method returns null.
		byte[] imagedatas = AsyncThumbnailLoader.getUrlByteDatas(url, "POST");

		long endtime = System.currentTimeMillis();
		
		
		if (imagedatas == null) {
			
		}else{

			Log.d(TAG,"getBytetime="+ (endtime-starttime) +"imagedatas != null,urlString=" + url + ",position="+ position);
			

			
			int length = imagedatas.length;
			
			BitmapFactory.Options opt = new BitmapFactory.Options();  
			 
	        // RGB_565 stores two bytes per pixel instead of four and has no alpha channel; with a
	        // sample size of 1 the full image is decoded before the screen fit below.
	        opt.inPreferredConfig = Bitmap.Config.RGB_565;   
	        opt.inSampleSize = 1;
	        opt.inPurgeable = true;
	        opt.inInputShareable = true; 
			thumbnail_bitmap = BitmapFactory.decodeByteArray(imagedatas, 0, length, opt);
			
			int originImageWidth = opt.outWidth;
			int originImageHeight = opt.outHeight;
			
			// Each side is capped at the screen size separately, and zoomImage keeps the ratio.
			// For a 2000x1000 image on a 1080x1920 screen the target is 1080x1000, the scales are
			// 0.54 and 1.0, and the smaller one gives a 1080x540 bitmap.
			if (originImageWidth > ImagePlayerActivity.screenWidth || originImageHeight > ImagePlayerActivity.screenHeight) {
				int newWith = originImageWidth > ImagePlayerActivity.screenWidth ? 
						ImagePlayerActivity.screenWidth : originImageWidth;
				int height = originImageHeight > ImagePlayerActivity.screenHeight ? 
						ImagePlayerActivity.screenHeight : originImageHeight;
				
				thumbnail_bitmap = zoomImage(thumbnail_bitmap, newWith, height);
			}

			long getBitmapAlltimeend = System.currentTimeMillis();
			
			Log.d(TAG,"getBitmapAlltime="+ (getBitmapAlltimeend-getBitmapAlltimebegin) +",thumbnail_bitmap=" + thumbnail_bitmap + ",urlString=" + url + ",position="+ position);
			
		}
		
		return thumbnail_bitmap;
		
	}
	
	/**
	 * Returns a new bitmap scaled by one factor, the smaller of newWidth/width and
	 * newHeight/height, so the result fits inside the requested box; filtering is on for smoother
	 * scaling.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		  float width = bgimage.getWidth();
		  float height = bgimage.getHeight();
		  Matrix matrix = new Matrix();
		  float scaleWidth = (float) newWidth / width;  
		  float scaleHeight = (float) newHeight / height;  
		  // keep the aspect ratio by using the smaller scale for both axes
		  if (scaleWidth > scaleHeight) {  
              scaleWidth = scaleHeight;  
          }else{  
        	  scaleHeight = scaleWidth;  
          }  
		  
		  matrix.postScale(scaleWidth, scaleHeight);  
		  
		  Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,(int) height, matrix, true);
		  return bitmap;
	}

}
