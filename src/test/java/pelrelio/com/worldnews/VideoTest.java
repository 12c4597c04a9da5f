package pelrelio.com.worldnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import pelrelio.com.worldnews.article.Video;
import pelrelio.com.worldnews.article.VideoAdapter;

public class VideoTest extends AppTest {

    static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsVideosAndPlaysTheOneTapped() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new VideoAdapter(host, Arrays.asList(
                new Video("Cup final", "7", "2 min ago", "http://content-host.example/1007/", "", "Sports"),
                new Video("Spring show", "8", "1 hrs ago", "http://content-host.example/1008/", "", "Fashion"))));
        host.setContentView(list);
        laidOut(list);
        assertEquals("Cup final", text(list.findViewHolderForAdapterPosition(0), R.id.post_name_id));
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("1 hrs ago | ", text(second, R.id.post_date_id));
        assertEquals("Fashion", text(second, R.id.post_cat_name));

        second.itemView.performClick();
        Intent play = nextStarted(host);
        assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
        PlayVideo screen = Robolectric.buildActivity(PlayVideo.class, play).setup().get();
        assertEquals("Spring show", screen.nameView.getText().toString());
        assertEquals("1 hrs ago", screen.timeView.getText().toString());
        assertEquals("http://content-host.example/1008/", shadowOf(screen.videoView).getLastLoadedUrl());
    }
}
