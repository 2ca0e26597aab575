/*
 * Displays one news item from intent extras: the title and date go into TextViews and the HTML
 * body into a WebView. The activity registers itself with MyWebViewClient, whose callback delivers
 * an id to onClickedUrl. That id is then passed to YouTubePlayerActivity as "video_id".
 */
package pl.wm.coreguide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.widget.MyWebViewClient;
import pl.wm.coreguide.youtube.YouTubePlayerActivity;

/**
 * Activity news more, display description for news
 */

public class ActivityNewsMore extends ActionBarActivity implements MyWebViewClient.OnYoutubeUrlClicked {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_more);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(MetadataInfo.actionBarSubtitle(this));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


            Bundle exBundle = getIntent().getExtras();
            String stitle = exBundle.getString("title");
            String sdate = exBundle.getString("date");
            String shtml = exBundle.getString("html");

            // The title extra is shown both in the action bar and in the title TextView below.
            actionBar.setTitle(stitle);

        TextView title = (TextView) findViewById(R.id.title);
        TextView date = (TextView) findViewById(R.id.date);
        WebView html = (WebView) findViewById(R.id.webText);
        MyWebViewClient myWebViewClient = new MyWebViewClient();
        myWebViewClient.setOnYoutubeUrlClicked(this);
        html.setWebViewClient(myWebViewClient);

        title.setText(stitle);
        date.setText(sdate);

        // Loading an empty script document first clears whatever the WebView held before the HTML
        // is written in.
        html.loadUrl("javascript:document.open();document.close();");
        // With a null base URL, relative paths in the HTML have no file folder to resolve against.
        html.loadDataWithBaseURL(null,shtml,"text/html", "UTF-8",null);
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

    @Override
    public void onClickedUrl(String url_id) {
         Intent intent = new Intent(this, YouTubePlayerActivity.class);
         intent.putExtra("video_id", url_id);
         // FLAG_ACTIVITY_NO_HISTORY keeps the player out of the back stack once the user leaves
         // it, so Back comes back here.
         intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
         startActivity(intent);

    }
}
