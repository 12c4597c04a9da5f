/*
 * Startup screen that, when online, deletes everything in the app's data folder except lib. It
 * then stores a fixed category list in the local database and opens MainActivity after a
 * one-second delay. When offline, it moves on only if the database already holds categories.
 * Otherwise it shows a retry button that calls loadCategories again.
 */
package pelrelio.com.worldnews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import pelrelio.com.worldnews.data.HttpClientHelper;
import pelrelio.com.worldnews.data.PostTextFormatter;
import pelrelio.com.worldnews.data2.AppDatabaseHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    ProgressBar progressBar;
    HttpClientHelper networkClient;
    AppDatabaseHelper categoryDb;
    Button retryButton;
    PostTextFormatter formatter = new PostTextFormatter();

    /**
     * Deletes depth-first, removing each child before its parent directory. The first failure
     * stops the walk and returns false, leaving later siblings in place. A plain file skips the
     * loop and is deleted directly.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Produces the category JSON on a background thread and writes it to categoryDb on the UI
     * thread in onPostExecute.
     */
    private class CategoryTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible until the delayed runnable in openMain hides it.
            progressBar.setVisibility(View.VISIBLE);
            networkClient = new HttpClientHelper();
        }

        /**
         * Ignores its arguments and returns a constant JSON array of six categories, each with
         * string-valued cat_id, cat_name and cat_count.
         */
        protected String loadCategoriesJson(String... urls) {

            // Fixed list of categories
            String categoriesJson ="[{\"cat_id\":\"117\",\"cat_name\":\"Headlines\",\"cat_count\":\"10\"}," +
                    "{\"cat_id\":\"22\",\"cat_name\":\"Sports\",\"cat_count\":\"8\"},{\"cat_id\":\"6\",\"cat_name\":\"Fashion\",\"cat_count\":\"7\"}," +
                    "{\"cat_id\":\"23\",\"cat_name\":\"Entertainment\",\"cat_count\":\"6\"},{\"cat_id\":\"126\",\"cat_name\":\"Politics\",\"cat_count\":\"5\"}," +
                    "{\"cat_id\":\"127\",\"cat_name\":\"Technology\",\"cat_count\":\"4\"} ]";
            return categoriesJson;
        }

        /**
         * Inserts one row per array element, passing empty strings for the last three columns.
         * MainActivity opens only when the whole array parses. On a JSONException the splash stays
         * on screen with the progress bar showing.
         */
        protected void parseCategories(String result) {
            super.onPostExecute(result);
            try {
                // HTML is stripped from the whole string before it is parsed.
                String resultString = formatter.stripHtml(result);
                JSONArray jsonarray = new JSONArray(resultString);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobj = jsonarray.getJSONObject(i);
                    // Add category

                    Log.d("Splash", jsonobj.getInt("cat_id")+"");

                    categoryDb.insertCategory(jsonobj.getString("cat_id"), jsonobj.getString("cat_name"),
                            jsonobj.getString("cat_count"),"", "","");


                }
                openMain();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return loadCategoriesJson(params);
        }

        @Override
        protected void onPostExecute(String result) {

            parseCategories(result);
        }
    }
    /**
     * When online, the task always runs, even if categories are already stored. When offline, the
     * app proceeds if at least one category row exists; otherwise it shows the retry button and a
     * long toast.
     */
    private void loadCategories() {
        if(isOnline())
        {
            //Load the category list
            CategoryTask categoryTask = new CategoryTask();
            categoryTask.execute();
        }
        else
        {
            //If empty show retry button with a message to check network connectivity
            if(categoryDb.getCategoryCount()<1) {
                retryButton.setVisibility(View.VISIBLE);
                Toast.makeText(SplashScreen.this, "Make sure device is connected to Internet!", Toast.LENGTH_LONG).show();
            } else {
                openMain();
            }
        }
    }

    /**
     * Waits 1000 ms on a Handler created on the calling UI thread, then hides the progress bar,
     * starts MainActivity and finishes the splash so that back does not return here.
     */
    private void openMain() {
        //Navigate to Main activity
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);

    }

    /**
     * Unlike the search screen's check, CONNECTING counts as online here. The splash therefore
     * clears data and runs the task while a connection is still being set up. A null network and
     * other states give false.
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
            if( networkInfo.getState() == NetworkInfo.State.CONNECTING )
            {
                return true;
            }
            if( networkInfo.getState() == NetworkInfo.State.DISCONNECTED )
            {
                return false;
            }
        }
        return false;
    }
    /**
     * Treats the parent of the cache directory as the app data folder. Deletes each entry in it
     * except the one named lib, the cache folder itself included, and ignores any failure reported
     * by deleteRecursive.
     */
    public void clearCache() {
        File cache = getCacheDir();
        //The app's data folder is one level up from the cache folder
        File appDir = new File(cache.getParent());
        //Delete everything in the app's data folder except lib
        if(appDir.exists()){
            String[] children = appDir.list();
            for(String s : children){
                if(!s.equals("lib")){
                    deleteRecursive(new File(appDir, s));
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        //Load custom typeface for the retry button
        Typeface buttonFont = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/cm.ttf");
        //Initialize categoryDb
        categoryDb = new AppDatabaseHelper( this);

        retryButton = (Button) findViewById(R.id.try_again_btn);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_cyclic1);
        // Retry hides itself and checks connectivity again through loadCategories.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryButton.setVisibility(View.INVISIBLE);
                loadCategories();
            }
        });
        retryButton.setTypeface(buttonFont);
        // Clearing runs only when online and before loadCategories, so an offline launch keeps the
        // existing data and can reuse the stored categories.
        if(isOnline())
        {
            clearCache();
        }
        loadCategories();
    }
}
