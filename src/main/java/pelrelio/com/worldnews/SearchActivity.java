/*
 * Lets the user search posts from a toolbar search view and lists the matches. Each submitted
 * query starts a SearchTask when the device reports a connected network, as does each text change
 * that leaves more than one character; otherwise a toast is shown. The task fetches the raw
 * response in the background. Back on the UI thread it clears the shared articles list, rebuilds
 * one Post per JSON array element and refreshes the SearchAdapter built on that same list. Closing
 * the search view or pressing the up arrow starts MainActivity and finishes this screen.
 */
package pelrelio.com.worldnews;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import pelrelio.com.worldnews.article.Post;
import pelrelio.com.worldnews.article.SearchAdapter;
import pelrelio.com.worldnews.data.ApiEndpoints;
import pelrelio.com.worldnews.data.HttpClientHelper;
import pelrelio.com.worldnews.data.PostTextFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    Toolbar toolbar;

    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Handed to SearchAdapter in onCreate. parseResults then clears and refills this same instance
     * and calls notifyDataSetChanged, instead of giving the list a new adapter.
     */
    private List<Post> articles = new ArrayList<>();
    private SearchAdapter articleAdapter;

    /**
     * Replaced by a new instance in each SearchTask's onPreExecute, so the field holds the client
     * of the most recently started task.
     */
    HttpClientHelper networkClient;
    JSONArray results;
    /**
     * Scratch values overwritten for every JSON element in parseResults before they are passed to
     * the Post constructor. Afterwards they hold the last parsed post.
     */
    String type = "";
    String id = "";
    String title = "";
    String status = "";
    String date = "";
    String content = "";
    String image = "";
    String link = "";
    PostTextFormatter formatter = new PostTextFormatter();


    /**
     * Returns true only when the active network's state is CONNECTED. A null active network,
     * CONNECTING, DISCONNECTED and any other state all reach false, so a connection still being
     * set up counts as offline here, unlike the splash screen's check.
     */
    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if( networkInfo != null )
        {
            if( networkInfo.getState() == NetworkInfo.State.CONNECTED )
            {
                return true;
            }
            if( networkInfo.getState() == NetworkInfo.State.DISCONNECTED )
            {
                return false;
            }

            if( networkInfo.getState() == NetworkInfo.State.CONNECTING)
            {
                return false;
            }
        }
        return false;
    }


    /**
     * Sets the toolbar as the action bar with an up arrow and an empty title, and prepares the
     * empty result list. No request runs until the search view in the menu fires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        // The up arrow starts MainActivity anew and finishes this activity, rather than relying on
        // the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SearchActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.search_recy);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_cyclic);

        // Tells RecyclerView that adapter changes do not change the list view's own size, so those
        // updates can skip a full layout of the parent.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        articleAdapter = new SearchAdapter(recyclerView, this, articles);
        recyclerView.setAdapter(articleAdapter);


    }

    /**
     * Inflates the search menu and sets up its action view. The box opens expanded, is bound to
     * this activity's searchable configuration, and returns to MainActivity when closed.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.search_menu,menu);
        final SearchManager searchManager = (SearchManager)getSystemService(SEARCH_SERVICE);

        final SearchView searchView = (SearchView)menu.findItem( R.id.search_btn).getActionView();

        searchView.setFocusable(true);
        // Shows the search box expanded straight away, instead of only its icon.
        searchView.setIconified(false);
        if(searchView != null)
        {
            searchView.setSearchableInfo( searchManager.getSearchableInfo(getComponentName()) );

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    Intent i = new Intent(SearchActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                    // Returning false lets the SearchView also run its default close handling
                    // after MainActivity has been started.
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Connectivity is checked before every request. When offline, a submit only
                    // shows a toast.
                    if (isOnline()) {
                        SearchTask getResultsTask = new SearchTask();
                        getResultsTask.execute(query);
                    }
                    else
                    {
                        Toast.makeText(SearchActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                    // Returning false lets the SearchView also perform its default submit action.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    //query live search results
                    if(newText.length()>1) {
                        // Live search: every change that leaves two or more characters starts
                        // another request. For example, typing "war" fires tasks for "wa" and then
                        // "war". One character or empty text sends nothing.
                        if (isOnline()) {
                            SearchTask getResultsTask = new SearchTask();
                            getResultsTask.execute(newText);
                        }
                        else
                        {
                            Toast.makeText(SearchActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                    else if(newText.length() == 0) {
                    }
                    return false;
                }
            });
        }
        return true;
    }

    /*
    * Search Operation Async Task
    * Requests posts matching the query from the search endpoint and shows them in the list
    */
    private class SearchTask extends AsyncTask<String,String,String> {
        /**
         * Holds the response fetched by this task instance.
         */
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stores a new client in the activity field before the background fetch uses it. The
            // progress bar stays visible until parseResults ends.
            networkClient = new HttpClientHelper();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the background thread through doInBackground. Only the first argument is used as
         * the query text.
         */
        protected String fetchResults(String... urls) {

            String urlString;// URL to call
            String search = urls[0];

            // The query text is URL-encoded and appended to searchUrl.
            urlString = ApiEndpoints.searchUrl+Uri.encode(search);
            // The request takes an empty first argument, and the body it returns is handed
            // unchanged to onPostExecute.
            result=networkClient.request("", urlString);

            return result;

        }

        /**
         * Runs on the UI thread through onPostExecute. A null result skips parsing but still hides
         * the progress bar. Otherwise the list is cleared first, so each search replaces earlier
         * results instead of appending to them.
         */
        protected void parseResults(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    // Clearing and notifying before parsing means a response that is not a JSON
                    // array leaves the list empty, because the JSONException is caught below.
                    articles.clear();
                    articleAdapter.notifyDataSetChanged();
                    results = new JSONArray(result);

                    for (int i = 0; i < results.length(); i++) {
                        JSONObject jsonObject = results.getJSONObject(i);
                        // The numeric id is stored as its decimal string, for example 42 becomes
                        // "42".
                        id = Integer.toString(jsonObject.getInt("id"));
                        date = formatter.formatRelativeTime(jsonObject.getString("date"));
                        status = jsonObject.getString("status");
                        // title and content are nested objects whose "rendered" field holds the
                        // text. HTML is stripped from the title and link but kept in the content.
                        JSONObject titleObject = new JSONObject(jsonObject.getString("title"));

                        title = formatter.stripHtml(titleObject.getString("rendered"));
                        link =  formatter.stripHtml(jsonObject.getString("link"));
                        JSONObject contObject = new JSONObject(jsonObject.getString("content"));
                        content = contObject.getString("rendered");

                        // The image path is built only when better_featured_image holds an object.
                        // A JSON null comes back from getString as the text "null", which the last
                        // test catches, and gives an empty image string. A missing key throws
                        // JSONException and ends the loop, keeping the posts already added.
                        if (jsonObject.getString("better_featured_image")!= null && !jsonObject.getString("better_featured_image").equals(null) && !jsonObject.getString("better_featured_image").equals("null")) {
                            JSONObject better_featured_imageObject = new JSONObject(jsonObject.getString("better_featured_image"));
                            JSONObject media_detailsObject = new JSONObject(better_featured_imageObject.getString("media_details"));
                            // The stripped file path from media_details is appended to a fixed
                            // uploads prefix to form the image URL.
                            image = "http://portal.example/wp-content/uploads/" + formatter.stripHtml(media_detailsObject.getString("file"));
                        }else {
                            image = "";
                        }
                        type = "Article";
                        // Every search result is typed "Article" and labelled "Search". The parsed
                        // status is not passed to the Post.
                        Post post = new Post(type, id, title,link,date,content,image,"Search");
                        articles.add(post);
                        // Notifying after each item lets earlier posts show even when a later
                        // element fails to parse.
                        articleAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchResults(params);
        }

        @Override
        protected void onPostExecute(String result) {
            parseResults(result);
        }
    }

}
