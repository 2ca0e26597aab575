/*
 * Runs on the thread that creates it and turns messages from the downloader threads into progress
 * dialogs and toasts. A download first sends CONNECTING_STARTED, which shows a spinner. It then
 * sends DOWNLOAD_STARTED with the size in KB, which swaps in a horizontal bar, then
 * UPDATE_PROGRESS_BAR for each chunk, and finally COMPLETE or ENCOUNTERED_ERROR. Cancelling either
 * dialog posts DOWNLOAD_CANCELED back to this handler, which interrupts the running thread.
 * startDownload() chains two downloads: the database first, then the pictures once the database
 * completes.
 */
package pl.wm.coreguide.downloads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import pl.wm.coreguide.R;

public class DownloadHandler extends Handler {

	public static final int MESSAGE_DOWNLOAD_STARTED    = 1000;
    public static final int MESSAGE_DOWNLOAD_COMPLETE   = 1001;
    public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
    public static final int MESSAGE_DOWNLOAD_CANCELED   = 1003;
    public static final int MESSAGE_CONNECTING_STARTED  = 1004;
    public static final int MESSAGE_ENCOUNTERED_ERROR   = 1005;
    
    /**
     * Only one dialog exists at a time; every case that shows a new one dismisses the old one
     * first.
     */
    private ProgressDialog progressDialog = null;
    
    private Thread downloaderThread;
    
    private OnDownloadFileChange onDownloadFileChange;
    
    private Context context;
    
    /**
     * Download phase: 1 while the database is fetched, 2 once the pictures have been started. It
     * picks the dialog title and decides what COMPLETE does next, and it stays 0 if
     * startDownload(boolean) is called without startDownload().
     */
    private int download_file;
    
    /**
     * Listener told when the handler moves on to the pictures download (false) and when the whole
     * chain finishes (true).
     */
    public interface OnDownloadFileChange{
    	public void onDowloadFileChange(boolean database);
    	public void onDownloadCompleted(boolean database);
    }
    
    public DownloadHandler(Context c, OnDownloadFileChange listener) {
        super();
        
        this.context = c;
        this.downloaderThread = null;
        
        this.onDownloadFileChange = listener;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_DOWNLOAD_STARTED:
                
                // Messages without a String obj are ignored; the threads put the downloaded file's
                // name there.
                if (msg.obj != null &&
                    msg.obj  instanceof String) {
                    // Extract the size of the file being downloaded
                    // NOTE: Do not change this message to arg2 since the caller 
                    //       uses arg1 to indicate the correct value
                    int maxValue = msg.arg1;
                    
                    String msgString =
                    		download_file == 1 ? context.getResources().getString(R.string.download_db) : context.getResources().getString(R.string.download_pic);
                    
                    dismissCurrentProgressDialog();
                    
                    // Initialize the progress dialog
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle(msgString);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    // The max is the file size in KB from arg1, for example 2441 for 2,500,000
                    // bytes, and progress updates use the same unit.
                    progressDialog.setMax(maxValue);
                    
                    // We want to create and send back a CANCEL message whenever
                    // the user cancels this progress dialog
                    Message newMsg = Message.obtain(this, MESSAGE_DOWNLOAD_CANCELED);
                    
                    // The cancel message targets this handler, so cancelling the dialog by back
                    // press reaches the DOWNLOAD_CANCELED case below.
                    progressDialog.setCancelMessage(newMsg);
                    progressDialog.setCancelable(true);

                    progressDialog.show();
                }
                
                break;
                
            case MESSAGE_DOWNLOAD_COMPLETE:
                
                dismissCurrentProgressDialog();
                
                // After phase 1 the pictures download starts and the phase becomes 2. After any
                // other phase, the finished toast is shown and the listener's completion callback
                // runs.
                if(downloaderThread != null){
                	downloaderThread.interrupt();
                	if(download_file == 1){ //pobierz obrazki
                		startDownload(false);
                		download_file = 2;
                		if(onDownloadFileChange != null)
                			onDownloadFileChange.onDowloadFileChange(false);
                	}
                	else{
                		displayMessage(context.getResources().getString(R.string.download_finished));
                		if(onDownloadFileChange != null)
                			onDownloadFileChange.onDownloadCompleted(true);
                	}
                }
                
                break;
    
            case MESSAGE_UPDATE_PROGRESS_BAR:
                
                // Updates that arrive after the dialog was dismissed are dropped, because the
                // field is null by then.
                if (progressDialog != null) {
                    // Update the download progress
                    int currentProgress = msg.arg1;
                    
                    progressDialog.setProgress(currentProgress);
                }
                
                break;
                
            case MESSAGE_DOWNLOAD_CANCELED:
                
                // The interrupt makes the downloader loop stop and delete its partial file without
                // sending COMPLETE, so the chain ends here.
                if (downloaderThread != null) {
                    downloaderThread.interrupt();
                }
                
                dismissCurrentProgressDialog();
                
                // Display a message
                displayMessage(context.getResources().getString(R.string.download_cancel));
                break;
                
            case MESSAGE_CONNECTING_STARTED:
                
                // The threads always pass a String as obj, so a spinner is shown with the
                // connecting text as both its title and its message.
                if (msg.obj != null && msg.obj  instanceof String) {
                    // Get the url string we are connecting to
                    String url = (String) msg.obj;
                    
                    String socketAddress;
                    // Trim the string if it goes longer than 16 chars                    
                    if (url.length() > 16)
                    {
                        socketAddress = url.substring(0, 15);
                        socketAddress += "...";
                    }
                    
                    String title   = context.getResources().getString(R.string.connecting);
                    String message = context.getResources().getString(R.string.connecting);
                    
                    dismissCurrentProgressDialog();
                    
                    // Initialize the progress dialog
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    
                    // We want to create and send back a CANCEL message whenever
                    // the user cancels this progress dialog
                    Message newMsg = Message.obtain(this, MESSAGE_DOWNLOAD_CANCELED);
                    progressDialog.setCancelMessage(newMsg);
                    progressDialog.show();
                }

                break;

            case MESSAGE_ENCOUNTERED_ERROR:
                
                // Errors carry a ready message in obj; the dialog is closed and the message is
                // toasted, and no further download is started.
                if (msg.obj != null &&
                    msg.obj  instanceof String) {
                    // Get the error message we need to display
                    String error = (String) msg.obj;
                    
                    dismissCurrentProgressDialog();
                    
                    // Display a message
                    displayMessage(error);
                }
                
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Replaces downloaderThread with a new database or pictures thread and starts it; either
     * thread reports back only through this handler.
     */
    public void startDownload(boolean database){
    	
    	if(database)
    		downloaderThread = new DownloaderThread(this,context);
    	else
    		downloaderThread = new DownloaderThreadPictures(this,context);
    	
    	downloaderThread.start();   
    }
    
    /**
     * Entry point for the full sequence; setting phase 1 is what makes COMPLETE continue with the
     * pictures download.
     */
    public void startDownload(){
    	download_file = 1;
    	
    	startDownload(true);
    }
    
    public void dismissCurrentProgressDialog() {
        // Nulling the field makes later progress updates and a repeated dismiss do nothing.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    public void displayMessage(String message) {
        // A null message is skipped, so no empty toast appears.
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
	

}
