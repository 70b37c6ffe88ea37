/*
 * Imitates letter spacing by rebuilding the view's current text with a no-break space after every
 * letter but the last, each space stretched or shrunk by a ScaleXSpan; the button subclass reuses
 * the same static method.
 */
package com.norsavio.biblemaster;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/* A TextView whose text can be spread out with extra space between its letters. */
public class LetterSpacingTextView extends TextView {

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Spreads the text that the view holds now: set the text first, then the letter spacing.
     */
    public void setLegacyLetterSpacing(float spacing) {
        applyLegacyLetterSpacing(this, spacing);
    }

    /**
     * Puts a no-break space, scaled by spacing / 10, between every two letters of the view's text.
     */
    static void applyLegacyLetterSpacing(TextView view, float spacing) {
        CharSequence text = view.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // For "ABC" the result is A, space, B, space, C; empty or one-letter text is set back with
        // no spaces, and spans on the original text are not carried over because only chars are
        // copied.
        for (int i = 0; i < text.length(); ++i) {
            builder.append(text.charAt(i));
            // Calling the method again spaces the already inserted spaces too, so it must run once
            // per text.
            if (i + 1 < text.length()) {
                builder.append('\u00A0');
                // The span covers only the space just appended; spacing 10 keeps it at normal
                // width, 20 doubles it, and 0 shrinks it to nothing.
                builder.setSpan(new ScaleXSpan(spacing / 10), builder.length() - 1, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // SPANNABLE keeps the ScaleXSpans attached to the text set on the view.
        view.setText(builder, TextView.BufferType.SPANNABLE);
    }
}
