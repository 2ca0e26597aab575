/*
 * Intercepts every link the WebView would follow. A youtu.be link is handed to a listener as a
 * video id, and any other URL goes to an external app through an ACTION_VIEW intent.
 */
package pl.wm.coreguide.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

    OnYoutubeUrlClicked onYoutubeUrlClicked;

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        // Only plain http short links match; an https youtu.be link goes to the external-app
        // branch.
        if (url.startsWith("http://youtu.be/")){
            if (onYoutubeUrlClicked != null){
                String[] split_url = url.split("/");
                onYoutubeUrlClicked.onClickedUrl(split_url[split_url.length - 1]);
            }
        } else {
            Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
            // Needed when the WebView's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                webView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app opens this link, so the click is dropped.
            }
        }


        // Returning true stops the WebView from loading any URL itself, even when no listener is
        // set.
        return true;
    }

    public void setOnYoutubeUrlClicked(OnYoutubeUrlClicked onYoutubeUrlClicked) {
        this.onYoutubeUrlClicked = onYoutubeUrlClicked;
    }

    public interface OnYoutubeUrlClicked{
        public void onClickedUrl(String videoId);
    }
}
