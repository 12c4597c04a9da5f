/*
 * Shows one post in a collapsing-toolbar detail layout, reading all data from a JSON array string
 * passed in the "params" intent extra. onCreate sets up the toolbar, fonts and views and hides the
 * related-posts list and its label. It then parses the first array element to fill the title,
 * date, HTML content and image, and installs the category as the title shown when the app bar is
 * collapsed. The title and link kept in fields are later used by the share menu to build a
 * plain-text send intent.
 */
package pelrelio.com.worldnews;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Displays an article opened from the search list
 * Uses basic text view and image view to show the post
 */

public class SearchedArticle extends AppCompatActivity {

    TextView titleView, dateView, contentView, relatedPostsView, copyrightView;
    ImageView imageView;
    RecyclerView postsRecycler;
    Typeface titleTypeface, bodyTypeface;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Filled from the intent in onCreate and read when sharing. They stay empty if parsing fails
     * before they are set.
     */
    String link = "";
    String title = "";
    String category = "";
    /**
     * Text shown in the toolbar only while the app bar is fully collapsed.
     */
    String collapsedTitle = "";

    // Toggle title from the toolbar to make sure only title when the toolbar is collaped
    private void  applyCollapsingTitle(String category){
        // Stores the category for the listener and starts with a single-space title, which keeps
        // the expanded toolbar visually blank.
        collapsedTitle = category;
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        // The app bar reports its offset on each scroll. verticalOffset goes from 0 when fully
        // expanded down to minus the total scroll range when fully collapsed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first callback and cached for later ones.
                if(scrollRange == -1){
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Collapsed when the offset cancels the range: a range of 400 and an offset of
                // -400 give 0, so the category title and title typeface are applied.
                if(scrollRange + verticalOffset == 0){ //collapsed

                    collapsingToolbar.setTitle(collapsedTitle);
                    collapsingToolbar.setCollapsedTitleTypeface(titleTypeface);
                    isCollapsed = true;
                }else if(isCollapsed){
                    collapsingToolbar.setTitle(" ");
                    isCollapsed= false;
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailed_post);

        //Initialize the tool bar and enable it as action bar with up navigation
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        // Up navigation starts MainActivity and finishes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });

        postsRecycler = (RecyclerView) findViewById(R.id.posts_recy);
        // The related-posts list and its label, set below, are hidden; this screen fills only the
        // main post.
        postsRecycler.setVisibility(View.INVISIBLE);

        //Load custom typefaces for headers and body text
        titleTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/cm.ttf");
        bodyTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/cr.ttf");

        //Initialize TextViews and ImageView
        imageView = (ImageView) findViewById(R.id.detail_pst_image);
        titleView = (TextView) findViewById(R.id.details_post_name);
        dateView = (TextView) findViewById(R.id.details_post_date);
        contentView = (TextView) findViewById(R.id.details_post_content);
        relatedPostsView = (TextView) findViewById(R.id.details_rel_posts);
        copyrightView = (TextView) findViewById(R.id.details_cpy_rgt) ;

        //Set the custom typefaces to respective views
        copyrightView.setTypeface(bodyTypeface);
        titleView.setTypeface(titleTypeface);
        dateView.setTypeface(bodyTypeface);
        contentView.setTypeface(bodyTypeface);
        relatedPostsView.setTypeface(titleTypeface);
        relatedPostsView.setVisibility(View.INVISIBLE);

        // Expected to be a JSON array whose first object has title, cate, date, content, link and
        // image keys. A missing key or unparsable text throws JSONException, and the views keep
        // whatever was set before the failure.
        String intentData = getIntent().getStringExtra("params");

        //Extract information from the intent
        try {
            JSONArray jsonArray = new JSONArray(intentData);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            title = jsonObject.getString("title");
            category = jsonObject.getString("cate");
            // Reached only after title and category parse, so the collapsed-title behaviour is
            // never installed if parsing fails earlier.
            applyCollapsingTitle(jsonObject.getString("cate"));
            titleView.setText(jsonObject.getString("title")); //Set the title
            dateView.setText(jsonObject.getString("date")); //Set the date

            //Set content after cleaning up any tags in the content string
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                contentView.setText(Html.fromHtml(jsonObject.getString("content"),Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
            }else{
                contentView.setText(Html.fromHtml(jsonObject.getString("content"))); // or for older api
            }
            // The link feeds the share action. Glide then loads the image URL with full disk
            // caching and a centre crop, showing the no_image drawable until the image arrives.
            link = jsonObject.getString("link");

            //Load image from URL into the image view
            com.bumptech.glide.Glide
                    .with(this)
                    .load(jsonObject.getString("image"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.no_image)
                    .into(imageView);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share item to the toolbar menu.
        getMenuInflater().inflate(R.menu.share_menus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent handles other items, and this method returns true for every item whatever was
        // selected.
        super.onOptionsItemSelected(item);
        //Handle Share action
        if (item.getItemId() == R.id.share){
            // Builds a plain-text send intent with the post title as subject and a fixed message
            // followed by the link as body. The link also serves as the chooser's title.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, title);
            share.putExtra(Intent.EXTRA_TEXT, "I saw this on the DAILY DIGEST and thought you should see it:\n " + link);
            startActivity(Intent.createChooser(share, link));
        }
        return true;
    }
}
