/*
 * Downloads the guide database on a background thread and installs it into the app's databases
 * directory, reporting each step to a DownloadHandler as messages. The file is streamed into
 * databases_temp, then copied next to the live database under a .part name and renamed over it.
 * This means the live file is only ever replaced by a complete copy. Cancelling interrupts the
 * thread: the loop stops, the partial file is deleted and no completion message is sent. Errors
 * end as a single ENCOUNTERED_ERROR message carrying a string resource.
 */
package pl.wm.coreguide.downloads;

import android.content.Context;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import pl.wm.coreguide.R;
import pl.wm.coreguide.metadatainfo.MetadataInfo;

public class DownloaderThread extends Thread {

	private static final String  start_url           = "https://guide-files.example/mobile/";
    private static final int     DOWNLOAD_BUFFER_SIZE = 8192;
    /**
     * Only sent as the obj of CONNECTING_STARTED, where the handler needs a non-null String to
     * show its spinner.
     */
    private String downloadUrl = "...";
    Context context;
    
    private DownloadHandler activityHandler;
    
    public DownloaderThread(DownloadHandler threadHandler, Context context) {
        this.activityHandler = threadHandler;
        this.context = context;
    }
    
    @Override
    public void run() {
    	
    	// The path is relative and built from the package name; mkdir creates only the last level,
    	// so the parent directory must already exist.
    	File path = new File("data/data/" + context.getPackageName() + "/databases_temp/");
    	if(!path.exists()){
    		path.mkdir();
    	}
    	
        // Create and send the start message to the activityHandler
        Message msg = Message.obtain(activityHandler,DownloadHandler.MESSAGE_CONNECTING_STARTED, 0, 0, downloadUrl);
        
        activityHandler.sendMessage(msg);
        
        try {
            // The remote name and both local names share the pattern db_<name>.db, with the name
            // taken from MetadataInfo.databaseName.
            URL    url  = new URL(start_url+"db_" + MetadataInfo.databaseName(context) + ".db");
            URLConnection conn = url.openConnection();
            
            conn.setUseCaches(false);
            
            // The length is in bytes, or -1 when the server does not send one.
            int fileSize = conn.getContentLength();
            
            // Strip off the filename from the URL
            String file     = "file.bin";
            // Takes the last path segment of the URL; it only fills the obj of DOWNLOAD_STARTED.
            int    location = url.toString().lastIndexOf('/');
            
            if (location >= 0) {
                file = url.toString().substring(location +1);
            }
            
            if (file.equals("")) {
                file = "file.bin";
            }
            
            // Report the start of the download and database file size
            int fileSizeInKB = fileSize / 1024;
            
            msg = Message.obtain(activityHandler, DownloadHandler.MESSAGE_DOWNLOAD_STARTED, fileSizeInKB, 0, file);
            activityHandler.sendMessage(msg);
            
            File baza = new File("data/data/" + context.getPackageName() + "/databases_temp/db_" + MetadataInfo.databaseName(context) + ".db");
            // Open a buffered stream to the remote host to start the transfer; the streams close however it ends
            try (BufferedInputStream inStream  = new BufferedInputStream(conn.getInputStream());
                    FileOutputStream fileStream = new FileOutputStream("data/data/" + context.getPackageName() + "/databases_temp/db_" + MetadataInfo.databaseName(context) + ".db");
                    BufferedOutputStream outStream = new BufferedOutputStream(fileStream, DOWNLOAD_BUFFER_SIZE)) {
            
                byte[] data = new byte[DOWNLOAD_BUFFER_SIZE];
                int numBytesRead       = 0;
                int totalNumBytesRead  = 0;
            
                // The interrupt flag is checked before every read, so a cancel stops the transfer
                // at the next chunk boundary.
                while (!isInterrupted() && (numBytesRead = inStream.read(data, 0, data.length)) >= 0) {
                    outStream.write(data, 0, numBytesRead);
                
                    totalNumBytesRead = totalNumBytesRead + numBytesRead;
                
                    // Progress is sent as whole KB read so far, matching the dialog's KB max; for
                    // example, three full chunks of 24576 bytes give 24.
                    int totalNumBytesReadInKB = totalNumBytesRead / 1024;
                
                    // Send a progress update message for every chunk of bytes in the transfer
                    msg = Message.obtain(activityHandler, DownloadHandler.MESSAGE_UPDATE_PROGRESS_BAR, totalNumBytesReadInKB, 0);
                
                    activityHandler.sendMessage(msg);
                }
            } catch (IOException e) {
                // A failed transfer leaves no partial file behind
                baza.delete();
                // Rethrown so the outer catches pick the user message; a FileNotFoundException
                // still lands in its own catch because it is an IOException.
                throw e;
            }
            
            // Delete the database file if the download was interrupted
            if (isInterrupted()) {
                // The streams are already closed here, so the temp file can be removed; the thread
                // then ends silently, since the handler has already handled the cancel.
                baza.delete();
                
                return;
            }
            
            // Any IOException from the install, including a failed rename, goes to the generic
            // catch and reports error_db_download_fail instead of completion.
            moveFile("data/data/" + context.getPackageName() + "/databases_temp/db_" + MetadataInfo.databaseName(context) + ".db", "data/data/" + context.getPackageName() + "/databases/db_" + MetadataInfo.databaseName(context) + ".db");
            
            // Send a download complete message
            // Note: Do not send 'MESSAGE_DOWNLOAD_COMPLETE' message here if the download was cancelled
            //       because there could be a race condition where DownloadHandler processes this
            //       'MESSAGE_DOWNLOAD_COMPLETE' first, then the 'MESSAGE_DOWNLOAD_CANCELLED' message is handled
            //       second (clearing the progress dialog that was created for 'MESSAGE_DOWNLOAD_STARTED')
            msg = Message.obtain(activityHandler, DownloadHandler.MESSAGE_DOWNLOAD_COMPLETE);
                
            activityHandler.sendMessage(msg);
        }
        catch (MalformedURLException e) {
            // A malformed URL gets the try-later text, and so does a FileNotFoundException in the
            // next catch.
            String errorMessage = context.getResources().getString(R.string.error_try_later);
            
            // Report the error to the activityHandler
            msg = Message.obtain(activityHandler, DownloadHandler.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
            activityHandler.sendMessage(msg);
            
        } catch (FileNotFoundException e) {
            String errorMessage = context.getResources().getString(R.string.error_try_later);
            
            // Report the error to the activityHandler
            msg = Message.obtain(activityHandler, DownloadHandler.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
            activityHandler.sendMessage(msg);
            
        } catch (Exception e) {
            // Every other failure, including a failed install, uses the download-failed text.
            String errorMessage = context.getResources().getString(R.string.error_db_download_fail);
                
            // Report the error to the activityHandler
            msg = Message.obtain(activityHandler, DownloadHandler.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
            activityHandler.sendMessage(msg);
        }
    }
    
    /** A failed copy is thrown to run(), which reports it instead of the download's completion. */
    private void moveFile(String inputPath, String outputPath) throws IOException {

    		//create output directory if it doesn't exist
    		File dir = new File (outputPath).getParentFile(); 
    		// Creates the databases directory if it is absent.
    		if (dir != null && !dir.exists())
    		{
    			dir.mkdirs();
    		}


    		// written beside the live database first, so a failed copy leaves that one whole
    		try (InputStream in = new FileInputStream(inputPath);
    				OutputStream out = new FileOutputStream(outputPath + ".part")) {
    		
	    		byte[] buffer = new byte[1024];
	    		int read;
	    		while ((read = in.read(buffer)) != -1) {
				  out.write(buffer, 0, read);
	    		}
				out.flush();
    		}
    		// renameTo reports failure by returning false, which is turned into an exception here
    		// so that run() does not announce completion.
    		if (!new File(outputPath + ".part").renameTo(new File(outputPath)))
    			throw new IOException("not installed: " + outputPath);
    		// The temp file is removed only after the rename has succeeded.
    		new File(inputPath).delete();    
    }
}
