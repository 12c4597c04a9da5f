/*
 * Lists search results as post cards. It reuses the posts_list layout and the same post and
 * loading row types as the post feed, with a null entry standing for a loading row. Cards hide the
 * category label and show the date unchanged. A tap sends the whole post, with content, image and
 * link, to SearchedArticle as a JSON string. The constructor hooks a scroll listener onto the
 * RecyclerView that uses the same five-row threshold and loading flag as the feed.
 */
package pelrelio.com.worldnews.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import pelrelio.com.worldnews.R;
import pelrelio.com.worldnews.SearchedArticle;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows from the end at which a load is due.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Blocks further load requests once one has been triggered.
     */
    private boolean loading;
    private OnLoadMoreListener listener;
    private Context context;
    private List<Post> articles;

    private final int VIEW_TYPE_POST = 0, VIEW_TYPE_LOADING = 1;

    public SearchAdapter(RecyclerView recyclerView, Context context, List<Post> articles) {

        this.context =context;
        this.articles = articles;

        // Needs a LinearLayoutManager already set on the RecyclerView; it is fetched and cast
        // once, at construction.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 12 results with row 7 last visible gives 12 <= 7 + 5, so the load
                // branch runs.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // request the next page once the end of the list comes within the threshold
                if (!loading
                        && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return  articles== null ? 0 : articles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostViewHolder) {
            final Post post =articles.get(position);
            PostViewHolder postViewHolder= (PostViewHolder) holder;
            postViewHolder.titleView.setText(post.getTitle());
            postViewHolder.dateView.setText(post.getDate());
            // INVISIBLE rather than GONE keeps the label's space, so search cards keep the same
            // layout as feed cards.
            postViewHolder.categoryView.setVisibility(View.INVISIBLE);
            // Same Glide setup as the feed: disk caching, a 120 by 90 center-cropped image, and
            // no_image while loading.
            Glide.with(this.context).load(post.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).override(120,90).centerCrop().placeholder(R.drawable.no_image)
                    .into(postViewHolder.imageView);
            // Rebinding replaces the listener, so a tap always uses the post bound last.
            postViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent  = new Intent(SearchAdapter.this.context, SearchedArticle.class);
                    // SearchedArticle receives a one-element JSON array string under params; key
                    // cate carries the category id, alongside title, date, content, image and
                    // link.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("title", post.getTitle());
                        jsonObject.put("date", post.getDate());
                        jsonObject.put("content", post.getContent());
                        jsonObject.put("image", post.getImageUrl());
                        jsonObject.put("cate", post.getCategoryId());
                        jsonObject.put("link", post.getLink());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        // A failed put is only printed; the activity still starts with whatever
                        // the array holds.
                        e.printStackTrace();
                    }
                    intent.putExtra("params", jsonArray.toString());
                    context.startActivity(intent);
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    // a null entry stands for the loading row at the end of the list
    @Override
    public int getItemViewType(int index) {
        return articles.get(index) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_POST) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.posts_list, parent, false);
            holder = new PostViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            holder = new LoadingViewHolder(view);
        }

        return holder;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    private class PostViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView, dateView, categoryView;
        public ImageView imageView;
        public CardView cardView;

        public PostViewHolder(View itemView) {
            super(itemView);
            // Fonts are created from assets for each new result holder.
            Typeface creditsFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/cr.ttf");
            Typeface contentFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/cm.ttf");
            titleView = (TextView) itemView.findViewById(R.id.post_name_id);
            dateView  = (TextView) itemView.findViewById(R.id.post_date_id);
            categoryView = (TextView) itemView.findViewById(R.id.post_cat_name);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            titleView.setTypeface(contentFont);
            dateView.setTypeface(creditsFont);
            categoryView.setTypeface(contentFont);
            imageView = (ImageView) itemView.findViewById(R.id.post_image);
        }
    }

}
