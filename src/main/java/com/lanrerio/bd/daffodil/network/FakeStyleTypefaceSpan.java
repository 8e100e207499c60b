/*
 * Applies one fixed Typeface to a span's text for both measuring and drawing, so layout width
 * matches the drawn glyphs. It also imitates any bold or italic style the paint already carried
 * that the new typeface lacks, by turning on fake bold and skewing the text.
 */
package com.lanrerio.bd.daffodil.network;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class FakeStyleTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public FakeStyleTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint span, Typeface typeface) {
        Typeface old = span.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // These are the style bits the old paint had that the new typeface lacks. For example, an
        // old BOLD_ITALIC (3) with a new ITALIC (2) gives 3 & ~2 = 1, so only fake bold is
        // applied.
        int fakeStyle = oldStyle & ~typeface.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0) {
            span.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            span.setTextSkewX(-0.25f);
        }
        span.setTypeface(typeface);
    }

}
