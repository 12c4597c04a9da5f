/*
 * Lists the posts of one category, named by the first object of a JSON array in the "params"
 * intent extra, and saves every downloaded post to the local database. When online, a first-page
 * request replaces the list, and later offset requests started by the adapter's load-more callback
 * append to it. When offline, the list is rebuilt from the rows stored for the category. Both
 * download tasks and the offline paths write into the shared scratch fields (postId, title, date
 * and so on) before building each Post, and all list changes happen on the main thread. pageOffset
 * and hasMorePages carry paging state between load-more calls, and loadPosts resets them.
 */
package pelrelio.com.worldnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import pelrelio.com.worldnews.article.OnLoadMoreListener;
import pelrelio.com.worldnews.article.Post;
import pelrelio.com.worldnews.article.PostsAdapter;
import pelrelio.com.worldnews.data.ApiEndpoints;
import pelrelio.com.worldnews.data.HttpClientHelper;
import pelrelio.com.worldnews.data.PostTextFormatter;
import pelrelio.com.worldnews.data2.AppDatabaseHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPosts extends AppCompatActivity {

    /**
     * Scratch fields overwritten for each post parsed. categoryId and categoryName are set once in
     * onCreate and copied into every Post built here.
     */
    String categoryId = "", postId = "", title = "", status = "", date = "", content = "", imageUrl = "",categoryName,link="";
    Activity activity;
    HttpClientHelper httpClient;
    PostTextFormatter formatter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * List passed to PostsAdapter in onCreate; every path here changes it with clear or add and
     * then calls refreshItems.
     */
    private List<Post> posts = new ArrayList<>();
    private PostsAdapter postAdapter;
    SwipeRefreshLayout swipeRefresh ;
    AppDatabaseHelper postDatabase;

    /**
     * True while later offset pages may exist. It turns false when a load-more request returns an
     * empty array, which stops further load-more tasks until loadPosts sets it again.
     */
    boolean hasMorePages;
    /**
     * Offset of the next load-more request, moving in steps of 10; starting at 10 makes the first
     * load-more request skip the first ten posts.
     */
    int pageOffset;

    AdView adView;
    TextView titleView;

    /**
     * Puts paging at its starting point before onCreate runs: more pages assumed and an offset of
     * 10.
     */
    public CategoryPosts(){
        hasMorePages = true;
        pageOffset = 10;
        formatter = new PostTextFormatter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_posts);
        Typeface titleFont = Typeface.createFromAsset(getAssets(),  "fonts/cr.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                // Up navigation opens a new MainActivity and finishes this activity rather than
                // just finishing.
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setTypeface(titleFont);

        // Get the name of the category from the intent

        String param = getIntent().getStringExtra("params");
        // The extra must be a JSON array whose first object has "id" and "name". If parsing fails,
        // everything below in this try is skipped, so the list, ad, database and refresh handlers
        // are never set up.
        JSONArray jsonArray;
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(param);
            jsonObject = jsonArray.getJSONObject(0);

            // Set category title to toolbar_title

            titleView.setText(jsonObject.getString("name"));
            // categoryId must hold a decimal integer, because the offline paths pass it to
            // Integer.parseInt.
            categoryId=jsonObject.getString("id");
            categoryName=jsonObject.getString("name");

            recyclerView = (RecyclerView) findViewById(R.id.catewise_recycler);
            recyclerView.setHasFixedSize(true);

            // Setup recyclerView layout manager and its adapter

            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);

            postAdapter=new PostsAdapter(recyclerView,this,posts);
            recyclerView.setAdapter(postAdapter);

            adView = ( AdView ) findViewById( R.id.adView1 );
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // initialize objects

            postDatabase = new AppDatabaseHelper(this);
            progressBar = (ProgressBar)findViewById(R.id.progressBar_cyclic);
            swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.catewise_swipe);

            // Implement swipe to refresh swipeRefresh

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh() // pull to refresh
                {
                    // Online refresh goes through loadPosts; offline, the block below repeats the
                    // offline branch of loadPosts without its toast.
                    if(isOnline()) loadPosts();
                    else{
                        // Offline: show the posts stored locally
                        posts.clear();
                        JSONArray jsonArray;
                        JSONObject jsonObject;
                        try {

                            // The stored rows are turned into a string and parsed back as a JSON
                            // array whose rows carry p_id, p_date, p_status, p_title and
                            // p_content.
                            String localData = postDatabase.getPostsByCategory(Integer.parseInt(categoryId)).toString();
                            jsonArray = new JSONArray(localData);

                            for(int i=0;i<jsonArray.length();i++){
                                jsonObject = jsonArray.getJSONObject(i);
                                postId=Integer.toString(jsonObject.getInt("p_id"));
                                date=jsonObject.getString("p_date");
                                status=jsonObject.getString("p_status");
                                title=jsonObject.getString("p_title");
                                content=jsonObject.getString("p_content");
                                // Stored rows supply no image here, so every offline post gets the
                                // same fixed image string.
                                imageUrl="@drawable/no_image.png";

                                Post post = new Post(categoryId,postId,title,status,date,content,imageUrl,categoryName);

                                posts.add(post);
                                // refreshItems runs after each added row, once per row rather than
                                // once per list.
                                postAdapter.refreshItems();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The spinner is stopped only after the local rows are loaded, so it stays
                        // up during the local read.
                        if(swipeRefresh.isRefreshing())
                            stopRefreshing();
                    }
                }
            });

            // Implement Load more implementation on recyclerView
            postAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Load-more does nothing offline, and nothing while fewer than 10 posts are
                    // listed, so a category with under ten posts never pages.
                    if(isOnline()) {
                        if (posts.size() > 9) { // only load more once the first page is full
                            // The request starts 5000 ms after the callback, and hasMorePages is
                            // read when the delay ends, so a delayed run that finds the end
                            // already reached does nothing.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (hasMorePages) {
                                        new LoadMorePostsTask().execute(new String[0]);
                                        postAdapter.resetLoading();
                                    }
                                }
                            }, 5000);
                        }
                    }
                }
            });

            // Initial load, online or offline, once every view and helper above is ready.
            loadPosts();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Rebuilds the list: offline from the stored rows for this category with a "No Internet
     * Connection" toast, online by starting RefreshPostsTask to download the first page.
     */
    void loadPosts(){
        if(!isOnline()){

            // Check if user isOnline(), show toast if there is no internet
            Toast toast = Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG);
            toast.show();

            // Get the posts of this category stored locally
            posts.clear();
            JSONArray jsonArray;
            JSONObject jsonObject;
            try {
                // Integer.parseInt throws NumberFormatException, which the JSONException catch
                // below does not handle, if categoryId is not a decimal integer.
                String localData = postDatabase.getPostsByCategory(Integer.parseInt(categoryId)).toString();
                jsonArray = new JSONArray(localData);

                for(int i=0;i<jsonArray.length();i++){
                    jsonObject = jsonArray.getJSONObject(i);
                    postId=Integer.toString(jsonObject.getInt("p_id"));
                    date=jsonObject.getString("p_date");
                    status=jsonObject.getString("p_status");
                    title=jsonObject.getString("p_title");
                    content=jsonObject.getString("p_content");
                    imageUrl="@drawable/no_image.png";

                    Post post = new Post(categoryId,postId,title,status,date,content,imageUrl,categoryName);

                    posts.add(post);
                    postAdapter.refreshItems();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(swipeRefresh.isRefreshing())
                stopRefreshing();
        }else{
            // The first page replaces the list, so the offset goes back to its start. Once paging
            // has reached the end, the list is cleared too so paging can begin again. Otherwise
            // the old list stays until the first page replaces it.
            pageOffset=10;
            if(!hasMorePages) {
                posts.clear();
                hasMorePages =true;
                postAdapter.refreshItems();
            }else postAdapter.refreshItems();

            // The task runs asynchronously, so the refresh spinner is turned off before the
            // download ends; the progress bar shown by the task marks the wait instead.
            new RefreshPostsTask().execute(new String[0]);
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);
        }
    }

    void stopRefreshing(){
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Downloads the first page of the category and, back on the main thread, replaces posts with
     * it while saving each post. doInBackground and onPostExecute only cast and forward to
     * fetchFirstPage and handleFirstPage; the empty array passed to execute is never read.
     */
    private class RefreshPostsTask extends AsyncTask {
        String resultText="";
        JSONArray jsonArray;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchFirstPage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleFirstPage((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // The new HttpClientHelper is stored in the activity field on the main thread before
            // fetchFirstPage uses it on the worker thread; LoadMorePostsTask replaces the same
            // field.
            httpClient = new HttpClientHelper();
        }

        protected String fetchFirstPage(String... urls) {
            // Always page=1, whatever pageOffset holds; paging beyond it is left to
            // LoadMorePostsTask.
            String apiUrl = ApiEndpoints.postsUrl+"page=1&categories="+categoryId;

            // download the first page of posts from REST endpoint

            resultText=httpClient.request("", apiUrl);
            return resultText;
        }

        protected void handleFirstPage(String result) {
            super.onPostExecute(result);

            // A null result leaves the current list as it is; only the progress bar is hidden.
            if(result!=null) {

                try {
                    // clear runs before parsing, so a result that is not a JSON array leaves the
                    // list empty; an error partway keeps the posts already added and saved.
                    posts.clear();
                    jsonArray = new JSONArray(result);

                    JSONObject jsonObject,titleObj, contentObj, mediaDetailsObj, imageObj;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        postId=Integer.toString(jsonObject.getInt("id"));
                        date=formatter.formatRelativeTime(jsonObject.getString("date"));
                        status=jsonObject.getString("status");
                        // title and content arrive as nested objects whose "rendered" field holds
                        // HTML; only the title is stripped to plain text, while content keeps its
                        // HTML for the detail screen.
                        titleObj= new JSONObject(jsonObject.getString("title"));
                        title=formatter.stripHtml(titleObj.getString("rendered"));
                        link=jsonObject.getString("link");
                        contentObj= new JSONObject(jsonObject.getString("content"));
                        content=contentObj.getString("rendered");
                        // A post without a featured image has this field read as the string
                        // "null", which leaves imageUrl empty. Otherwise the file path under
                        // media_details is appended to a fixed uploads prefix.
                        if(jsonObject.getString("better_featured_image")==null||jsonObject.getString("better_featured_image").equals(null)||
                                jsonObject.getString("better_featured_image").equals("null")){
                            imageUrl="";
                        }
                        else{
                            imageObj= new JSONObject(jsonObject.getString("better_featured_image"));
                            mediaDetailsObj= new JSONObject(imageObj.getString("media_details"));
                            imageUrl = "http://dailyheadlines.example/wp-content/uploads/"+mediaDetailsObj.getString("file");
                        }

                        // Each post is written to the database before it is listed, so the offline
                        // paths, which read by category, can show it later.
                        postDatabase.insertPost(categoryId, postId, date, status, title, content, imageUrl,link);

                        Post post = new Post(categoryId,postId,title,status,date,content,imageUrl,categoryName);

                        posts.add(post);

                        postAdapter.refreshItems();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Hidden on every outcome, including a null result or a parse error.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches the page at pageOffset and appends it to posts, saving each post to the database.
     * Like RefreshPostsTask, its doInBackground and onPostExecute cast and forward to fetchPage
     * and handleResult.
     */
    private class LoadMorePostsTask extends AsyncTask {
        String resultText="";
        JSONArray jsonArray;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            httpClient = new HttpClientHelper();
        }

        protected String fetchPage(String... urls) {
            // With pageOffset 20, this asks for 10 posts starting at offset 20 in this category.
            String apiUrl = ApiEndpoints.postsUrl+"offset="+pageOffset+"&per_page=10&categories="+categoryId;
            activity=CategoryPosts.this;

            // Offline, no request is made and the empty initial resultText is returned.
            if(activity!=null && isOnline())
                resultText=httpClient.request("", apiUrl);

            return resultText;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);

            activity=CategoryPosts.this;
            // An empty or non-JSON string fails in the JSONArray constructor and is only logged,
            // leaving posts and paging state unchanged.
            if(activity!=null && result!=null) {

                try {
                    jsonArray = new JSONArray(result);

                    // Example: offset 10 returns posts, so the offset becomes 20, then 30. If
                    // offset 30 returns an empty array, the offset goes back to 20 and
                    // hasMorePages turns false, so later delayed runs do nothing until loadPosts
                    // resets both.
                    if (jsonArray.length() == 0) { // if there aren't any more results
                        pageOffset -= 10;
                        hasMorePages  = false;

                        Toast toast = Toast.makeText(CategoryPosts.this, "Loading data completed", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        pageOffset += 10;
                        JSONObject jsonObject,titleObj, contentObj, mediaDetailsObj, imageObj;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            postId=Integer.toString(jsonObject.getInt("id"));
                            date=formatter.formatRelativeTime(jsonObject.getString("date"));
                            status=jsonObject.getString("status");
                            // Unlike the first-page parse, link and the image file name are passed
                            // through stripHtml here.
                            link=formatter.stripHtml(jsonObject.getString("link"));
                            titleObj= new JSONObject(jsonObject.getString("title"));
                            title=formatter.stripHtml(titleObj.getString("rendered"));
                            contentObj= new JSONObject(jsonObject.getString("content"));
                            content=contentObj.getString("rendered");

                            if(jsonObject.getString("better_featured_image")==null||jsonObject.getString("better_featured_image").equals(null)||
                                    jsonObject.getString("better_featured_image").equals("null")){
                                imageUrl="";
                            }
                            else{
                                imageObj= new JSONObject(jsonObject.getString("better_featured_image"));
                                mediaDetailsObj= new JSONObject(imageObj.getString("media_details"));
                                imageUrl = "http://dailyheadlines.example/wp-content/uploads/"+formatter.stripHtml(mediaDetailsObj.getString("file"));
                            }

                            postDatabase.insertPost(categoryId, postId, date, status, title, content, imageUrl, link);

                            Post post = new Post(categoryId,postId,title,status,date,content,imageUrl,categoryName);

                            posts.add(post);
                        }
                        // The adapter is refreshed once after the whole page is appended, not once
                        // per post.
                        postAdapter.refreshItems();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        // adView is only assigned once the params extra parses, so it can still be null here and
        // in onResume.
        if ( adView != null )
        {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if ( adView != null )
        {
            adView.resume();
        }
    }

    /**
     * Counts a network that is still connecting as online; with no active network, or in any other
     * state, it returns false.
     */
    public final boolean isOnline() {
        ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if ( networkInfo != null ) {
            if ( ( networkInfo.getState() != NetworkInfo.State.CONNECTED )
                    && ( networkInfo.getState() != NetworkInfo.State.CONNECTING ) )
            {
                return false;
            }
            else {

                return true;
            }
        }

        return false;

    }

}
