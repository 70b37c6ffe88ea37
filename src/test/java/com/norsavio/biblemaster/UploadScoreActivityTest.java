/*
 * Covers the upload screen end to end against the Parse server. The main test fills the username
 * and country from the "prefs" SharedPreferences, starts the upload from Game Over, checks the
 * stored object, and feeds the result back to Game Over, whose button then opens the ranking.
 * Further tests cover the refusal dialogs and choosing a country through the picker dialog, which
 * saves the code for later visits.
 */
package com.norsavio.biblemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseAppTest;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadScoreActivityTest extends ParseAppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static UploadScoreActivity upload(Intent intent) {
        return Robolectric.buildActivity(UploadScoreActivity.class, intent).setup().get();
    }

    private static int storedFor(String username) throws Exception {
        return ParseQuery.getQuery("Score").whereEqualTo("username", username).count();
    }

    @Test
    public void uploadsTheScoreAndGameOverThenShowsTheRanking() throws Exception {
        // A run-specific name lets the query below find exactly this upload.
        String username = "upload" + System.nanoTime() % 100000000;
        // The upload screen reads these saved values to fill its name field and country button.
        app().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("countryCode", "PT").commit();
        GameOverActivity gameOver = GameOverActivityTest.gameOver(77);
        // Before any upload this button starts UploadScoreActivity; the captured intent carries
        // the score into the screen built next.
        gameOver.findViewById(R.id.uploadScoreOrShowRankingButton).performClick();
        Intent request = shadowOf(gameOver).getNextStartedActivity();

        UploadScoreActivity activity = upload(request);
        assertEquals("77", ((TextView) activity.findViewById(R.id.scoreValueTextView)).getText().toString());
        assertEquals(username, ((EditText) activity.findViewById(R.id.usernameEditText)).getText().toString());
        // The saved code "PT" must come back as a country name, not as the code.
        assertEquals("Portugal", ((Button) activity.findViewById(R.id.selectCountryButton)).getText().toString());
        activity.findViewById(R.id.uploadScoreButton).performClick();
        // The save completes in the background and the activity finishes only after it succeeds,
        // so the test waits for that.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.upload_score_score_uploaded_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        ParseObject stored = ParseQuery.getQuery("Score").whereEqualTo("username", username).getFirst();
        assertEquals(77, stored.getInt("score"));
        assertEquals("PT", stored.getString("countryCode"));

        // Hands the upload screen's OK result back to Game Over as if it had returned, which must
        // turn the button into a ranking link and hide the world-record text.
        shadowOf(gameOver).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Button button = gameOver.findViewById(R.id.uploadScoreOrShowRankingButton);
        assertEquals(gameOver.getString(R.string.game_over_show_ranking_button), button.getText().toString());
        assertEquals(View.GONE, gameOver.findViewById(R.id.worldRecordTextView).getVisibility());
        button.performClick();
        assertEquals(HighscoresActivity.class.getName(),
                shadowOf(gameOver).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesAMissingOrBadNameAndAMissingCountry() throws Exception {
        // No country is saved in a fresh test's preferences, so a name of valid length still
        // reaches the country check.
        Intent intent = new Intent(app(), UploadScoreActivity.class).putExtra("score", 5);
        UploadScoreActivity activity = upload(intent);
        EditText name = activity.findViewById(R.id.usernameEditText);
        // The rejected names are empty, 2 letters and 21 letters; the fourth, at most 17 letters,
        // passes the length check and is refused for lacking a country.
        String[][] cases = {
                {"", activity.getString(R.string.upload_score_there_must_be_a_username_error)},
                {"ab", activity.getString(R.string.upload_score_invalid_length_username_error)},
                {"abcdefghijklmnopqrstu", activity.getString(R.string.upload_score_invalid_length_username_error)},
                {"nocountry" + System.nanoTime() % 100000000, activity.getString(R.string.upload_score_there_must_be_a_country_error)},
        };
        for (String[] refusal : cases) {
            name.setText(refusal[0]);
            activity.findViewById(R.id.uploadScoreButton).performClick();
            assertEquals(refusal[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Dismissing leaves no dialog open before the next case's click.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // No refusal may close the screen.
        assertTrue(!activity.isFinishing());
        // Nothing reached the server under any of the refused names.
        for (String[] refusal : cases) {
            assertEquals(0, storedFor(refusal[0]));
        }
    }

    @Test
    public void choosesACountryThroughThePicker() {
        Intent intent = new Intent(app(), UploadScoreActivity.class).putExtra("score", 5);
        UploadScoreActivity activity = upload(intent);
        activity.findViewById(R.id.selectCountryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the picker's fragment transaction
        // The title shows the picker dialog was created with the upload screen's title text.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.upload_score_select_country_country_picker),
                shadowOf(dialog).getTitle().toString());
        ListView countries = dialog.getListView();
        int spain = 0;
        // Walks the list to Spain's row; a missing entry ends in an exception.
        while (!"Spain".equals(countries.getAdapter().getItem(spain))) {
            ++spain;
        }
        // A click on a row of the dialog list runs the items' click listener, which reports the
        // chosen country to the activity.
        countries.performItemClick(null, spain, spain);

        assertEquals("Spain", ((Button) activity.findViewById(R.id.selectCountryButton)).getText().toString());
        // The chosen code is saved, and a fresh upload screen built from the same intent shows it
        // again.
        assertEquals("ES", app().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("countryCode", null));
        UploadScoreActivity again = upload(intent);
        assertEquals("Spain", ((Button) again.findViewById(R.id.selectCountryButton)).getText().toString());
    }
}
