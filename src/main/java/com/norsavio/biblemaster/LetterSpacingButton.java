/*
 * Gives a Button the same fake letter spacing as LetterSpacingTextView by calling its static
 * helper, which rewrites the current text; text set afterwards comes back unspaced.
 */
package com.norsavio.biblemaster;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/* A Button whose text can be spread out with extra space between its letters. */
public class LetterSpacingButton extends Button {

    public LetterSpacingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Spreads the text that the button holds now: set the text first, then the letter spacing.
     */
    public void setLegacyLetterSpacing(float spacing) {
        LetterSpacingTextView.applyLegacyLetterSpacing(this, spacing);
    }
}
