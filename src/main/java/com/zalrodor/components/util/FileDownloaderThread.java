/*
 * Downloads one track's audio file or album cover image into the offline storage directory, one
 * file per Runnable instance. run picks the file and URL, and skips the download when the file
 * already exists. downloadFile streams the bytes to disk, encrypting audio through a cipher from
 * the encryption manager. It reports progress and the outcome to the offline mode manager. For
 * audio, setTrackDownloaded then records the track in the database and keeps any earlier order.
 * When run ends it posts a message to the given handler, whatever the result.
 */
package com.zalrodor.components.util;

import android.os.Handler;
import android.util.Log;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.OfflineTrackModel;
import com.zalrodor.components.models.TrackModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.crypto.CipherOutputStream;

public class FileDownloaderThread implements Runnable{
	private TrackModel trackModel;
	private String trackType;
	private Handler handler;
	private int threadNo;
	private int fileType;
	private static final String TAG = "FileDownloaderThread";
	
	
	/**
	 * fileType picks both the file extension and whether the bytes pass through encryption.
	 */
	public static final int FILE_TYPE_AUDIO = 0;
	public static final int FILE_TYPE_IMAGE = 1;
	
	public FileDownloaderThread(){
	}
	
	public FileDownloaderThread(int threadNo,TrackModel trackModel,String trackType,int fileType,Handler handler){
		this.threadNo = threadNo;
		this.handler = handler;
		this.trackModel = trackModel;
		this.trackType = trackType;
		this.fileType = fileType;
		
	}
	
	private void downloadFile(String sourceUrl,String guid) { 
		// The path is the storage directory plus guid plus extension, so an audio file and a cover
		// with the same guid differ only by extension.
		String fileName = Managers.getOfflineModeManager().getOfflineStorageDirectory() + guid + getFileExtension();
		InputStream is = null;
		OutputStream fos = null;
		
        try { 
        	Log.i(TAG, "Downloading " + guid + ", URL: "+sourceUrl);
        	// Registered before any network work so the manager sees the track as in progress.
        	// Both the success and failure paths below remove it again.
        	Managers.getOfflineModeManager().addDownloadingTrack(guid,trackType);
        	
        	URL url = new URL(sourceUrl); 
        	//create the new connection
        	URLConnection ucon = url.openConnection();
 
        	ucon.connect();
        	// The content length drives the progress percentage, while the bytes themselves are
        	// read from the stream that url.openStream opens.
        	int totalSize = ucon.getContentLength();
        	
        	//set up some streams
        	is = new BufferedInputStream(url.openStream(), 8192);
        	fos=new FileOutputStream(fileName);
        	CipherOutputStream cos=null;
        	if(fileType == FILE_TYPE_AUDIO)
        	{
        		// audio files are stored encrypted
        		cos=new CipherOutputStream(fos,Managers.getEncryptionManager().getCipher(true));
        	}
 
        	//do the reading and writing of data
        	int bytesRead;  
        	
        	int length = 1024;
        	byte[] buffer = new byte[length];
        	long total = 0;
        	int lastProgress = -1;
        	
        	while ((bytesRead = is.read(buffer)) != -1) { 
        		if(fileType == FILE_TYPE_AUDIO)
        		{
        			total += bytesRead;
        			// Example: with totalSize 2,000,000, a total of 200,000 gives 10, a multiple
        			// of ten, so listeners hear 10. A total of 210,000 also gives 10, and
        			// lastProgress prevents a repeat.
        			int progress = (int) ((total / (double)totalSize) * 100);
        			
        			if(lastProgress != progress)
    				{
    					lastProgress = progress;
    					if(progress % 10 == 0) // notify the listeners after every 10 percent progress.
    					{
    						Managers.getOfflineModeManager().notifyAllDownloadingListeners(trackModel,progress,trackType);
    					}
    				}
        			
        			// Audio bytes go only through the cipher stream, which writes the encrypted
        			// result on to fos.
        			cos.write(buffer,0,bytesRead);
        		}
        		else
        		{
        			fos.write(buffer, 0, bytesRead);
        		}
        	} 
        	if(fileType == FILE_TYPE_AUDIO)
    		{
        		cos.flush();
        		// Closing the cipher stream writes its final block, which must happen before the
        		// download counts as finished.
        		cos.close();
    		}
        	fos.flush();
        	fos.close();
        	is.close();   
        	Log.i(TAG, "Downloaded " + guid + ", URL: "+sourceUrl);
        	Managers.getOfflineModeManager().removeDownloadingTrack(guid,trackType);
        	// Reached only when every byte was read and written without an exception.
        	setTrackDownloaded();
        	
        } catch (Exception e) { 
        	if(is != null) try { is.close(); } catch (Exception ignored) {}
        	if(fos != null) try { fos.close(); } catch (Exception ignored) {}
        	File file = new File(fileName);
        	// The partial file is deleted so a later run does not find it and take the track as
        	// already downloaded.
        	file.delete();
        	Managers.getOfflineModeManager().removeDownloadingTrack(guid,trackType);
        	Log.e(TAG,"Problem downloading: " + guid + ", URL: "+sourceUrl);
        	if(fileType == FILE_TYPE_AUDIO)
    		{
        		// Failure is reported only for audio, so a failed cover image makes no listener
        		// call.
        		Managers.getOfflineModeManager().notifyAllDownloadFinishedListeners(trackModel,trackType,false);
    		}
        } 
    }
	
	/**
	 * Returns the empty string for any other fileType.
	 */
	private String getFileExtension(){
		String fileExt = "";
		
		if(fileType == FILE_TYPE_AUDIO){
			fileExt = ".mza";
		}else if(fileType == FILE_TYPE_IMAGE){
			fileExt = ".mzi";
		}
		
		return fileExt;
	}
	
	private void setTrackDownloaded(){
		if(fileType == FILE_TYPE_AUDIO)
		{
			// before overwriting the track, get its order of downloading if it is already in database.
			// this is done to keep the order of tracks saved
			int order=0;
			// An existing record supplies both the order and the track type, so re-downloading a
			// track keeps its place and type.
			if(Managers.getOfflineModeManager().getTrack(trackModel.getGuid(),trackType) != null)
			{
				OfflineTrackModel prevTrackModel = Managers.getOfflineModeManager().getTrack(trackModel.getGuid(),trackType);
				order = prevTrackModel.getOrder();
				trackType = prevTrackModel.getTrackType();
			}
			OfflineTrackModel offlineTrackModel = Managers.getOfflineModeManager().convertToOfflineTrackModel(trackModel,trackType,order);
			offlineTrackModel.setTrackType(trackType);
			// set the date downloaded of TrackModel at time when this function was called
			// which is correct time of download of that track.
			offlineTrackModel.setDateDownloaded(System.currentTimeMillis());
			offlineTrackModel.setDownloaded(true);
			Managers.getOfflineModeManager().updateTrackInDb(offlineTrackModel);
			Managers.getOfflineModeManager().notifyAllDownloadFinishedListeners(trackModel,trackType,true);
		}
		// nothing to do for cover images
	}
	
	@Override
	public void run() {
		 Log.i(TAG, "Starting Thread : " + threadNo);
		 String fileUrl = "";
		 String fileName = "";
		 
		 if(fileType == FILE_TYPE_AUDIO)
		 {
			 File file = new File(Managers.getOfflineModeManager().getOfflineStorageDirectory() + trackModel.getGuid()+getFileExtension());
			 
			 // An existing audio file is taken as complete and only recorded in the database. An
			 // image file that already exists is skipped with no database work.
			 if(file.exists()){
				 Log.i(TAG, "Downloaded " + trackModel.getGuid() + ", Already Exists in media, no need to download again.");
				 setTrackDownloaded();
			 }else{
				// check if there is server url of the song or not		
				if((Managers.getPreferencesManager().getDownloadQuality() == 1) && (trackModel.getSongURL() != null) && (!trackModel.getSongURL().contains("None?Expires")))
				{
					// Taken only when download quality is 1 and the song URL is present and lacks
					// "None?Expires"; otherwise the streaming URL is used.
					fileUrl = trackModel.getSongURL();
				}
				else
				{
					fileUrl = trackModel.getStreamingURL();
				}
				fileName = trackModel.getGuid();
				downloadFile(fileUrl,fileName);
			 }		 
		 }
		 else if(fileType == FILE_TYPE_IMAGE)
		 {
			 File file = new File(Managers.getOfflineModeManager().getOfflineStorageDirectory() + trackModel.getAlbumGuid()+ getFileExtension());
			 
			 if(!file.exists()){
				 fileUrl = trackModel.getCoverImage();
				 fileName = trackModel.getAlbumGuid();
				 downloadFile(fileUrl,fileName);
			 }	 
		 }
		 
		 // Sent after both the download and the skip paths, so the handler hears from every thread
		 // whether or not a file was saved.
		 sendMessage(threadNo, "Thread Completed");
		 Log.i(TAG, "Thread Completed " + threadNo); 
	}

	public void sendMessage(int threadNo, String message) {
		 // threadNo becomes the message's what field and the text its obj, and the message is
		 // handled on the handler's thread.
		 handler.obtainMessage(threadNo, message).sendToTarget();
	}

}
