package com.norsavio.biblemaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * GameOverActivity
 * -> Shows the score and, depending if it is above previous local record, world record, etc,
 * shows different messages with the GUI updated properly. It can be shared with other apps
 * or it can be uploaded to the online High scores.
 *  -> Invokes GameActivity (Play again) when user presses the button.
 */
public class GameOverActivity extends Activity {
    /**
     * Matched in onActivityResult to recognise the UploadScoreActivity result.
     */
    static final int UPLOAD_SCORE_REQUEST = 1; // Request code for UploadScoreActivity

    private LetterSpacingButton mUploadScoreOrShowRankingButton; // Changes to "Show ranking" when uploading the score
    private int mScore;
    private boolean mScoreUploaded = false; // True when the score is already uploaded. We don't allow to upload the score again

    // Preferences (shared preferences)
    private final static String PREFERENCES_NAME = "prefs";
    private static final String PREFERENCES_LOCAL_RECORD = "localRecord";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);

        // Label with real letter spacing: Buttons. First change the text and then the letter spacing.
        mUploadScoreOrShowRankingButton =(LetterSpacingButton)findViewById(R.id.uploadScoreOrShowRankingButton);
        mUploadScoreOrShowRankingButton.setText(getResources().getString(R.string.game_over_upload_score_button));
        mUploadScoreOrShowRankingButton.setLegacyLetterSpacing(3.5F);

        LetterSpacingButton shareScoreButton =(LetterSpacingButton)findViewById(R.id.shareScoreButton);
        shareScoreButton.setText(getResources().getString(R.string.game_over_share_button));
        shareScoreButton.setLegacyLetterSpacing(3.5F);

        LetterSpacingButton playAgainButton =(LetterSpacingButton)findViewById(R.id.playAgainButton);
        playAgainButton.setText(getResources().getString(R.string.game_over_play_again_button));
        playAgainButton.setLegacyLetterSpacing(3.5F);

        // Get score from the extras sent by the GameActivity
        Bundle bundle = this.getIntent().getExtras(); // Get the calling intent
        // This screen expects the "score" extra that GameActivity puts in. A missing key reads as
        // 0.
        mScore = bundle.getInt("score"); // Get the value

        // Display the current score
        TextView scoreTextView =(TextView)findViewById(R.id.scoreValueTextView);
        scoreTextView.setText(String.valueOf(mScore));

        //------------------------------------ GET WORLD RECORD POSITION (HOW MANY SCORES ARE BETTER THAN YOURS) -----------------------------------//
        final TextView worldRecordTextView = (TextView)findViewById(R.id.worldRecordTextView);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Score");
        // Counts scores strictly greater than this one, so ties share a position. With 3 higher
        // scores stored, the text shows position 4.
        query.whereGreaterThan("score", mScore);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // The count arrives asynchronously after onCreate returns. The text view is final
                // so this callback can still reach it.
                if (e == null) { // Success (no error)
                    // Scores greater than yours
                    String countText = String.format(getResources().getString(R.string.game_over_world_record_position_text_view), count + 1); // You're in position 'count' + 1
                    worldRecordTextView.setText(countText);
                } else { // Error!
                    Log.e("---", "Error counting scores grater than current one. Error" + e);
                    worldRecordTextView.setText(getResources().getString(R.string.game_over_world_record_loading_error_text_view));
                }
            }
        });

        //------------------------------------ GET LOCAL RECORD (get shared preference for the local record)-----------------------------------//
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The default is 0, so a first game scoring 0 does not count as a new record.
        int localRecord = sharedPreferences.getInt(PREFERENCES_LOCAL_RECORD, 0); // Default 0

        // Both layouts start visible, and each branch hides the one that doesn't apply. The
        // comparison is strict, so matching the record exactly shows the "no record" message with
        // the stored value.
        if (mScore > localRecord) {
            // Hide no local record message, and update local record shared preference
            RelativeLayout noLocalRecordRelativeLayout = (RelativeLayout)findViewById(R.id.noLocalRecordRelativeLayout);
            noLocalRecordRelativeLayout.setVisibility(View.GONE);

            // Update and save local record
            SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
            editor.putInt(PREFERENCES_LOCAL_RECORD, mScore);
            // commit() writes synchronously on the main thread. Its success result is not checked.
            editor.commit();
        }
        else { // Show no local record message, and hide new local record message
            // No local record message and local record
            String noLocalRecordTextViewText = getResources().getString(R.string.game_over_no_local_record_text_view);
            String noLocalRecordText = String.format(noLocalRecordTextViewText, localRecord);
            TextView noLocalRecordTextView = (TextView)findViewById(R.id.noLocalRecordTextView);
            noLocalRecordTextView.setText(noLocalRecordText);

            RelativeLayout newLocalRecordRelativeLayout = (RelativeLayout)findViewById(R.id.newLocalRecordRelativeLayout);
            newLocalRecordRelativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Activity was destroyed with fade out/in animation
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Share the score with other apps of the device
     * @param v
     */
    public void onShareScoreButtonPressed(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String shareMessage = String.format(getResources().getString(R.string.game_over_share_message), mScore);

        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.game_over_share_email_subject));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.game_over_share_chooser)));
    }

    /**
     * Go to the game screen again
     * @param v
     */
    public void onPlayAgainButtonPressed(View v) {
        // A new GameActivity starts with a fresh score and timer. Finishing this one keeps
        // game-over screens from piling up on the back stack.
        Intent i = new Intent(this, GameActivity.class);
        startActivity(i);

        finish(); // We're done with this activity
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * If score has been already uploaded, go to the Highscores activity, if not, go to the
     * Upload Score activity
     * @param v
     */
    public void onUploadScoreButtonPressed(View v) {
        // Once an upload has succeeded, the same button opens the ranking, and a second upload of
        // this score is not offered.
        if (mScoreUploaded) { // Go to the Highscores screen to show the High Scores
            Intent i = new Intent(this, HighscoresActivity.class);
            startActivity(i);

            finish(); // We're done with this activity
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        else { // Starts the next activity to upload the score
            Intent i = new Intent(this, UploadScoreActivity.class);
            i.putExtra("score", mScore);
            // The request code lets onActivityResult recognise this result. Only RESULT_OK marks
            // the score as uploaded, so backing out leaves the upload button active.
            startActivityForResult(i, UPLOAD_SCORE_REQUEST);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Show the rankings (High score)
     * @param v
     */
    public void onRankingButtonPressed(View v) {
        Intent i = new Intent(this, HighscoresActivity.class);
        startActivity(i);

        finish(); // We're done with this activity
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Receives result from the Upload Score activity.
     * When the score is uploaded, it updates the UI
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UPLOAD_SCORE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Score has been uploaded: Change Upload score button to Ranking button
            mScoreUploaded = true;

            // The position text was counted in onCreate, before this score was uploaded, so it is
            // hidden rather than left out of date.
            TextView worldRecordTextView = (TextView)findViewById(R.id.worldRecordTextView);
            worldRecordTextView.setVisibility(View.GONE); // Hide world record position

            // Change button text from "Upload score" to "Show ranking"
            mUploadScoreOrShowRankingButton.setText(getResources().getString(R.string.game_over_show_ranking_button));

            // Button styles are assigned from xml by default. Set little modifications to adjust
            // the initial text format in order to show properly the new button string
            mUploadScoreOrShowRankingButton.setGravity(Gravity.CENTER); // Center alignment
            // Gravity and padding are reset because the "Show ranking" text replaces the text the
            // layout was styled for.
            mUploadScoreOrShowRankingButton.setPadding(0, 0, 0, 0); // Disabled default padding

            // Set fixed button height (55 dp)
            ViewGroup.LayoutParams params = mUploadScoreOrShowRankingButton.getLayoutParams();
            float height = 55; // Height in dp
            // Converts dp to pixels and rounds to the nearest pixel. At density 2.0, 55 dp gives
            // 110.5 and becomes 110 px; at 1.5, 82.5 + 0.5 gives 83 px.
            int intDpHeight = (int)(height * (getResources().getDisplayMetrics().density) + 0.5f);
            params.height = intDpHeight;
            mUploadScoreOrShowRankingButton.setLayoutParams(params);
        }
    }
}
