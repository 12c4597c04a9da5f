/*
 * Fills a RecyclerView with one row per category: its title, a horizontal strip of its articles,
 * and a button that opens the whole category. onCreateViewHolder delegates to createHolder, which
 * inflates list_item and wraps it in a CategoryViewHolder that finds its views and applies an
 * asset font. onBindViewHolder casts the holder back and passes it to bindCategory. That method
 * builds a fresh ThumbAdapter over the category's posts and wires the button to start
 * CategoryPosts with the category name and id.
 */
package pelrelio.com.worldnews.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pelrelio.com.worldnews.CategoryPosts;
import pelrelio.com.worldnews.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Read on every count and bind; a null list gives zero rows rather than failing.
     */
    private ArrayList<Category> categories;
    private Context context;

    public CategoryAdapter(Context ctx, ArrayList<Category> categories) {
        this.categories = categories;
        this.context = ctx;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected RecyclerView postsView;
        protected Button moreButton;

        public CategoryViewHolder(View v) {
            super(v);
            // The font is created from assets each time a row holder is built, not shared between
            // holders.
            Typeface categoryFont = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/cm.ttf");
            this.titleView = (TextView) v.findViewById(R.id.itemTitle);
            this.postsView = (RecyclerView) v.findViewById(R.id.recycler_view_list);
            this.moreButton = (Button) v.findViewById(R.id.btnMore);
            titleView.setTypeface(categoryFont);
            moreButton.setTypeface(categoryFont);
        }
    }

    @Override
    public int getItemCount() {
        return this.categories != null ? this.categories.size():0;
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast to CategoryViewHolder holds.
        bindCategory((CategoryViewHolder) holder, position);
    }

    public void bindCategory(CategoryViewHolder view, int position) {

        String categoryTitle = this.categories.get(position).getTitle();
        final String categoryId = this.categories.get(position).getId();
        ArrayList<Article> thumbPosts = this.categories.get(position).getPosts();

        view.titleView.setText(categoryTitle);
        // A new adapter and layout manager are set on each bind, so a recycled row drops the strip
        // of the category it showed before.
        ThumbAdapter adapter = new ThumbAdapter(context, thumbPosts);
        view.postsView.setHasFixedSize(true);
        view.postsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        view.postsView.setAdapter(adapter);
        view.postsView.setNestedScrollingEnabled(false);
        view.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent(CategoryAdapter.this.context, CategoryPosts.class);
                // The extra is a one-element JSON array string under the key params, for example
                // [{"name":"Sports","id":"7"}] for a category titled Sports with id 7.
                JSONArray jsonArray = new JSONArray();
                JSONObject objIns = new JSONObject();
                try {
                    objIns.put("name", categoryTitle);
                    objIns.put("id", categoryId);
                    jsonArray.put(objIns);
                } catch (JSONException e) {
                    // A failed put is only printed; the intent is still sent, with an empty array
                    // if the failure came before the object was added.
                    e.printStackTrace();
                }
                intent.putExtra("params", jsonArray.toString());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
