/*
 * Displays one post read from the local database by the id in the "params" intent extra, with the
 * category name as the collapsing-toolbar title. The stored row supplies the date, HTML body,
 * share link and image URL. Related rows for the same post and category are queried on the main
 * thread and passed through FetchRelatedTask, which fills a horizontal ThumbAdapter list. The
 * share menu sends the stored link.
 */
package pelrelio.com.worldnews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pelrelio.com.worldnews.article.Article;
import pelrelio.com.worldnews.article.ThumbAdapter;
import pelrelio.com.worldnews.data2.AdIds;
import pelrelio.com.worldnews.data2.AppDatabaseHelper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one stored post with its category title, body, image and related posts. Leaving by up or
 * back goes through an interstitial ad, if one has loaded, whose listener opens MainActivity.
 */
public class DetailedPost extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    Typeface titleFont,bodyFont;
    TextView titleView, dateView,contentView, relatedTitleView,copyrightView;
    ImageView imageView;
    AppDatabaseHelper postDatabase;
    /**
     * Filled from the params extra and the stored row in onCreate; the share menu reads shareLink
     * and postTitle, which stay empty if parsing fails.
     */
    String shareLink="",postTitle="",postId="",categoryId="",categoryName="";
    CollapsingToolbarLayout collapsingToolbar;
    RecyclerView relatedRecycler;
    private ThumbAdapter relatedAdapter;
    private ArrayList<Article> relatedPosts = new ArrayList<>();
    /**
     * Kept in a field so the offset listener can read it whenever the app bar reaches full
     * collapse.
     */
    String toolbarTitle="";

    /**
     * Stores the title and installs the listener that swaps it in and out; the app bar starts
     * expanded with a blank title.
     */
    private void setupCollapsingToolbar(String title){
        toolbarTitle=title;
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        // Show the title only while the app bar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean wasCollapsed=false;
            // Total scroll range, read on the first offset event and reused after that; -1 means
            // it has not been read yet.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed. With a range of 300, an offset of -300 sums to 0 and shows the title,
                // while a later -299 blanks it again.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(toolbarTitle);
                    collapsingToolbar.setCollapsedTitleTypeface(titleFont);
                    wasCollapsed = true;
                } else if (wasCollapsed) {
                    collapsingToolbar.setTitle(" ");
                    wasCollapsed=false;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back stack is popped first; an ad that has loaded is then shown, and its close
        // listener opens MainActivity.
        super.onBackPressed();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailed_post);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        // Show the interstitial, whose listener returns to the main screen; with no ad loaded,
        // return to it at once
        toolbar.setNavigationOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    startActivity(new Intent(getApplicationContext(),MainActivity.class));
                    finish();
                }
            }
        });

        relatedRecycler = (RecyclerView) findViewById(R.id.posts_recy);
        relatedRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        relatedRecycler.setLayoutManager(layoutManager);
        relatedAdapter =new ThumbAdapter(this,relatedPosts);
        relatedRecycler.setAdapter(relatedAdapter);

        // The request is sent before the listener is set; the listener only acts once the ad has
        // been shown and closed.
        MobileAds.initialize(this, AdIds.adAppId);
        interstitialAd = new InterstitialAd(this);
        interstitialAd .setAdUnitId(AdIds.adUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd .setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
                finish();
            }
        });

        postDatabase = new AppDatabaseHelper(this);
        titleFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/cm.ttf");
        bodyFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/cr.ttf");
        imageView =(ImageView)findViewById(R.id.detail_pst_image);
        titleView =(TextView)findViewById(R.id.details_post_name);
        dateView =(TextView)findViewById(R.id.details_post_date);
        contentView=(TextView) findViewById(R.id.details_post_content);
        relatedTitleView =(TextView)findViewById(R.id.details_rel_posts);
        copyrightView=(TextView)findViewById(R.id.details_cpy_rgt);
        copyrightView.setTypeface(bodyFont);
        titleView.setTypeface(titleFont);
        dateView.setTypeface(bodyFont);
        contentView.setTypeface(bodyFont);
        relatedTitleView.setTypeface(titleFont);
        // The extra must be a JSON array whose first object has name, id, cat_id and cat_name. A
        // parse error skips the rest of this setup, leaving the views with only their fonts.
        String param = getIntent().getStringExtra("params");
        JSONObject jsonObject;
        JSONArray jsonArray,localJsonArray;
        try {
            jsonArray = new JSONArray(param);
            jsonObject = jsonArray.getJSONObject(0);
            postTitle=jsonObject.getString("name");
            postId=jsonObject.getString("id");
            categoryId=jsonObject.getString("cat_id");
            categoryName=jsonObject.getString("cat_name");
            setupCollapsingToolbar(categoryName);
            titleView.setText(jsonObject.getString("name"));
            // The stored row is fetched by the id from the extra and turned into a JSONArray
            // through toString. Its first element must exist, or getJSONObject throws and the
            // date, body, image and related list stay unset.
            localJsonArray= new JSONArray(postDatabase.getPostById(jsonObject.getString("id")).toString());

            // Set the stored post details to the views; date, content, link and image

            jsonObject= localJsonArray.getJSONObject(0);
            dateView.setText(jsonObject.getString("p_date"));
            // Html.fromHtml takes a mode flag from API 24 on; older releases use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentView.setText( Html.fromHtml(jsonObject.getString("p_content"),Html.FROM_HTML_MODE_LEGACY));
            } else {
                contentView.setText( Html.fromHtml(jsonObject.getString("p_content")));
            }
            shareLink=jsonObject.getString("p_link");
            // Glide caches the image on disk with every strategy and shows the no_image drawable
            // until the stored URL has loaded.
            Glide.with(DetailedPost.this).load(jsonObject.getString("p_image")).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.no_image).into(imageView);

            // The related rows are queried here on the main thread and passed as the task's only
            // argument, already as a string.
            new FetchRelatedTask().execute(new String[]{postDatabase.getRecentPostsBefore(postId,categoryId).toString()});
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)  {
        getMenuInflater().inflate(R.menu.share_menus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        // Only the share item acts, yet true is returned for every item. The stored link is both
        // the chooser title and the end of the message text.
        if (id == R.id.share) {
            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("text/plain");
            shareintent.putExtra(Intent.EXTRA_SUBJECT, postTitle);
            shareintent.putExtra(Intent.EXTRA_TEXT, "I saw this on the DAILY HEADLINES and thought you should see it:\n "+shareLink);
            startActivity(Intent.createChooser(shareintent, shareLink));
        }
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchRelatedTask extends AsyncTask {
        JSONArray relatedJson;

        @Override
        protected Object doInBackground(Object[] params) {
            return passThrough((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showRelatedPosts((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String passThrough(String... relatedRows) {
            return relatedRows[0];
        }

        /**
         * Each row needs p_id, p_title, p_date and p_image. A malformed row throws, which skips
         * refreshItems even for the rows added before it.
         */
        protected void showRelatedPosts(String relatedPostsString) {
            super.onPostExecute(relatedPostsString);

            try {
                // Cleared first so that repeated runs do not duplicate related items.
                relatedPosts.clear();
                JSONObject jsonObject;
                relatedJson = new JSONArray(relatedPostsString);
                for(int i=0;i<relatedJson.length();i++){
                    jsonObject = relatedJson.getJSONObject(i);
                    Article article = new Article(categoryId,jsonObject.getString("p_id"),jsonObject.getString("p_title"),jsonObject.getString("p_date"),jsonObject.getString("p_image"),categoryName);
                    relatedPosts.add(article);
                }

                relatedAdapter.refreshItems();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
