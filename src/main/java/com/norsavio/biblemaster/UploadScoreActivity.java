/*
 * Lets the player upload the score passed in by the starting intent as a Parse "Score" object that
 * carries the score, a username and a country code. The username and country are prefilled from a
 * private preferences file and written back when they change, so they carry over to later uploads.
 * The upload handler checks, in order, for a non-empty username, a length of 3 to 20 and a chosen
 * country; any failure shows an alert and stops there. On success it shows a toast, sets RESULT_OK
 * and finishes with a fade. On failure it shows a toast and stays open so the player can try
 * again.
 */
package com.norsavio.biblemaster;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

public class UploadScoreActivity extends FragmentActivity {

    // This is the name of the preferences file.
    // To retrieve the preferences, use getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    private static final String PREFERENCES_NAME = "prefs";
    /**
     * Preference keys; the Parse fields use these same strings.
     */
    private static final String PREFERENCES_USERNAME = "username";
    private static final String PREFERENCES_COUNTRY_CODE = "countryCode";

    private TextView mScoreTextView;
    /**
     * Read once from the intent extra "score" and uploaded unchanged.
     */
    private int mScore;

    private EditText mUsernameEditText;

    private Button mSelectCountryButton;
    /**
     * An empty string means no country has been chosen; onCreate loads it with "" as the default.
     */
    private String mCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_score);

        // Setup the upload score button appearance.
        LetterSpacingButton uploadScoreButton = (LetterSpacingButton) findViewById(R.id.uploadScoreButton);
        uploadScoreButton.setText(getResources().getString(R.string.upload_score_upload_score_button));
        uploadScoreButton.setLegacyLetterSpacing(3.5f);

        // Show the player's score.
        mScoreTextView = (TextView) findViewById(R.id.scoreValueTextView);
        Intent startingIntent = getIntent();
        Bundle extras = startingIntent.getExtras();
        // An intent without a "score" extra gives 0 here.
        mScore = extras.getInt("score");
        mScoreTextView.setText(Integer.toString(mScore));

        // Retrieve the player's username
        mUsernameEditText = (EditText) findViewById(R.id.usernameEditText);
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Defaults to empty, so on first use the field starts blank.
        mUsernameEditText.setText(settings.getString(PREFERENCES_USERNAME, ""));

        // Retrieve the player's country code to show the country's name on the button.
        mSelectCountryButton = (Button) findViewById(R.id.selectCountryButton);
        mCountryCode = settings.getString(PREFERENCES_COUNTRY_CODE, "");
        // Must come after both the button lookup and the country code load, because the method
        // uses both.
        updateSelectCountryButton();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, then the fade replaces the default exit animation.
        super.onBackPressed();
        // Enable "fade in/fade out" animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A code with no localized name is treated as unset only for the label. mCountryCode itself is
     * kept, so the upload's length check still passes for it.
     */
    private void updateSelectCountryButton() {
        // If we don't have a country code or it is empty, we just need to restore it
        // to its original message.
        if (mCountryCode == null || mCountryCode.length() <= 0 ||
                Util.getLocalizedCountryName(mCountryCode) == null) {
            mSelectCountryButton.setText(getResources().getString(R.string.upload_score_select_country_button));
            return;
        }
        mSelectCountryButton.setText(Util.getLocalizedCountryName(mCountryCode));
    }

    /**
     * The username checks run before the preference save, so an invalid name is never stored. The
     * country check runs after the save, so a valid name is remembered even when the upload is
     * blocked for a missing country.
     */
    public void onUploadScoreButtonPressed(View v) {
        // First, we check if the user has entered a username.
        // If not, we show him an alert dialog and return immediately.
        if (mUsernameEditText.getText().length() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.error_dialog))
                    .setMessage(getResources().getString(R.string.upload_score_there_must_be_a_username_error))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Continue and do nothing.
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }

        // If the username is not between 3 and 20 characters long, we also prompt the user with
        // an alert dialog and return immediately.
        if (mUsernameEditText.getText().length() < 3 || mUsernameEditText.getText().length() > 20) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.error_dialog))
                    .setMessage(getResources().getString(R.string.upload_score_invalid_length_username_error))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Continue and do nothing.
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }

        // Clear out unnecessary stuff.
        String username = mUsernameEditText.getText().toString().replace("\n", " ").replace("\r", " ");
        mUsernameEditText.setText(username);

        // Store the user's current username to the preferences.
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        username = String.valueOf(mUsernameEditText.getText());
        editor.putString(PREFERENCES_USERNAME, username);
        // commit writes the preference synchronously before the upload starts.
        editor.commit();

        // We also require the user to select a country. If he/she didn't, we prompt him/her
        // with an alert dialog and return immediately.
        if (mCountryCode.length() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_dialog)
                    .setMessage(getResources().getString(R.string.upload_score_there_must_be_a_country_error))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Continue and do nothing.
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }

        // Next, we prepare the Parse object and upload it in the background.
        final ParseObject gameScore = new ParseObject("Score");
        gameScore.put("score", mScore);
        gameScore.put("username", username);
        gameScore.put("countryCode", mCountryCode);

        // Show the user a nice progress dialog.
        final ProgressDialog progress = ProgressDialog.show(this,
                getResources().getString(R.string.upload_score_title_progress),
                getResources().getString(R.string.upload_score_upload_score_message_progress), false);

        // Use saveInBackground to save the Score object.
        gameScore.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                // done receives null when the save succeeded and the exception otherwise.
                if (e == null) {
                    // Success!
                    progress.dismiss();

                    // Show a nice Toast message letting the user know that
                    // his/her score was uploaded successfully.
                    Context context = getApplicationContext();
                    CharSequence text = getResources().getString(R.string.upload_score_score_uploaded_successfully);
                    int duration = Toast.LENGTH_SHORT;
                    Toast.makeText(context, text, duration).show();

                    // Update the result data.
                    Intent data = new Intent();
                    // The empty intent only carries RESULT_OK to the caller; leaving with back
                    // instead keeps the default cancelled result.
                    setResult(RESULT_OK, data);

                    // Finish this activity.
                    finish();

                    // Enable "fade in/fade out" animation.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    // Failure!
                    Log.d("----", "Error updating user data: " + e);

                    // Dismissed on failure too, so the player gets the screen back, with their
                    // input kept, to retry.
                    progress.dismiss();

                    // Show a nice Toast message telling the user something went wrong.
                    Context context = getApplicationContext();
                    CharSequence text = getResources().getString(R.string.upload_score_error_uploading_score);
                    int duration = Toast.LENGTH_SHORT;
                    Toast.makeText(context, text, duration).show();
                }
            }
        });
    }

    public void onSelectCountryButtonPressed(View v) {
        // A new picker is created on each press.
        final CountryPicker picker = CountryPicker.newInstance(getResources().getString(R.string.upload_score_select_country_country_picker));
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code) {
                // Stored as given by the picker; the label then uses the localized name, or falls
                // back to the default text if there is none.
                mCountryCode = code;
                updateSelectCountryButton();

                // Store the player's country code for future retrieval.
                SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PREFERENCES_COUNTRY_CODE, mCountryCode);
                // Saved before the picker is dismissed, so the choice persists even if the
                // activity is then left without uploading.
                editor.commit();
                picker.dismiss();
            }
        });
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
    }
}
