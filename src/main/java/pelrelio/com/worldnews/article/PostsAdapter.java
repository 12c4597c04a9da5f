/*
 * Shows a paged list of posts and asks for more when the user nears the end. The constructor
 * attaches a scroll listener to the given RecyclerView. Once the last visible row is within five
 * rows of the end, it calls the registered OnLoadMoreListener and sets a loading flag that blocks
 * further calls until resetLoading clears it. A null entry in the list marks a loading row, so
 * getItemViewType, onCreateViewHolder and onBindViewHolder choose between a post card and a
 * spinner. The adapter never changes the list itself; whoever holds the list adds or removes
 * entries, then calls refreshItems and resetLoading.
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

import pelrelio.com.worldnews.DetailedPost;
import pelrelio.com.worldnews.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a load is requested until resetLoading runs; while set, scrolling
     * requests nothing more.
     */
    private boolean loading;
    private OnLoadMoreListener listener;
    private Context context;
    private List<Post> posts;

    private final int VIEW_TYPE_POST = 0, VIEW_TYPE_LOADING = 1;

    public PostsAdapter(RecyclerView recyclerView, Context context, List<Post> posts) {

        this.context =context;
        this.posts = posts;

        // Read once here, so a LinearLayoutManager must already be set on the RecyclerView before
        // this adapter is built, or the cast fails.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 items and row 15 last visible, 20 <= 15 + 5 holds and a load is
                // requested; with row 14 last visible it does not.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // request the next page once the end of the list comes within the threshold
                if (!loading
                        && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    // Set even when no listener is registered, so a trigger before
                    // setOnLoadMoreListener still blocks requests until resetLoading.
                    loading = true;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return  posts== null ? 0 : posts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Post rows get text, image and a click handler; loading rows only start an indeterminate
        // spinner.
        if (holder instanceof PostViewHolder) {
            final Post post =posts.get(position);
            PostViewHolder postViewHolder= (PostViewHolder) holder;
            postViewHolder.titleView.setText(post.getTitle());
            postViewHolder.dateView.setText(post.getDate()+ " |");
            postViewHolder.categoryView.setText(post.getCategoryName());
            // Glide caches on disk, scales to 120 by 90 pixels with center cropping, and shows
            // no_image until the picture arrives.
            Glide.with(this.context).load(post.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).override(120,90).centerCrop().placeholder(R.drawable.no_image)
                    .into(postViewHolder.imageView);
            // Replaced on every bind, so a recycled card opens the post it currently shows.
            postViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent  = new Intent(PostsAdapter.this.context, DetailedPost.class);
                    // DetailedPost receives a one-element JSON array string under params, with
                    // keys name, id, cat_id and cat_name.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", post.getTitle());
                        jsonObject.put("id", post.getId());
                        jsonObject.put("cat_id", post.getCategoryId());
                        jsonObject.put("cat_name", post.getCategoryName());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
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

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        listener = onLoadMoreListener;
    }

    // a null entry stands for the loading row at the end of the list
    @Override
    public int getItemViewType(int index) {
        return posts.get(index) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
            // Both fonts are created from assets for each new post holder: one for the title and
            // category, the other for the date.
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

    /**
     * Must follow each handled page, or scrolling will never call onLoadMore again.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * Shows the current contents of the posts list.
     */
    public void refreshItems() {
        // Rebinds every row, including a loading entry added or removed since the last refresh.
        notifyDataSetChanged();
    }
}
