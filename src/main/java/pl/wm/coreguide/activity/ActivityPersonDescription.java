/*
 * Builds an HTML page for one person from the "person" String array extra and shows it in a
 * WebView with long presses consumed. Indexes 1 to 4 fill the page and index 2 also becomes the
 * title. The base URL points at the temp folder that CGMainActivity unpacks its archive into.
 */
package pl.wm.coreguide.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.metadatainfo.MetadataInfo;

/**
 * Activity person description
 */

public class ActivityPersonDescription extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_person);

        ActionBar actionBar = getSupportActionBar();

        String[] person;

            person = getIntent().getStringArrayExtra("person");

        WebView webView = (WebView) findViewById(R.id.webView);

        // Returning true consumes every long press on the WebView, so no selection or context
        // action starts.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setLongClickable(false);

        // Six or more elements are required, although only indexes 1 to 4 are read. A null or
        // shorter array leaves the WebView empty and the title unset.
        if( person!=null && person.length > 5) {
            // The image is left out when index 3 equals "peoples_thumb_NULL" in any letter case.
            // Indexes 1 to 3 are HTML-encoded, while index 4 is inserted as markup and rendered.
            String html = "<!DOCTYPE html><html><body>" +
                    (person[3].equalsIgnoreCase("peoples_thumb_NULL") ? "" : "<img src=\"" + TextUtils.htmlEncode(person[3]) + "\" style=\"max-width:100%; float:left; margin: 0 15px 20px 0;\">") +
                    "<p style=\"font-size:1.2em;margin:0 0 15px;\">"+ TextUtils.htmlEncode(person[2]) + "</p>" +
                    "<p style=\"color:green;margin:0 0 15px;\">"+ TextUtils.htmlEncode(person[1]) + "</p>" +
                    "<div>"+ person[4] + "</div>"+
                    "</body>"+
                    "</html>";

            actionBar.setTitle(person[2]);

            // Relative image paths in the page resolve against this folder under the app's data
            // directory.
            webView.loadDataWithBaseURL("file:///data/data/" + getPackageName() + "/temp/", html, "text/html", "UTF-8", null);
        }

        actionBar.setSubtitle(MetadataInfo.actionBarSubtitle(this));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
