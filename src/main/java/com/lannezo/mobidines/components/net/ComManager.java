/*
 * Sends XML messages and downloads images and files over HTTP(S), either on the caller's thread or
 * on a background ConnectionThread that reports results to a BaseActivity listener. Each async
 * call stores its ConnectionThread in commQueue under its callId. A second request with the same
 * id is refused until the first thread ends and removes its entry. An optional TimeoutTask and
 * stopRequest both set the thread's volatile stopThread flag and drop its connection. The I/O
 * loops then return early, and the listener callbacks are skipped. Post replies are scanned for
 * status tags and for a server timestamp that updates serverDate.
 */
package com.lannezo.mobidines.components.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.lannezo.mobidines.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class ComManager {

	private static String SERVER_IP_AND_PORT = null;
	private static String SSL_SERVER_IP_AND_PORT = null;

	public static String serverSSLURL = null;
	
	private static final int FILE_UPLOAD_MESSAGE_SIZE = 50000;
	private static final int MAX_RETRY_FOR_CHUNCKS = 3;
	public static final int IMAGE_TYPE_PNG = 1;
	public static final int IMAGE_TYPE_JPG_GIF = 2;

	public static final String appID = "857";
    public static final String defaultChannel = "amato";
	
	private static boolean useGzipStream = false;
    
    /**
     * Created lazily by getInstance, but the constructor is public, so other instances can also be
     * made.
     */
    private static ComManager comManager = null;   
    private String deviceName = null;
    private String osVersion = "";
    private String osMainVersion = null;
    private Random rnd = null;
    private String defaultConnectionString = "";
	/**
	 * Holds the construction time until a post reply carrying a ServerTimeStamp tag replaces it.
	 */
	private Date serverDate = new Date(System.currentTimeMillis());
    
    /**
     * Built per instance from SERVER_IP_AND_PORT, which the static block has already set, because
     * class initialization finishes before the first constructor runs.
     */
    public final String serverURL = "http://" + SERVER_IP_AND_PORT + "/HandHeldMessageDispatcher";
    public final String serverImageURL = "http://" + SERVER_IP_AND_PORT + "/ImageServlet";
    public final String serverUploadURL = "http://" + SERVER_IP_AND_PORT + "/ImageUploadServlet";
    public final String serverChunckedUploadURL = "http://" + SERVER_IP_AND_PORT + "/ChunckedImageUploadServlet";
    public final String serverLocationMapURL = "http://" + SERVER_IP_AND_PORT + "/StoreMapServlet";
    public final String mediaFileDownloadUrl = "http://" + SERVER_IP_AND_PORT + "/MediaFileDownloadServlet";

	public static ComManager getInstance() {
      if (comManager == null) {
    	  comManager = new ComManager();
      }
      return comManager;
	}

	static {
		// Each system property can override the server address; the second argument is used only
		// when the property is absent.
		SERVER_IP_AND_PORT = System.getProperty("pogo.server", "backend.example/AppServer");
		SSL_SERVER_IP_AND_PORT = System.getProperty("pogo.ssl.server", "backend.example:443/AppServer");
        serverSSLURL = "https://" + SSL_SERVER_IP_AND_PORT + "/HandHeldMessageDispatcher";
	}
	
	public String getDeviceModel() {
		return deviceName;
	}

	public String getDeviceOSVersion() {
		return osMainVersion;
	}

	public void setDefaultConnectionString(String defaultConnectionString) {
		this.defaultConnectionString = defaultConnectionString;
	}
	
	/**
     * Common I/O Processing Thread
     *
     */
    private class ConnectionThread extends Thread {
    	/**
    	 * Operation codes set by the constructors. run dispatches on them, and for any other value
    	 * it only clears the queue entry.
    	 */
    	public static final int OPR_DO_POST_URL = 1;
        public static final int OPR_GET_IMAGE_URL = 2;
        
        private int operation = -1;
        private BaseActivity listener = null;
        private int callId = 0;
        private String url = null;
        private Hashtable parameters = null;
        private int imageType = -1;
        private String message = null;
        private Object context = null;
        /**
         * Written from other threads (TimeoutTask, stopRequest), hence volatile. Once it is true,
         * the I/O loops return early and run sends no result or error callback.
         */
        private volatile boolean stopThread = false;
        private boolean useSSL = false;
        /**
         * Kept in a field so another thread can disconnect it to unblock a pending read. It is
         * still null before the connection opens, so those callers catch the resulting exception.
         */
        private HttpURLConnection httpConn = null;
        private Thread timeoutTask;
        
        /**
         * Used by the synchronous ComManager methods: no listener, no timeout thread, and nothing
         * can set stopThread, so the request simply runs on the caller's thread.
         */
        public ConnectionThread() {
        }
        
        public ConnectionThread(BaseActivity listener, int callId, int operation, String url, String message, Object context, boolean useTimeOut, boolean useSSL) {
        	this.listener = listener;
        	this.callId = callId;
        	this.operation = operation;
        	this.url = url;
        	this.message = message;
        	this.context = context;
        	this.useSSL = useSSL;
        	stopThread = false;
        	// The timeout clock starts here at construction, not when the thread is started.
        	if (useTimeOut) {
	        	timeoutTask = new Thread(new TimeoutTask());
	        	timeoutTask.start();
        	}
        }

        /**
         * Image requests always start a timeout thread.
         */
        public ConnectionThread(BaseActivity listener, int callId, int operation, String url, Hashtable parameters, int imageType, Object context) {
        	this.listener = listener;
        	this.callId = callId;
        	this.operation = operation;
        	this.url = url;
        	this.parameters = parameters;
        	this.imageType = imageType;
        	this.context = context;
        	stopThread = false;
        	timeoutTask = new Thread(new TimeoutTask());
        	timeoutTask.start();
        }

    	public ConnectionThread(BaseActivity listener, int callId, int operation, String url, Hashtable parameters, Object context, boolean useTimeOut, boolean useSSL) {
        	this.listener = listener;
        	this.callId = callId;
        	this.operation = operation;
        	this.url = url;
        	this.parameters = parameters;
        	this.context = context;
        	this.useSSL = useSSL;
        	stopThread = false;
        	if (useTimeOut) {
	        	timeoutTask = new Thread(new TimeoutTask());
	        	timeoutTask.start();
        	}
        }
        
       @Override
       public void run() {
         // Boxed key matching the one stored in commQueue by the async starters.
         Integer intCallId = new Integer(callId);
         
         if (operation == OPR_DO_POST_URL) {
        	 String retrievedData = null;
        	 try {
        		 retrievedData = doPostURL(url, message, useSSL);
        		 
        	 } catch (Exception ex) {
        		 // Interrupting the timeout thread ends its sleep, so it will not also report a
        		 // timeout. requestError is skipped if a stop or timeout has already claimed this
        		 // request.
        		 if (timeoutTask != null) {
        			 timeoutTask.interrupt();
        			 timeoutTask = null;
        		 }

	             if (!stopThread) {
	                 listener.requestError(ex, callId, context);
	             }
	             return;
        	 } finally {
        		 // On success this runs before the listener callbacks below, so a listener may
        		 // start a new request with the same callId from inside them.
        		 commQueue.remove(intCallId);
        	 }
        	 if (timeoutTask != null) {
        		 timeoutTask.interrupt();
    			 timeoutTask = null;
        	 }
             // When a read was stopped, retrievedData is "", but stopThread is then true and this
             // block is skipped.
             if (!stopThread) {
            	 boolean updatedAccepted = false;
            	 // This combined status tag triggers both the app-update and the push-message
            	 // handling below.
            	 boolean pushMessageReceived = (retrievedData.indexOf("<MessageStatus>SUCESS_WITH_APPUPDATE_PUSHMESSAGE</MessageStatus>") > 0);
            	 // If the listener accepts the update, urlPostRequestCompleted is not called; the
            	 // push callback further down fires either way.
            	 if (retrievedData.indexOf("<MessageStatus>SUCESS_WITH_APPUPDATE</MessageStatus>") > 0 || pushMessageReceived) {
                	 updatedAccepted = listener.appUpdateRequest(retrievedData, callId, context);
            	 }
            	 if (!updatedAccepted) {
            		 listener.urlPostRequestCompleted(retrievedData, callId, context);
            	 }
            	 if (retrievedData.indexOf("<MessageStatus>SUCESS_WITH_PUSHMESSAGE</MessageStatus>") > 0 || pushMessageReceived) {
                	 listener.pushMessageReceived(retrievedData, callId, context);
            	 }
            	 // Process Time Stamp (MM?DD?YYYY)
            	 int tagStart = retrievedData.indexOf("<ServerTimeStamp>");
            	 if (tagStart >= 0) {
            		 int tagEnd = retrievedData.indexOf("</ServerTimeStamp>");
            		 // Takes the text between the tags. Month is read from characters 0-1, day
            		 // from 3-4 and year from 6-9, and the separators at 2 and 5 are ignored.
            		 // Month "03" becomes 2 because Calendar months start at 0. A shorter or
            		 // non-numeric value throws here, after the callbacks have already run.
            		 String timeStamp = retrievedData.substring(tagStart + "<ServerTimeStamp>".length(), tagEnd);
            		 int month = Integer.parseInt(timeStamp.substring(0, 2)) - 1;
        	        	 int day = Integer.parseInt(timeStamp.substring(3, 5));
        	        	 int year = Integer.parseInt(timeStamp.substring(6, 10));
        	        	 // Starts from the current time, so only day, month and year change and
        	        	 // the time of day stays local.
        	        	 Calendar serverTimeStamp = Calendar.getInstance();
        	        	 serverTimeStamp.set(Calendar.DATE, day);
        	        	 serverTimeStamp.set(Calendar.MONTH, month);
        	        	 serverTimeStamp.set(Calendar.YEAR, year);
        	        	 serverDate = serverTimeStamp.getTime();
            	 }
             }
        
         } else if (operation == OPR_GET_IMAGE_URL) {
        	 Bitmap retrievedBitMap = null;
        	 
        	 try {
        		 // The bitmap is null when the download was stopped or the bytes could not be
        		 // decoded; in the second case the listener receives null.
        		 retrievedBitMap = getImageURL(url, parameters, imageType);
        		 
        	 } catch (Exception ex) {
        		 if (timeoutTask != null) {
        			 timeoutTask.interrupt();
        			 timeoutTask = null;
        		 }
        		 
	             if (!stopThread) {
	                 listener.requestError(ex, callId, context);
	             }
	             return;
        	 } finally {
        		 commQueue.remove(intCallId);
        	 }
        	 if (timeoutTask != null) {
        		 timeoutTask.interrupt();
    			 timeoutTask = null;
        	 }
             if (!stopThread) {
            	 listener.getImageRequestCompleted(retrievedBitMap, callId, context);
             }

         } else {
        	 // Unknown operation: no I/O is done and no callback fires.
        	 commQueue.remove(intCallId);
         }
       }
       
       /**
        * Sends message as the POST body and returns the whole reply as a string. It returns ""
        * when stopped and throws on any status other than 200.
        */
       public String doPostURL(String url, String message, boolean useSSL) throws Exception {

        	if (!hasNetworkCoverage()) {
        		throw new RuntimeException("There's no network coverage to send data, please try again later.");
        	}
    	   
        	boolean urlHasHttps = (url.toLowerCase().indexOf("https://") >= 0);

    	   	String availableServerUrl = getAvaliableNetworkURL();
    	   	// getAvaliableNetworkURL returns "", so the URL is opened exactly as given.
    	   	String urlToOpen = url + availableServerUrl;
        	URL URLObj = new URL(urlToOpen);
            OutputStream os = null;
            
            InputStream input = null;
            InputStream inputStream = null;
            httpConn = null;
            
            if (useSSL && urlHasHttps) {
                httpConn = (HttpsURLConnection) URLObj.openConnection();
     
            } else {
	 			httpConn = (HttpURLConnection) URLObj.openConnection();
            }

 			httpConn.setDoInput(true);
 			httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            
            buildHttpHeader(httpConn, "text/xml; charset=utf-8", message.getBytes().length, false);
            os = httpConn.getOutputStream();
            
            OutputStream osTemp = os;
            if (useGzipStream) {
            	osTemp = new GZIPOutputStream(os);
            }
            osTemp.write(message.getBytes());
            // Closing the gzip wrapper first writes its trailer before the underlying stream is
            // closed.
            osTemp.close();
            os.close();
            
            // Checked after the body is sent but before blocking on the response code.
            if (stopThread) {
                httpConn.disconnect();
                return "";
            }
            
            // Blocks until the server answers. A disconnect from another thread makes it throw,
            // which reaches the catch in run.
            int status = httpConn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                input = httpConn.getInputStream();
                inputStream = input;
                if (useGzipStream) {
                	inputStream = new GZIPInputStream(input);
                }
                
                if (!stopThread) {
                    // Bytes are collected first and decoded once at the end, so UTF-8 characters
                    // split across two 256-byte reads stay intact.
                    byte[] data = new byte[256];
                    int len = 0;
                    ByteArrayOutputStream raw = new ByteArrayOutputStream();
                    
                    while (-1 != (len = inputStream.read(data))) {
                        if (stopThread) {
                        	inputStream.close();
                            input.close();
                            httpConn.disconnect();
                            return "";
                        }
                        raw.write(data, 0, len);
                    }
                    
                    String returnedString = raw.toString("UTF-8");
                    inputStream.close();
                    input.close();
                    httpConn.disconnect();

                    return returnedString;
                
                } else {
                	inputStream.close();
                    input.close();
                    httpConn.disconnect();
                    return "";
                }
                
            } else {
            	httpConn.disconnect();
            	throw new RuntimeException("Server returned an invalid HTTP response: " + status);
            }
        }
       
       	/**
       	 * Copies in to out until end of stream in 5000-byte chunks while holding in's monitor.
       	 * Neither stream is closed.
       	 */
       	private void pipe(InputStream in, OutputStream out) throws IOException {
       		byte[] buf = new byte[5000]; 
       		
       		synchronized (in)
       		{
       			int nread;

       			while ((nread = in.read(buf, 0, buf.length)) >= 0) {
       				out.write(buf, 0, nread);
       			}
       		}
       	}
       
      /**
       * Downloads the content of the URL, with the parameters appended as a query string, into raw 
       * @param url
       * @param parameters
       * @param raw
       * @return true if the whole content was read, false if the request was stopped
       * @throws Exception
       */
      public boolean getFileFromURL(String url, Hashtable parameters, ByteArrayOutputStream raw) throws Exception {
    	  if (!hasNetworkCoverage()) {
    		  throw new RuntimeException("There's no network coverage to send data, please try again later.");
    	  }
    	  
    	  // Yields "" for null or empty parameters, in which case no "?" is added.
    	  String urlParameters = parseUrlParameters(parameters);
    	  URL uri = null;
    	  if (parameters == null || urlParameters == null || urlParameters.trim().equals("")) {
    		  uri = new URL(url + getAvaliableNetworkURL());
    	  } else {
    		  uri = new URL(url + "?" + urlParameters + getAvaliableNetworkURL());
    	  }
    	  httpConn = null;

          httpConn = (HttpURLConnection) uri.openConnection();
          httpConn.setRequestMethod("GET");
          
          // A GET gets only the User-Agent and message-version headers.
          buildHttpHeader(httpConn, "text/xml; charset=utf-8", 0, true);
          
          if (stopThread) {
        	  httpConn.disconnect();
        	  return false;
          }
           
          int status = httpConn.getResponseCode();
          if (status == HttpURLConnection.HTTP_OK) {
        	  InputStream input = httpConn.getInputStream();
              if (!stopThread) {
            	  byte[] data = new byte[256];
            	  int len = 0;
            	  
            	  while (-1 != (len = input.read(data))) {
            		  if (stopThread) {
            			  input.close();
            			  httpConn.disconnect();
            			  return false;
            		  }
            		  raw.write(data, 0, len);
            	  }

            	  input.close();
                  httpConn.disconnect();
                  return true;
              
              } else {
                  input.close();
                  httpConn.disconnect();
              }
              
          } else {
        	  httpConn.disconnect();
        	  throw new RuntimeException("Server returned an invalid HTTP response: " + status);
          }          
      
    	   // Reached when the request was stopped before reading began.
    	   return false;
       }

       /**
        * Downloads the bytes through getFileFromURL and decodes them. It returns null when the
        * download was stopped, and BitmapFactory.decodeStream also returns null for data it cannot
        * decode.
        */
       public Bitmap getImageURL(String url, Hashtable parameters, int imageType) throws Exception {
    	   if (!hasNetworkCoverage()) {
    		   throw new RuntimeException("There's no network coverage to send data, please try again later.");
    	   }
    	   
           Bitmap retrievedBitMap = null;
           ByteArrayOutputStream raw = new ByteArrayOutputStream();
           
           if (getFileFromURL(url, parameters, raw)) {
               InputStream input = new ByteArrayInputStream(raw.toByteArray());
               // Both branches decode the same way; BitmapFactory detects the format from the
               // bytes themselves.
               if (imageType == IMAGE_TYPE_PNG) {
                   retrievedBitMap = BitmapFactory.decodeStream(input);

               } else {
                   retrievedBitMap = BitmapFactory.decodeStream(input);
               }
           }
           
           return retrievedBitMap;
       }
       
       /**
        * User-Agent is the device model plus the OS version, for example
        * "Android-<model>-<product>/<os.version>".
        */
       private void buildHttpHeader(HttpURLConnection httpConn, String contentType, int contentLenght, boolean optimizeForGet) throws IOException {
           httpConn.setRequestProperty("User-Agent", getDeviceModel() + "/" + osVersion);
           
           if (!optimizeForGet) {
               httpConn.setRequestProperty("Connection", "Close");
               httpConn.setRequestProperty("Accept-Charset","ISO-8859-1,UTF-8,US-ASCII,UTF-16BE,windows-1252,UTF-16LE,windows-1250");
               httpConn.setRequestProperty("Accept-Language", "en-GB,en;q=0.5");
               httpConn.setRequestProperty("Content-Type", contentType);
               // Tells the server whether the body is gzip-compressed, matching the wrapping done
               // in doPostURL.
               if (useGzipStream) {
            	   httpConn.setRequestProperty("X-Pogo-Compressed", "1");
               } else {
            	   httpConn.setRequestProperty("X-Pogo-Compressed", "0");
               }
            	   
               // A length of 0, as passed for GET, leaves the header out.
               if (contentLenght > 0) {
                   httpConn.setRequestProperty("Content-Length", String.valueOf(contentLenght));
               }
           }
        	   
           // Sent with every request, GET or POST.
           String pogoServerVersion = "2.5.0";
           httpConn.setRequestProperty("X-Pogo-MessageVersion", pogoServerVersion);
       }

      /**
       * Builds a "key=value&" query string with URL-encoded values
       * @param parameters
       * @return the query string, empty if there are no parameters
       */
      private String parseUrlParameters(Hashtable parameters) {
          // Example: {"id" -> "a b"} gives "id=a+b&", keeping the trailing "&". Values must be
          // Strings or the cast throws. Keys and values are paired by walking keys() and
          // elements() of the same Hashtable in step.
          StringBuffer ret = new StringBuffer("");
          if (parameters != null) {
              Enumeration keys = parameters.keys();
              Enumeration values = parameters.elements();
              
              while (keys.hasMoreElements()) {
                  String keyName = (String) keys.nextElement();
                  String valueName = URLEncoder.encode((String) values.nextElement());

                  ret.append(keyName);
                  ret.append("=");
                  ret.append(valueName);
                  ret.append("&");
              }
          }

          return ret.toString();
      }
       
      private String getAvaliableNetworkURL() {
    	  return "";
      }
      
      /**
       * Sleeps TIMEOUT ms, then, unless the request was already stopped, marks it stopped, drops
       * the connection and calls requestTimeOut. When run interrupts it at the end of a request,
       * the sleep throws and the exception is swallowed, so no timeout is reported.
       */
      private class TimeoutTask implements Runnable {
		    @Override
		    public void run() {
		    	try {
			        Thread.sleep(TIMEOUT);
		            if (!stopThread) {
		            	stopThread = true;
		                try {
			            	httpConn.disconnect();
		                } catch (Exception e) {
		                }
		                listener.requestTimeOut(callId);
		            }
		    	} catch (Exception e) {
		    	}
		    }
		}
      
    }
    
	/**
	 * 80000 ms, that is 80 seconds, counted from construction of the ConnectionThread.
	 */
	private int TIMEOUT = 80000;
    
    /**
     * Maps a boxed callId to its running ConnectionThread. The async starters add entries, and the
     * thread's run removes them when it ends; stopRequest leaves them in place.
     */
    private volatile Hashtable commQueue = new Hashtable();
    
    
    public ComManager() {
    	// Gives a value such as "Android-<model>-<product>", used in the User-Agent and the
    	// {DEVICE_MODEL} placeholder.
    	deviceName = "Android" + "-" + Build.MODEL + "-" + Build.PRODUCT;
        osVersion = System.getProperty("os.version");
        if (osVersion == null) {
        	osVersion = "";
        }
        
        osMainVersion = osVersion;
        // Keeps only the first 6 characters, so a 10-character value is cut to its first 6.
        if (osMainVersion.length() > 6) {
        	osMainVersion = osMainVersion.substring(0, 6);
        }
        
        rnd = new Random();
        
        // A process-wide setting that turns off connection reuse for every HttpURLConnection in
        // the app.
        System.setProperty("http.keepAlive", "false");
    }
    
    
    /**
     * Synchronous: runs on the caller's thread with no timeout, no cancellation and no listener.
     */
    public String doPostURL(String url, String message, boolean useSSL) throws Exception {
    	ConnectionThread thread = new ConnectionThread();
    	return thread.doPostURL(url, message, useSSL);
    }
    
    public String doPostURL(String message, boolean useSSL) throws Exception {
    	ConnectionThread thread = new ConnectionThread();
    	// Picks the SSL dispatcher URL when useSSL is set, otherwise the plain one.
    	return thread.doPostURL(useSSL ? serverSSLURL : serverURL, message, useSSL);
    }
    
    public Bitmap getImageURL(String url) throws Exception {
  	 	ConnectionThread thread = new ConnectionThread();
    	// An empty Hashtable adds no query string.
    	return thread.getImageURL(url, new Hashtable(), IMAGE_TYPE_PNG);
    }
    
    public ByteArrayOutputStream downloadFile(String url) throws Exception {
    	// Fills the server, device-model and OS-version placeholders before downloading.
    	url = url.replaceAll("\\{POGOSERVER\\}", SERVER_IP_AND_PORT);
    	url = url.replaceAll("\\{DEVICE_MODEL\\}", getDeviceModel());
    	url = url.replaceAll("\\{DEVICE_OS_VERSION\\}", getDeviceOSVersion());
  	 	ConnectionThread thread = new ConnectionThread();
  	 	ByteArrayOutputStream raw = new ByteArrayOutputStream();
  	 	// getFileFromURL returns false only when stopped, and this thread cannot be stopped, so
  	 	// the result is the bytes or an exception.
  	 	if (!thread.getFileFromURL(url, null, raw)) {
  	 		raw = null;
  	 	}
  	 	return raw;
    }
    
    /**
     * Each uploadFile and uploadFileInChuncks overload throws a RuntimeException without touching
     * the network.
     */
    public String uploadFile(String url, String fileName, String imgUID) throws Exception {
    	throw new RuntimeException("Method not implemented in Droid: uploadFile");
    }
    
    public String uploadFile(String fileName, String imgUID) throws Exception {
    	throw new RuntimeException("Method not implemented in Droid: uploadFile");
    }
    
    public String uploadFileInChuncks(String url, String fileName, String imgUID) throws Exception {
    	throw new RuntimeException("Method not implemented in Droid: uploadFileInChuncks");
    }
    
    public String uploadFileInChuncks(String fileName, String imgUID) throws Exception {
    	throw new RuntimeException("Method not implemented in Droid: uploadFileInChuncks");
    }
    
    public void doAsyncPostURL(String url, String message, BaseActivity listener, int callId, Object context, boolean useTimeOut, boolean useSSL) {
    	
    	Integer intCallId = new Integer(callId);
    	// Refuses a callId whose thread is still registered; the entry clears only when that
    	// thread's run ends.
    	if (commQueue.containsKey(intCallId)) {
    		throw new RuntimeException("There's already a communication thread running for callId: " + callId);
    	}
    	
    	// The constructor starts the timeout thread before the connection thread is registered and
    	// started.
    	ConnectionThread thread = new ConnectionThread(listener, callId, ConnectionThread.OPR_DO_POST_URL, url, message, context, useTimeOut, useSSL);
    	commQueue.put(new Integer(callId), thread);
    	thread.start();
    }

    public void doAsyncPostURL(String message, BaseActivity listener, int callId, Object context, boolean useTimeOut, boolean useSSL) {
    	
    	Integer intCallId = new Integer(callId);
    	if (commQueue.containsKey(intCallId)) {
    		throw new RuntimeException("There's already a communication thread running for callId: " + callId);
    	}
    	
        // Uses the plain dispatcher unless SSL is requested.
        String urlToUse = serverURL;
        if (useSSL) {
        	urlToUse = serverSSLURL;
        } 
        ConnectionThread thread = new ConnectionThread(listener, callId, ConnectionThread.OPR_DO_POST_URL, urlToUse, message, context, useTimeOut, useSSL);
    	commQueue.put(new Integer(callId), thread);
    	thread.start();
    }
    
	public Date getServerDate() {
		return serverDate;
	}

    
    /**
     * Returns true, so the coverage checks in ConnectionThread never throw.
     */
    public boolean hasNetworkCoverage() {
    	return true;
    }
    
    public void coverageStatusChanged(int newStatus) {
    }
    
    /**
     * Image requests always run with a timeout, whatever the caller wants.
     */
    public void getAsyncImageURL(String url, Hashtable parameters, int imageType, BaseActivity listener, int callId, Object context) {
    	
    	Integer intCallId = new Integer(callId);
    	if (commQueue.containsKey(intCallId)) {
    		throw new RuntimeException("There's already a communication thread running for callId: " + callId);
    	}

    	ConnectionThread thread = new ConnectionThread(listener, callId, ConnectionThread.OPR_GET_IMAGE_URL, url, parameters, imageType, context);
    	commQueue.put(new Integer(callId), thread);
    	thread.start();
    }

    public void getAsyncImageURL(Hashtable parameters, int imageType, BaseActivity listener, int callId, Object context) {
    	
    	Integer intCallId = new Integer(callId);
    	if (commQueue.containsKey(intCallId)) {
    		throw new RuntimeException("There's already a communication thread running for callId: " + callId);
    	}

    	// Same as the overload above, but always targets the image servlet.
    	ConnectionThread thread = new ConnectionThread(listener, callId, ConnectionThread.OPR_GET_IMAGE_URL, serverImageURL, parameters, imageType, context);
    	commQueue.put(new Integer(callId), thread);
    	thread.start();
    }
    
    /**
     * Does nothing for an unknown callId. Otherwise it sets the flag and drops the connection, and
     * any exception from disconnect is ignored. No callback reports this stop, and the thread
     * removes its own queue entry when run ends.
     */
    public void stopRequest(int callId) {
    	Integer intCallId = new Integer(callId);
    	if (commQueue.containsKey(intCallId)) {
    		ConnectionThread thread = (ConnectionThread) commQueue.get(intCallId);
    		thread.stopThread = true;
    		try {
    			thread.httpConn.disconnect();
    		} catch (Exception e) {
    		}
    	}
    }
    
    /**
     * Stops every request registered at this moment by repeating stopRequest for each key.
     */
    public void stopAllRequests() {
    	Enumeration keys = commQueue.keys();
    	while (keys.hasMoreElements()) {
    		stopRequest(((Integer) keys.nextElement()).intValue());
    	}
    }
}
