/*
 * Shows video entries as cards with title, time, category name and image, and starts PlayVideo
 * with the tapped video's details. onCreateViewHolder goes through createHolder, which inflates
 * video_posts into a VideoViewHolder. onBindViewHolder casts back and calls bindVideo. The list is
 * kept as given and read on each count and bind. There are no loading rows and no paging, and the
 * list must not be null because getItemCount calls size on it directly.
 */
package pelrelio.com.worldnews.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pelrelio.com.worldnews.PlayVideo;
import pelrelio.com.worldnews.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Must be non-null: getItemCount reads its size without a check.
     */
    private List<Video> videos;

    public VideoAdapter(Context c,  List<Video> vds) {
        this.context = c;
        this.videos = vds;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, dateView, categoryView;
        public ImageView imageView;
        public CardView cardView;

        public VideoViewHolder(View v) {
            super(v);
            // Fonts are created from assets for each new video holder, with the title font also
            // used for the category.
            Typeface dateFont = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/cr.ttf");
            Typeface titleFont = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/cm.ttf");

            this.titleView = (TextView) v.findViewById(R.id.post_name_id);
            this.dateView  = (TextView) v.findViewById(R.id.post_date_id);
            categoryView = (TextView) v.findViewById(R.id.post_cat_name);
            cardView = (CardView) v.findViewById(R.id.card_view);
            titleView.setTypeface(titleFont);
            dateView.setTypeface(dateFont);
            categoryView.setTypeface(titleFont);
            imageView = (ImageView) v.findViewById(R.id.post_image);
        }
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    /**
     * Only one view type exists.
     */
    public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_posts, parent, false);
        VideoViewHolder holder = new VideoViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is made by createHolder, so the cast to VideoViewHolder holds.
        bindVideo((VideoViewHolder) holder, position);
    }

    public void bindVideo(VideoViewHolder vh, int position) {
        // Final so the click listener can use it after bindVideo returns.
        final Video video = videos.get(position);
        vh.titleView.setText(video.getName());
        vh.dateView.setText(video.getTime() + " | ");
        vh.categoryView.setText(video.getCategoryName());
        // Same Glide settings as post cards: 120 by 90 pixels, center-cropped, disk-cached, with
        // the no_image placeholder.
        Glide.with(context).load(video.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).override(120,90).centerCrop().placeholder(R.drawable.no_image)
                .into(vh.imageView);
        // Each bind installs a fresh listener for the current video, so recycled cards never open
        // a stale one.
        vh.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(VideoAdapter.this.context, PlayVideo.class);
                // PlayVideo receives a one-element JSON array string under params, with keys name,
                // id, time and post_link.
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", video.getName());
                    jsonObject.put("id", video.getId());
                    jsonObject.put("time", video.getTime());
                    jsonObject.put("post_link", video.getPostLink());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    // A failed put is only printed; the activity still starts.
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
