/*
 * Pins PostTextFormatter's two conversions: HTML to plain text, and a post timestamp to a short
 * age or a date. Unparsable or null input gives an empty result.
 */
package pelrelio.com.worldnews;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelrelio.com.worldnews.data.PostTextFormatter;

@RunWith(RobolectricTestRunner.class)
public class PostTextFormatterTest {

    PostTextFormatter formatter = new PostTextFormatter();

    static String ago(long seconds) {
        // Uses the same local-time pattern as the post dates, so the formatter sees a moment that
        // many seconds ago.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void stripHtmlLeavesPlainText() {
        // Tags are dropped and &amp; is decoded; trim removes whitespace the paragraph leaves
        // behind.
        assertEquals("Rates & markets", formatter.stripHtml("<p>Rates &amp; <b>markets</b></p>").trim());
    }

    @Test
    public void formatRelativeTimePicksTheFirstUnitThatFits() {
        assertEquals("30 sec ago", formatter.formatRelativeTime(ago(30)));
        // Counts are truncated: 310 seconds shows as 5 min, and 3700 seconds as 1 hrs.
        assertEquals("5 min ago", formatter.formatRelativeTime(ago(5 * 60 + 10)));
        assertEquals("1 hrs ago", formatter.formatRelativeTime(ago(3700)));
        // Timestamps old enough fall back to day, month and year.
        assertEquals("05 Jan,2020", formatter.formatRelativeTime("2020-01-05T10:30:00"));
    }

    @Test
    public void formatRelativeTimeGivesNothingForBadInput() {
        assertEquals("", formatter.formatRelativeTime("5 January"));
        assertEquals("", formatter.formatRelativeTime(null));
    }
}
