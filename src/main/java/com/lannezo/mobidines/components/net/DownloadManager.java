package com.lannezo.mobidines.components.net;

import com.lannezo.mobidines.BaseActivity;
import com.lannezo.mobidines.components.vo.base.MediaFileVo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Executes the queue of file downloads using multiples threads.
 * It limits the amount of simultaneos per downlaod threads and 
 * if some of them fail, they will be retried again, up until it
 * reaches the maximum retry count. the mediafiles that will not
 * be downloaded, will be stored at "errorQueue", and the event
 * listener will be notified. 
 *
 */
public class DownloadManager 
{	
	/**
	 * One worker per file. A finished Thread cannot be started again, so every retry gets a new
	 * DownloadThread that carries the same media file and listener.
	 */
	private class DownloadThread extends Thread
	{
		private MediaFileVo mediaFile = null;
		private int retryCount = 0;
		private BaseActivity eventListener = null;
	
		/**
		 * Both setters must run before start. Otherwise the thread fails here, before any download
		 * begins.
		 */
		public void start()
		{			
			if(mediaFile == null)
				throw new RuntimeException("DownloadThread start error. setMediaFile() must be called previouslly.");
			if(eventListener == null)
				throw  new RuntimeException("DownloadThread start error. setEvenListener() must be called previouslly.");
			
			super.start();
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public void run()
		{
			Exception error = null;			
			ByteArrayOutputStream data = null;
			
			try
			{
				data = ComManager.getInstance().downloadFile(mediaFile.getUrl());

				if(data == null)
					error = new Exception("Unexpected error while downloading file.");
			} 
			catch (Exception ex)
			{
				error = ex;			
			}
			
			// After a cancel the thread exits without touching the queues or the listener. It also
			// starts no successor, so the remaining work stops.
			if(cancelDownloads)
				return;
			
			synchronized(DownloadManager.this)
			{
				// Removing itself first frees its slot before a successor is chosen below.
				downloadQueue.remove(this);
				
				if( error != null )
				{
					if(retryCount < DownloadManager.MAX_DOWNLOAD_RETRY)
					{
						DownloadThread newThread = new DownloadThread();
						newThread.setMediaFile(getMediaFile());
						newThread.setEvenListener(eventListener);
						// Attempts are counted from 0. With a limit of 5, a file gets at most 6
						// attempts (counts 0 to 5) before it lands in errorQueue.
						newThread.retryCount = retryCount + 1;
						downloadQueue.add(newThread);
					}
					else
					{
						// The listener hears one error per file, only after the last retry has
						// failed.
						errorQueue.add(this);
						if(!cancelDownloads)
							eventListener.downloadFileError(error, this.mediaFile);
					}
				}
				else
				{
					if(!cancelDownloads)
						eventListener.downloadFileCompleted(data, this.mediaFile);
				}
					
				// A finishing thread hands its slot to the first queued thread that is not yet
				// alive, then returns. This is what keeps no more than MAX_CONCURRENT_DOWNLOADS
				// running.
				while(downloadQueue.size() > 0)
				{
					for(int idx=0; idx < downloadQueue.size(); idx++)
					{
						DownloadThread aux = downloadQueue.get(idx);
						try
						{
							if(!aux.isAlive())
							{
								aux.start();
								return;
							}
						}
						catch(Exception ex) {}
					}
									
					try
					{
						// wait releases the monitor, so addDownload and cancelAllDownloads can run
						// during the pause.
						DownloadManager.this.wait(30); // Sleep for 30 miliseconds waiting for an available thread.
					}
					catch(Exception ex){}					
				}
			}
		}

		/**
		 * @param eventListener the eventListener to set
		 */
		public void setEvenListener(BaseActivity eventListener)
		{
			this.eventListener = eventListener;
		}

		/**
		 * @return the eventListener
		 */
		public BaseActivity getEventListener()
		{
			return eventListener;
		}

		/**
		 * @param mediaFile the mediaFile to set
		 */
		public void setMediaFile(MediaFileVo mediaFile)
		{
			this.mediaFile = mediaFile;
		}
	
		/**
		 * @return the mediaFile
		 */
		public MediaFileVo getMediaFile()
		{
			return mediaFile;
		}
	}
	
		
	// Maximum number of per thread retry 
	private static final int MAX_DOWNLOAD_RETRY = 5; 
	
	// Maximum number of concurrent threads (downloads)
	private static final int MAX_CONCURRENT_DOWNLOADS = 3; 
	
	private static DownloadManager downloadManager = null;  // Singleton control
	private boolean cancelDownloads = false;   				// Indicates to all threads to exit

	private volatile ArrayList<DownloadThread> downloadQueue;
	private volatile ArrayList<DownloadThread> errorQueue;
	
	private DownloadManager()
	{
		downloadQueue = new ArrayList<DownloadManager.DownloadThread>();
		errorQueue = new ArrayList<DownloadManager.DownloadThread>();
	}
	
	public static DownloadManager getInstance()
	{
		if(downloadManager == null)
			downloadManager = new DownloadManager();
		
		return downloadManager;
	}	
	
	/**
	 * @return the errorQueue
	 */
	public ArrayList<DownloadThread> getErrorQueue()
	{
		return errorQueue;
	}

	public void addDownload(MediaFileVo mediaFile, BaseActivity eventListener)
	{ 	
		// Clears an earlier cancel so downloads added after it proceed.
		cancelDownloads = false;
		DownloadThread newDownload = new DownloadThread();
		newDownload.setMediaFile(mediaFile);
		newDownload.setEvenListener(eventListener);
		
		synchronized (this) 
		{
			downloadQueue.add(newDownload);
		
			// Beyond the limit the thread only waits in the queue until a finishing thread starts
			// it.
			if(downloadQueue.size() <= DownloadManager.MAX_CONCURRENT_DOWNLOADS)
				newDownload.start();
		}
	}
	public void cancelAllDownloads()
	{
		cancelDownloads = true;
		
		synchronized(this)
		{
			// Queued threads that have not started are dropped and will never run.
			downloadQueue.clear();
		}
	}
}
