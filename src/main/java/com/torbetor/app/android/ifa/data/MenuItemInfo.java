/*
 * Holds one menu entry's fields as strings, each starting empty, plus its icon image as JPEG
 * bytes. downloadImages starts an AsyncTask that fetches imageUrl from a fixed host. When the task
 * completes, onPostExecute passes the bitmap to bitmapTbyte, which fills imageData, and
 * byteTbitmap decodes those bytes back into a bitmap.
 */
package com.torbetor.app.android.ifa.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class MenuItemInfo {

	public String idx;
	public String name;
	public String imageidx;
	public String url;
	public String target;
	public String imageUrl;
	public byte[] imageData;

	public MenuItemInfo(){
		
		this.idx = "";
		this.name = "";
		this.imageidx = "";
		this.url = "";
		this.target = "";
		this.imageUrl = "";
		this.imageData = null;
	}
	
	/**
	 * Returns without waiting for the task: the loop exits on the first check that finds the
	 * status other than FINISHED, so imageData is filled later on the main thread.
	 */
	public void downloadImages(){
		
		//Download Images
		DownloadImageTask downloadImageTask = new DownloadImageTask();
		downloadImageTask.execute(this.imageUrl);
		
		while(true)
        {
            //Status Check
            AsyncTask.Status status = downloadImageTask.getStatus();
            if(status != AsyncTask.Status.FINISHED)
            {
                break;
            }
            else
            {
                Log.w(">>>>", "" + status);
            }
        }
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		public DownloadImageTask(){
		}

		protected Bitmap doInBackground(String... params) {
			
			Bitmap bitmap = null;
			String strUrl = "http://m.menu-host.example" + params[0];
			
			try (InputStream isr = new URL(strUrl).openStream()) {
				
				bitmap = BitmapFactory.decodeStream(isr);
			}
			catch(Exception e){
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			
			return bitmap;
		}
		
		protected void onPostExecute(Bitmap result) {
			
			if(result!=null){
				try{
					Log.w(">>>>", "Download Images Suc.");
					bitmapTbyte(result);
				}catch(Exception e){
					
					e.printStackTrace();
				}
			}
		}
	}
	
	public void bitmapTbyte(Bitmap bitmap) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Quality 100 keeps the most JPEG detail, and each call replaces imageData.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		this.imageData = outputStream.toByteArray();
		Log.e(">>>>", "Convert Bitmap To Byte Suc.");
	}

	public Bitmap byteTbitmap() {
		// imageData must be set first; while it is null, the length read throws.
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0,imageData.length);
		return bitmap;
	}
}
