/*
 * Fills the horizontal article strip inside a category row, with one adapter built per bind by
 * CategoryAdapter. Each thumbnail shows the title and date and loads its image with Glide at 200
 * by 90 pixels. A tap on the card layout opens DetailedPost with the article's title, id and
 * category. onCreateViewHolder goes through createHolder, and onBindViewHolder through bindThumb
 * after casting the holder back. The adapter keeps the caller's list and never changes it.
 */
package pelrelio.com.worldnews.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pelrelio.com.worldnews.DetailedPost;
import pelrelio.com.worldnews.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThumbAdapter extends RecyclerView.Adapter {

    /**
     * A null list shows no thumbnails, because getItemCount turns it into zero.
     */
    private ArrayList<Article> articles;
    private Context context;

    public ThumbAdapter(Context ctx, ArrayList<Article> articles) {
        this.articles = articles;
        this.context = ctx;
    }

    public class ThumbViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected ImageView imageView;
        protected TextView dateView;
        protected LinearLayout cardLayout;

        public ThumbViewHolder(View v) {
            super(v);
            // Both fonts are created from assets every time a holder is built.
            Typeface dateFont = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/cr.ttf");
            Typeface titleFont = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/cm.ttf");

            this.titleView = (TextView) v.findViewById(R.id.hm_pst_title);
            titleView.setTypeface(titleFont);
            this.imageView = (ImageView) v.findViewById(R.id.hm_pst_thumbnail);
            this.dateView = (TextView) v.findViewById(R.id.hm_pst_date);
            this.cardLayout = (LinearLayout) v.findViewById(R.id.home_shrt_card);
            dateView.setTypeface(dateFont);

        }

    }

    @Override
    public int getItemCount() {
        return this.articles != null ? this.articles.size():0;
    }

    public ThumbViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumb_views, parent, false);
        ThumbViewHolder holder = new ThumbViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so it is a ThumbViewHolder.
        bindThumb((ThumbViewHolder) holder, position);
    }

    public void bindThumb(ThumbViewHolder view, int position) {
        // Final so the click listener below can read it after bindThumb returns.
        final Article article = this.articles.get(position);
        view.titleView.setText(article.getTitle());
        view.dateView.setText(article.getDate());

        // Replaced on every bind, so a recycled card opens the article it now shows.
        view.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(ThumbAdapter.this.context, DetailedPost.class);
                // Uses the same four keys as feed cards (name, id, cat_id, cat_name), so
                // DetailedPost gets one payload shape from both places.
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", article.getTitle());
                    jsonObject.put("id", article.getId());
                    jsonObject.put("cat_id", article.getCategoryId());
                    jsonObject.put("cat_name", article.getCategoryName());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("params", jsonArray.toString());
                context.startActivity(intent);
            }
        });

        // Strip thumbnails are wider than feed images, at 200 by 90 pixels, center-cropped, with
        // no_image shown until the load ends.
        Glide.with(context)
                .load(article.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(200,90)
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .into(view.imageView);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Shows the current contents of the articles list.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }
}
