/*
 * Checks how CustomTypefaceSpan sets up a paint. In both draw and measure state it installs its
 * own typeface. When drawing, it also fakes the bold and italic that the paint's previous typeface
 * asked for but the new one lacks.
 */
package pelrelio.com.worldnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelrelio.com.worldnews.data2.CustomTypefaceSpan;

@RunWith(RobolectricTestRunner.class)
public class CustomTypefaceSpanTest {

    /** Robolectric's paint keeps no fake-bold flag, so this one records it. */
    static class Paint extends TextPaint {
        boolean fakeBold;

        @Override
        public void setFakeBoldText(boolean fakeBold) {
            this.fakeBold = fakeBold;
        }
    }

    @Test
    public void fakesTheBoldAndItalicThatThePlainTypefaceLacks() {
        Typeface plain = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        CustomTypefaceSpan span = new CustomTypefaceSpan("", plain);
        Paint drawn = new Paint();
        drawn.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        // The paint asked for bold italic and the plain face has neither, so drawing turns on fake
        // bold and skews the text by -0.25.
        span.updateDrawState(drawn);
        assertSame(plain, drawn.getTypeface());
        assertTrue(drawn.fakeBold);
        assertEquals(-0.25f, drawn.getTextSkewX(), 0f);

        Paint measured = new Paint();
        // A fresh paint asks for no style, so measuring only swaps in the typeface.
        span.updateMeasureState(measured);
        assertSame(plain, measured.getTypeface());
        assertFalse(measured.fakeBold);
        assertEquals(0f, measured.getTextSkewX(), 0f);
    }

    @Test
    public void fakesNothingTheTypefaceAlreadyHas() {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
        // The span's face is already bold italic, so no fake style is added.
        new CustomTypefaceSpan("", Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC)).updateDrawState(paint);
        assertFalse(paint.fakeBold);
        assertEquals(0f, paint.getTextSkewX(), 0f);
    }
}
