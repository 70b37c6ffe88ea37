/*
 * Stores three scores high enough to lead the ranking, opens HighscoresActivity, waits for its
 * Parse-backed adapter to fill, and checks each row's position, name, country name, score,
 * medium-format creation date and flag. The three entries cover a normal code, a lower-case code
 * and a code that names no country.
 */
package com.norsavio.biblemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseAppTest;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.DateFormat;

public class HighscoresActivityTest extends ParseAppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTopScoresBestFirstWithFlagsAndCountries() throws Exception {
        // Seconds since 1970 grow from run to run, so these scores lead the ranking.
        int top = (int) (System.currentTimeMillis() / 1000);
        // The tag makes the usernames unique to this run, so rows from earlier runs cannot be
        // mistaken for these.
        String tag = "hs" + top % 1000000;
        // "ZZ" is not an ISO code, so its row must show the shared error text and no flag; "jp"
        // below tests upper-casing of the code.
        storeScore(top - 2, tag + "c", "ZZ"); // no such country
        storeScore(top, tag + "a", "ES");
        storeScore(top - 1, tag + "b", "jp");
        // The position of the best of the three is the number of scores above it plus one.
        int firstPosition = ParseQuery.getQuery("Score").whereGreaterThan("score", top).count() + 1;

        HighscoresActivity activity = Robolectric.buildActivity(HighscoresActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.highscoresListView);
        ListAdapter adapter = list.getAdapter();
        // The adapter loads from the server in the background, so its count stays 0 until the
        // answer reaches the main looper.
        waitFor(() -> adapter.getCount() > 0);

        String[][] expected = {{"a", "Spain"}, {"b", "Japan"}, {"c", activity.getString(R.string.shared_error)}};
        int[] flags = {com.countrypicker.R.drawable.flag_es, com.countrypicker.R.drawable.flag_jp};
        for (int i = 0; i < expected.length; ++i) {
            // Adapter positions start at 0 while the shown rank starts at 1, so the row at
            // position p reads "#" + (p + 1).
            int position = firstPosition - 1 + i;
            ParseObject score = (ParseObject) adapter.getItem(position);
            View row = adapter.getView(position, null, list);
            assertEquals("#" + (position + 1), text(row, R.id.positionTextView));
            assertEquals(tag + expected[i][0], text(row, R.id.usernameTextView));
            assertEquals(expected[i][1], text(row, R.id.countryNameTextView));
            // Entries a, b and c were stored as top, top - 1 and top - 2, which is also their
            // order in the list.
            assertEquals(String.valueOf(top - i), text(row, R.id.scoreValueTextView));
            assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(score.getCreatedAt()),
                    text(row, R.id.dateTimeTextView));
            ImageView flag = row.findViewById(R.id.countryFlagImageView);
            // Only the first two entries have flags; the "ZZ" row's ImageView has no drawable.
            if (i < flags.length) {
                assertEquals(flags[i], shadowOf(flag.getDrawable()).getCreatedFromResId());
            } else {
                assertNull(flag.getDrawable());
            }
        }
    }
}
