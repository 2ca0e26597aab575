/*
 * Main activity that prepares local data and checks for a newer database. onCreate runs in a fixed
 * order: set titles, force the overflow menu, copy both bundled databases and unpack the WebView
 * files archive, prompt for GPS, then ask the server about updates. The server answers
 * asynchronously. If an update is offered while the activity is in front, isDatabaseToDownload is
 * set and the menu rebuilt, and an old enough local copy also gets a download dialog.
 * DownloadHandler does the download and reports back through OnDownloadFileChange, which clears
 * the flag.
 */
package pl.wm.coreguide.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewConfiguration;

import de.quist.app.errorreporter.ExceptionReporter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.wm.coreguide.R;
import pl.wm.coreguide.api.APPClient;
import pl.wm.coreguide.api.UpdateService;
import pl.wm.coreguide.database.DataHelperFrirstCreate;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.downloads.DownloadHandler;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.user.DataHelperUser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Core activity
 */
public class CGMainActivity extends ActionBarActivity implements DownloadHandler.OnDownloadFileChange {

    /**
     * Minimum age of the database in seconds before the new database dialog is shown
     */
    public static int TIME = 21600;
    /**
     * Set when the server offers a newer database and cleared when DownloadHandler reports a
     * change; the menu is invalidated after each change so it can follow the flag.
     */
    protected boolean isDatabaseToDownload = false;
    protected CharSequence mTitle;
    private DownloadHandler activityHandler;
    private AlertDialog alertDialog;
    /**
     * True between onPause and onResume; the update callback reads it so no dialog is built while
     * the activity is not in front.
     */
    protected boolean activity_status_pause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ExceptionReporter.register(this);
        super.onCreate(savedInstanceState);

        // The handler gets this activity as both context and listener, so its callbacks land in
        // onDowloadFileChange and onDownloadCompleted.
        activityHandler = new DownloadHandler(this, this);

        initViews();

        setActionBarTitle();

        removeHardwareMenu();

        copyDatabaseIfNeed();

        showGpsSettingsIfNeed();

        checkNewDatabase();
    }


    @Override
    protected void onResume() {
        super.onResume();
        activity_status_pause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activity_status_pause = true;
    }

    private void initViews() {
        mTitle = getString(R.string.przewodnik);
    }

    private void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.przewodnik);
        actionBar.setSubtitle(MetadataInfo.actionBarSubtitle(this));
    }

    protected void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * Check database version, when a new one is available inform user and offer to download it
     */
    private void checkNewDatabase() {
        final DatabaseControlReadOnly db = new DatabaseControlReadOnly(this);
        final String database_version = db.getVersion();
        String id_comm = MetadataInfo.appID(CGMainActivity.this);
        // The authorization value is ten characters long: the substring from index 5 up to 15 of
        // the MD5 of the app id.
        String authorization = Operations.md5(id_comm).substring(5, 15);

        // Retrofit delivers the result asynchronously, possibly after the user has left the
        // screen, which is why activity_status_pause is checked inside success.
        APPClient.getUpdateService().isUpdateDatabase(authorization, database_version, id_comm, new Callback<UpdateService.UpdateResult>() {

            @Override
            public void success(UpdateService.UpdateResult result, Response response) {

                    if (result.isUpdateAvaiable() && !activity_status_pause) {
                        isDatabaseToDownload = true;
                        supportInvalidateOptionsMenu();
                        // The local version string is read as Unix seconds, and the dialog appears
                        // only when it is more than TIME (21600 s) older than now. With version
                        // 1000000 and a current time of 1030000 the gap is 30000, which exceeds
                        // 21600, so the dialog shows; at 1020000 the gap is 20000 and only the
                        // flag is set. A non-numeric version makes Long.valueOf throw.
                        if (System.currentTimeMillis() / 1000L - Long.valueOf(database_version) > TIME) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CGMainActivity.this);
                            alertDialogBuilder.setTitle(R.string.nowa_baza);
                            alertDialogBuilder
                                    .setMessage(R.string.kliknij_dalej)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.pobierz, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            startDownload();
                                        }
                                    })
                                    .setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

// create alert dialog
                            alertDialog = alertDialogBuilder.create();
                            // These calls act on the dialog after creation and override the
                            // builder's setCancelable(false), so Back and outside touches do close
                            // it.
                            alertDialog.setCanceledOnTouchOutside(true);
                            alertDialog.setCancelable(true);
// show it
                            alertDialog.show();
                        }
                    }
            }

            @Override
            public void failure(RetrofitError error) {


            }
        });
    }

    private void removeHardwareMenu() {
        //Remove actionbar menu button for devices with menu button
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection reaches the private static field and sets it to false, so
            // ViewConfiguration reports no permanent menu key and the action bar shows its
            // overflow button. Any failure, such as the field not existing, is printed and
            // ignored.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void copyDatabaseIfNeed(){

        DataHelperUser dh = new DataHelperUser(this);
        DataHelperFrirstCreate df = new DataHelperFrirstCreate(this);

        // Each copy has its own try, so a failure copying the user database does not stop the
        // second copy.
        try {
            dh.copyDataBase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            df.copyDataBase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Unzip the archive to temp, it stores files used by the webviews
        File dir = new File("data/data/" + getPackageName() + "/temp/");
        // The archive "pic" + database name + ".zip" is unpacked from assets only when the temp
        // folder is missing or empty. A non-empty folder is left as it is on later starts.
        if (!dir.exists() || dir.list().length == 0) {
            dir.mkdir();
            unpackZip("data/data/" + getPackageName() + "/temp/", "pic" + MetadataInfo.databaseName(this) + ".zip");
        }
    }

    private void showGpsSettingsIfNeed(){
        LocationManager locationManager;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Only the GPS provider is checked; when it is off, the user is offered the system
        // location settings screen.
        if(!gpsStatus){
            showSettingsAlert();
        }

    }

    /**
     * Function to show settings alert dialog
     * On pressing Settings button will lauch Settings Options
     */
    private void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CGMainActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle(R.string.ustawienia_gps);

        // Setting Dialog Message
        alertDialog.setMessage(R.string.gps_jest_wlaczony);

        // On pressing Cancel button
        alertDialog.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // On pressing Settings button
        alertDialog.setPositiveButton(R.string.ustawienia, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog before leaving for the settings screen.
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                CGMainActivity.this.startActivity(intent);
            }
        });

        alertDialog.show();
    }

    /**
     * Unpackig archive zip
     * @param targetLocation place to store
     * @param source sourse file
     * @return success
     */
    private boolean unpackZip(String targetLocation, String source) {

        boolean result = false;
        try (InputStream is = getAssets().open(source);
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
            ZipEntry ze;

            // Each entry is written to targetLocation plus its name, so the target must end with a
            // separator, as the caller's path does. An entry inside a subfolder that does not
            // exist makes FileOutputStream throw, which ends the unpack with false.
            while ((ze = zis.getNextEntry()) != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                String filename = ze.getName();

                try (FileOutputStream fout = new FileOutputStream(targetLocation + filename)) {
                    // Bytes are copied 1024 at a time: each chunk passes through baos, is written
                    // out, and baos is reset, so only one chunk is held.
                    while ((count = zis.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                        byte[] bytes = baos.toByteArray();
                        fout.write(bytes);
                        baos.reset();
                    }
                }
                zis.closeEntry();

            }
            // Reached only after every entry was written; any IOException skips it and the method
            // returns false.
            result = true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    protected void startDownload() {
        activityHandler.startDownload();
    }

    /**
     * Clears the new database flag and refreshes the menu
     * @param downloading
     */
    @Override
    public void onDowloadFileChange(boolean downloading) {
        // The flag is cleared whatever value downloading has, and the menu is rebuilt to match.
        isDatabaseToDownload = false;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onDownloadCompleted(boolean complete) {

    }
}
