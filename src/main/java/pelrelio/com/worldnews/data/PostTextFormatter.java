/*
 * Turns post fields into display text: markup becomes plain text, and a post timestamp becomes a
 * short age label or a calendar date. The class holds no state.
 */
package pelrelio.com.worldnews.data;

import android.os.Build;
import android.text.Html;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PostTextFormatter {


    public PostTextFormatter() {
    }

    /**
     * Uses the flag-taking overload on API 24 and up and the one-argument form below it; both drop
     * tags and decode entities.
     */
    public String stripHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }

    /**
     * Returns an empty string when parsing fails, since both exceptions are caught and logged.
     * Example: 90 minutes ago gives minutes 90 and hours 1, so the result is "1 hrs ago".
     */
    public String formatRelativeTime(String date) {
        String formatted = "";
        try {
            // The pattern has no zone, so the text is read in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date past = format.parse(date);
            Date now = new Date();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - past.getTime());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());
            long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - past.getTime());
            long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - past.getTime());
            if (seconds < 60) {
                formatted = seconds + " sec ago";

            } else if (minutes < 60) {
                formatted = minutes + " min ago";
            } else if (hours < 24) {
                formatted = hours + " hrs ago";
            } else if (days < 1) {
                formatted = days + " day ago";
            } else {
                //Getting Date
                DateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date dt;
                try {
                    dt = input.parse(date);

                    // Ages of 24 hours or more show the day, short month name and year instead of
                    // an age.
                    SimpleDateFormat output = new SimpleDateFormat("dd MMM,yyyy");
                    formatted = output.format(dt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return formatted;
    }
}
