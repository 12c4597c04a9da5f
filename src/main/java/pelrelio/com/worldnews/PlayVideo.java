/*
 * Shows one video: its name and time in text views with bundled fonts, and the post page that
 * carries it loaded in a WebView. onCreate reads everything from the "params" extra, so the screen
 * has no other data source.
 */
package pelrelio.com.worldnews;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a video opened from the video list by loading the page of the post that carries it.
 */
public class PlayVideo extends AppCompatActivity {

    TextView nameView, timeView;
    WebView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video);

        nameView = (TextView) findViewById(R.id.video_name);
        timeView = (TextView) findViewById(R.id.video_time);
        videoView = (WebView) findViewById(R.id.video_web);
        nameView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cm.ttf"));
        timeView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cr.ttf"));
        // Scripts are turned on so a player embedded in the page can run.
        videoView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside this view instead of handing links to
        // another app.
        videoView.setWebViewClient(new WebViewClient());

        // The caller puts "params": a JSON array string whose first element holds name, id, time
        // and post_link.
        try {
            JSONObject jsonObject = new JSONArray(getIntent().getStringExtra("params")).getJSONObject(0);
            nameView.setText(jsonObject.getString("name"));
            timeView.setText(jsonObject.getString("time"));
            videoView.loadUrl(jsonObject.getString("post_link"));
        } catch (JSONException e) {
            // On a bad or missing field the remaining steps are skipped: fields set before the
            // failure stay set, and the page loads only if every field was read.
            e.printStackTrace();
        }
    }
}
