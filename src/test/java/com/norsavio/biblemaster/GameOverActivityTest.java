/*
 * Opens GameOverActivity with a "score" extra, as GameActivity does, and checks it against the
 * Parse server the Application connects to: the score shown, the world position worked out from
 * stored scores, the error text when the server is unreachable, the local record kept in the
 * "prefs" SharedPreferences, and the share and play-again buttons.
 */
package com.norsavio.biblemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseAppTest;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GameOverActivityTest extends ParseAppTest {

    /** Starts Game Over as GameActivity does, with the "score" extra. */
    static GameOverActivity gameOver(int score) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameOverActivity.class);
        intent.putExtra("score", score);
        return Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheScoreAndTheWorldPositionFromTheServer() throws Exception {
        int score = 500000;
        // Counts the scores already above 500000 before adding any. Two higher scores are then
        // stored, so the expected position is higher + 3: with higher = 0 the scores 500002 and
        // 500001 come first and 500000 is third, and the stored tie does not push it down.
        int higher = ParseQuery.getQuery("Score").whereGreaterThan("score", score).count();
        storeScore(score + 1, "first", "ES");
        storeScore(score + 2, "second", "FR");
        storeScore(score, "tie", "IT"); // ties share a position

        GameOverActivity activity = gameOver(score);
        assertEquals("500000", text(activity, R.id.scoreValueTextView));
        // The position arrives from the server after the screen is shown, so the test waits until
        // the text is filled.
        waitFor(() -> !text(activity, R.id.worldRecordTextView).isEmpty());
        assertEquals(activity.getString(R.string.game_over_world_record_position_text_view, higher + 3),
                text(activity, R.id.worldRecordTextView));
    }

    @Test
    public void showsTheErrorTextWhenTheServerCannotBeReached() throws Exception {
        // Points the SDK at a local address where the test expects no Parse server; useServer also
        // shortens retries, so the error arrives within waitFor's limit.
        useServer("http://127.0.0.1:9/parse/");
        GameOverActivity activity = gameOver(10);
        waitFor(() -> !text(activity, R.id.worldRecordTextView).isEmpty());
        assertEquals(activity.getString(R.string.game_over_world_record_loading_error_text_view),
                text(activity, R.id.worldRecordTextView));
    }

    @Test
    public void keepsTheLocalRecord() {
        // commit() writes at once, so the activity created next reads 50.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .edit().putInt("localRecord", 50).commit();

        // 60 beats 50, so the new-record panel shows.
        GameOverActivity better = gameOver(60);
        assertEquals(View.GONE, better.findViewById(R.id.noLocalRecordRelativeLayout).getVisibility());
        assertEquals(View.VISIBLE, better.findViewById(R.id.newLocalRecordRelativeLayout).getVisibility());

        // The second screen sees 60 as the standing record, which holds only if the first screen
        // stored 60; an equal score is not a new record.
        GameOverActivity equal = gameOver(60);
        assertEquals(View.GONE, equal.findViewById(R.id.newLocalRecordRelativeLayout).getVisibility());
        assertEquals(View.VISIBLE, equal.findViewById(R.id.noLocalRecordRelativeLayout).getVisibility());
        assertEquals(equal.getString(R.string.game_over_no_local_record_text_view, 60),
                text(equal, R.id.noLocalRecordTextView));
    }

    @Test
    public void sharesTheScoreAndPlaysAgain() {
        GameOverActivity activity = gameOver(42);
        activity.findViewById(R.id.shareScoreButton).performClick();
        // Sharing must start a chooser that wraps an ACTION_SEND intent whose text includes the
        // score.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("42"));

        // Play again must start GameActivity and finish this screen, so Back does not return here.
        activity.findViewById(R.id.playAgainButton).performClick();
        assertEquals(GameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
