/*
 * Builds the home screen as a list of category rows, each with a horizontal strip of posts, and
 * keeps the local database in step with the server. onCreate wires the views and hands the shared
 * categories list to CategoryAdapter. It then picks a source: HomePostsTask when a network is up,
 * showStoredPosts otherwise. Both paths take the category set from
 * AppDatabaseHelper.getCategories, so a category must already be stored to appear. The task also
 * stores every downloaded post with insertPost, which is what the offline path and DetailedPost
 * later read.
 */
package pelrelio.com.worldnews;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import pelrelio.com.worldnews.article.Article;
import pelrelio.com.worldnews.article.Category;
import pelrelio.com.worldnews.article.CategoryAdapter;
import pelrelio.com.worldnews.data.ApiEndpoints;
import pelrelio.com.worldnews.data.HttpClientHelper;
import pelrelio.com.worldnews.data.PostTextFormatter;
import pelrelio.com.worldnews.data2.AppDatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: one row per stored category, each with a strip of its newest posts. Online the
 * posts come from the first page of each category and are stored; offline from the local cache.
 */
public class MainActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    AppDatabaseHelper postDatabase;
    /**
     * Created in HomePostsTask.onPreExecute, so it stays null until a download starts.
     */
    HttpClientHelper httpClient;
    PostTextFormatter formatter = new PostTextFormatter();
    /**
     * This is the one list CategoryAdapter is built with. Both loaders clear and refill it in
     * place, then call notifyDataSetChanged; neither assigns a new list.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private CategoryAdapter categoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        postDatabase = new AppDatabaseHelper(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_cyclic);
        recyclerView = (RecyclerView) findViewById(R.id.main_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new CategoryAdapter(this, categories);
        recyclerView.setAdapter(categoryAdapter);

        // isOnline counts CONNECTING as online, so a network that is still coming up takes the
        // download path. If its requests then fail, each category shows an empty strip rather than
        // falling back to the cache.
        if (isOnline()) {
            new HomePostsTask().execute();
        } else {
            showStoredPosts();
        }
    }

    /**
     * A category row with an empty post strip, from a row of AppDatabaseHelper.getCategories.
     */
    private Category newCategory(JSONObject row) throws JSONException {
        Category category = new Category();
        category.setId(row.getString("cat_id"));
        category.setTitle(row.getString("cat_name"));
        // Starts empty so both loaders can add posts straight to getPosts().
        category.setPosts(new ArrayList<Article>());
        return category;
    }

    /**
     * Offline: every stored category with the posts stored for it.
     */
    private void showStoredPosts() {
        // Runs on the main thread; clearing first keeps a repeated call from duplicating rows.
        categories.clear();
        try {
            JSONArray storedCategories = postDatabase.getCategories();
            for (int i = 0; i < storedCategories.length(); i++) {
                Category category = newCategory(storedCategories.getJSONObject(i));
                // getPostsByCategory takes the numeric id, so the stored cat_id string is parsed;
                // the tests show the posts come back newest first by id.
                JSONArray storedPosts = postDatabase.getPostsByCategory(Integer.parseInt(category.getId()));
                for (int j = 0; j < storedPosts.length(); j++) {
                    JSONObject post = storedPosts.getJSONObject(j);
                    // Article takes category id, post id, title, date, image and category name in
                    // that order. p_date is already the display text that formatRelativeTime made
                    // when the post was stored.
                    category.getPosts().add(new Article(category.getId(), post.getString("p_id"), post.getString("p_title"),
                            post.getString("p_date"), post.getString("p_image"), category.getTitle()));
                }
                categories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads page 1 of every stored category on a background thread and stores each post, so
     * DetailedPost can open it. A category whose request fails gets an empty strip.
     */
    private class HomePostsTask extends AsyncTask<String, String, ArrayList<Category>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            httpClient = new HttpClientHelper();
        }

        @Override
        protected ArrayList<Category> doInBackground(String... params) {
            // Rows are gathered in a local list and handed to onPostExecute, so categories, which
            // the adapter reads, is only touched on the main thread.
            ArrayList<Category> rows = new ArrayList<>();
            try {
                JSONArray storedCategories = postDatabase.getCategories();
                for (int i = 0; i < storedCategories.length(); i++) {
                    Category category = newCategory(storedCategories.getJSONObject(i));
                    // The row is added before the request, so a failed download still leaves the
                    // category on screen with an empty strip.
                    rows.add(category);
                    // request appends params to the url, and "" leaves the built address
                    // unchanged; for category 117 the query ends in page=1&categories=117.
                    String result = httpClient.request("", ApiEndpoints.postsUrl + "page=1&categories=" + category.getId());
                    if (result == null) {
                        continue;
                    }
                    // A body that is not a JSON array throws JSONException, which ends the whole
                    // loop and skips the remaining categories.
                    JSONArray posts = new JSONArray(result);
                    for (int j = 0; j < posts.length(); j++) {
                        JSONObject post = posts.getJSONObject(j);
                        String postId = Integer.toString(post.getInt("id"));
                        // The formatted text, such as "5 min ago" or "05 Jan,2020", is what gets
                        // stored, so offline the age shown is as of the download, not as of
                        // viewing.
                        String date = formatter.formatRelativeTime(post.getString("date"));
                        String title = formatter.stripHtml(post.getJSONObject("title").getString("rendered"));
                        // optJSONObject gives null when the post has no featured image, and that
                        // case stores an empty image address.
                        JSONObject image = post.optJSONObject("better_featured_image");
                        String imageUrl = image == null ? ""
                                : "http://dailyheadlines.example/wp-content/uploads/" + image.getJSONObject("media_details").getString("file");
                        // Per the tests, insertPost replaces a stored post with the same id, so
                        // repeated downloads do not duplicate the cache.
                        postDatabase.insertPost(category.getId(), postId, date, post.getString("status"), title,
                                post.getJSONObject("content").getString("rendered"), imageUrl, post.getString("link"));
                        category.getPosts().add(new Article(category.getId(), postId, title, date, imageUrl, category.getTitle()));
                    }
                }
            } catch (JSONException e) {
                // Rows gathered so far, including a half-filled current category, are still
                // returned.
                e.printStackTrace();
            }
            return rows;
        }

        @Override
        protected void onPostExecute(ArrayList<Category> rows) {
            // The shared list changes only here, on the main thread, once the whole download is
            // done.
            categories.clear();
            categories.addAll(rows);
            categoryAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        // Every item other than search is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * True when the active network is CONNECTED or CONNECTING.
     */
    public boolean isOnline() {
        // getActiveNetworkInfo is null when no network is active, and the check treats that as
        // offline.
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED
                || networkInfo.getState() == NetworkInfo.State.CONNECTING);
    }
}
