package com.norsavio.biblemaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * GameActivity
 * -> Main activity. It shows the questions and keeps tracks of the time and score.
 * -> Invokes GameOverActivity (game over) when the count down timer ends.
 */
public class GameActivity extends Activity {
    private static final int POINTS_PER_CORRECT_ANSWER = 10;
    private static final int PENALTY_POINTS_PER_INCORRECT_ANSWER = 3;
    private static final int COUNT_DOWN_TIMER_DURATION_IN_MS = 25 * 1000; // 25 seconds
    private static final int COUNT_DOWN_TIMER_TICK_IN_MS = 30; // Count down in ticks of 30 ms
    private static final int ANSWER_ANIMATION_DURATION = 1 * 1000; // 1 second
    /**
     * A fraction of the full duration, not milliseconds.
     */
    private static final double THRESHOLD_HURRY_UP_PROGRESS_BAR = 0.2; // Hurry up condition: when count down timer goes below this value (0.0-1.0)

    private ArrayList<Question> mQuestions;
    /**
     * Starts at -1 so the first call to setupNewQuestion lands on index 0.
     */
    private int mCurrentQuestionIndex = -1; // To be incremented when show a new question. It shows sequentially the questions (circular list)
    private int mCurrentCorrectAnswerButtonIndex = 0; // 0 = answer1Button, 1 = answer2Button and 2 = answer3Button

    private TextView mQuestionTextView, mCountDownTimerTextView, mScoreValueTextView;
    private Button mAnswer1Button, mAnswer2Button, mAnswer3Button;
    private CountDownTimer mCountDownTimer;
    private ProgressBar mTimerProgressBar;
    private int mScore = 0;
    /**
     * Milliseconds left, drawn on the text view and progress bar. It starts full, is lowered only
     * by the tick handler and is never reset.
     */
    private int mRemaining = COUNT_DOWN_TIMER_DURATION_IN_MS;
    private boolean mHurryUp = false;

    private InterstitialAd mInterstitial; // Interstitial ad to be shown when the count down timer ends
    private Timer mAnswerTimer; // Timer for button animations when the user presses an answer

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // Set member references for UI stuff
        mQuestionTextView = (TextView)findViewById(R.id.questionTextView);
        mCountDownTimerTextView = (TextView)findViewById(R.id.timerValueTextView);
        mScoreValueTextView = (TextView)findViewById(R.id.scoreValueTextView);
        mAnswer1Button = (Button)findViewById(R.id.answer1Button);
        mAnswer2Button = (Button)findViewById(R.id.answer2Button);
        mAnswer3Button = (Button)findViewById(R.id.answer3Button);
        mTimerProgressBar = (ProgressBar)findViewById(R.id.timerProgressBar);

        // Progress bar (time line)
        mTimerProgressBar.setMax(COUNT_DOWN_TIMER_DURATION_IN_MS);

        // Labels with real letter spacing: Time and score. First change the text and then the letter spacing.
        LetterSpacingTextView timeTextView =(LetterSpacingTextView)findViewById(R.id.timerTextView);
        timeTextView.setText(getResources().getString(R.string.game_time_text_view));
        timeTextView.setLegacyLetterSpacing(2.75F);

        LetterSpacingTextView scoreTextView =(LetterSpacingTextView)findViewById(R.id.scoreTextView);
        scoreTextView.setText(getResources().getString(R.string.game_score_text_view));
        scoreTextView.setLegacyLetterSpacing(2.75F);

        // Parse local JSON resource file with all the questions and create an array of questions
        InputStream ims = getResources().openRawResource(R.raw.questions);
        Gson gson = new Gson();
        Reader reader = new InputStreamReader(ims);
        // The raw JSON must be an array of Question objects. Each one supplies the correct answer
        // and all four incorrect ones, since setupNewQuestion shuffles all four.
        Question[] questions = gson.fromJson(reader, Question[].class);
        mQuestions = new ArrayList<>(Arrays.asList(questions)); // Fixed size, so copy to a dynamic size one
        Collections.shuffle(mQuestions, new Random(System.nanoTime())); // Shuffle questions

        // Interstitial used when the user finishes a game (count down timer ends)
        mInterstitial = new InterstitialAd(getApplicationContext());
        mInterstitial.setAdUnitId(getResources().getString(R.string.game_over_intersitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitial.loadAd(adRequest);

        // When the interstitial ad is closed, it's time to show the Game Over activity
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.i("ads", "intersitial closed.");
                goToGameOverActivity(false);
            }
        });

        // Updating score text view for first time.
        updateScoreTextView();

        // Updating count down timer text view for first time with max value.
        updateCountDownTimerTextViewAndProgressBar(mRemaining);

        // Setup first question
        setupNewQuestion();
    }

    @Override
    public void onStart() {
        super.onStart();
        // startGame resets neither mRemaining nor mHurryUp, so it relies on running once per
        // instance. onPause finishes the activity, so coming back to this screen builds a fresh
        // one.
        startGame();
    }

    @Override
    public void onPause() {
        super.onPause();

        // If it is still running, stop count down
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // Cancelling ongoing animations
        if (mAnswerTimer != null) {
            mAnswerTimer.cancel();
            mAnswerTimer = null;
        }

        // Leaving the screen ends the game outright. There is no paused state, and the next visit
        // starts a new activity with score 0.
        finish();
    }

    /**
     * Sets up/creates a new question (parse a text, displays it and shows the different answers in a randomic way).
     */
    private void setupNewQuestion() {
        // Update mCurrentQuestionIndex (it goes from 0 to number of questions - 1 in a circular way)
        ++mCurrentQuestionIndex;
        // Once every question has been shown, the list is reshuffled and restarted at 0, so no
        // question repeats within one pass. The list must hold at least one question, or get(0)
        // throws.
        if (mCurrentQuestionIndex >= mQuestions.size()) { // Out of index: need to shuffle to ensure random questions
            Collections.shuffle(mQuestions, new Random(System.nanoTime()));
            mCurrentQuestionIndex = 0;
        }

        // Displaying question
        Question question = mQuestions.get(mCurrentQuestionIndex);
        mQuestionTextView.setText(question.question);

        // Each question carries four wrong answers, but only the first two after shuffling reach
        // the buttons. This varies the distractors between passes.
        ArrayList<String> incorrectAnswers = new ArrayList<>();
        incorrectAnswers.add(question.firstIncorrectAnswer);
        incorrectAnswers.add(question.secondIncorrectAnswer);
        incorrectAnswers.add(question.thirdIncorrectAnswer);
        incorrectAnswers.add(question.fourthIncorrectAnswer);

        // Shuffling incorrect answers
        Collections.shuffle(incorrectAnswers, new Random(System.nanoTime()));

        // randomIndices is a permutation of 0..2 that tells which answers[] entry each button
        // shows. answers[0] is always the correct one.
        int[] randomIndices = {0, 1, 2};
        Util.shuffleArray(randomIndices);

        // Filling text views with texts: 1 correct answer and 2 incorrect answers
        String[] answers = {question.correctAnswer, incorrectAnswers.get(0), incorrectAnswers.get(1)};
        mAnswer1Button.setText(answers[randomIndices[0]]);
        mAnswer2Button.setText(answers[randomIndices[1]]);
        mAnswer3Button.setText(answers[randomIndices[2]]);

        // See what answer's button is the correct one
        mCurrentCorrectAnswerButtonIndex = -1; // Initializing to an invalid value
        // Finds the button whose slot holds 0. With randomIndices {2, 0, 1}, the second button
        // shows the correct answer and the index becomes 1. Because the array is a permutation,
        // the -1 never survives the loop.
        for (int index = 0; index < 3; ++index) {
            if (randomIndices[index] == 0) { // 0 -> correct answer
                mCurrentCorrectAnswerButtonIndex = index;
                break;
            }
        }

        // Set default backgrounds/drawables
        mAnswer1Button.setBackground(getResources().getDrawable(R.drawable.brown_button_released));
        mAnswer2Button.setBackground(getResources().getDrawable(R.drawable.brown_button_released));
        mAnswer3Button.setBackground(getResources().getDrawable(R.drawable.brown_button_released));
        mAnswer1Button.setTextColor(getResources().getColor(R.color.black)); // Default text color
        mAnswer2Button.setTextColor(getResources().getColor(R.color.black));
        mAnswer3Button.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Updates the count down timer text view and progress bar with the miliseconds provided
     * @param ms
     */
    private void updateCountDownTimerTextViewAndProgressBar(int ms) {
        // Countdown timer text view
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss:SS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC")); // ms is a duration, not a local time
        String countDown = formatter.format(new Date(ms));
        mCountDownTimerTextView.setText(countDown);

        // Count down progress bar
        mTimerProgressBar.setProgress(ms);
    }

    /**
     * Updates the score text view with the current score
     */
    private void updateScoreTextView() {
        mScoreValueTextView.setText(Integer.toString(mScore));
    }

    /**
     * Starts count down timer
     */
    private void startGame() {
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_TIMER_DURATION_IN_MS, COUNT_DOWN_TIMER_TICK_IN_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                //------------------------------- COUNT DOWN TICK -------------------------------//
                mRemaining = (int) millisUntilFinished;

                updateCountDownTimerTextViewAndProgressBar(mRemaining);

                // If count down timer goes below 20%
                if (mRemaining < THRESHOLD_HURRY_UP_PROGRESS_BAR * COUNT_DOWN_TIMER_DURATION_IN_MS && !mHurryUp) {
                    // Change to red progress drawable
                    mHurryUp = true;
                    mTimerProgressBar.setProgressDrawable(
                            getResources().getDrawable(R.drawable.red_progress_bar_horizontal)
                    );
                }
            }

            @Override
            public void onFinish() {
                //------------------------------- COUNT DOWN END -------------------------------//
                countDownTimerEnded();
            }
        }.start();
    }

    /**
     * Function triggered when the count down timer ends
     */
    private void countDownTimerEnded() {
        // Cancelling the pending answer timer keeps it from re-enabling the buttons and loading a
        // new question after the game is over.
        if (mAnswerTimer != null) {
            // Stop the running animation
            mAnswerTimer.cancel();
            mAnswerTimer = null;
        }

        // Disable all buttons
        enableAnswerButtons(false);

        // Count down of 0 seconds remaining (end of the game)
        updateCountDownTimerTextViewAndProgressBar(0);

        // Playing sound when the count down timer ends
        playCountDownTimerEndedSound();

        // End of the game: Show interstitial and start new Activity
        // It is used a Timer to show the interstitial when the count down
        // timer ends with some delay. It is not cancelled, but does nothing once the user has left.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() { // User interface are must be done on UI thread
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showIntersitial();
                        }
                    }
                });
            }
        }, ANSWER_ANIMATION_DURATION); // User sees final score for ANSWER_ANIMATION_DURATION ms
    }

    /**
     * Shows the interstitial if available and goes to the Game Over activity. If the interstitial
     * isn't ready, it is shown directly the Game Over activity.
     */
    private void showIntersitial()  {
        // Either path ends in exactly one goToGameOverActivity call: directly here, or through
        // onAdClosed once the ad is dismissed.
        if (mInterstitial.isLoaded()) {
            mInterstitial.show(); // OnAdClosed() listener is called after (auto-dismiss)
        }
        else { // Intersitial isn't ready
            // Send score to GameOverActivity with a fade transition
            goToGameOverActivity(true);
        }
    }

    /**
     * Goes to the Game Over activity
     * @param animated is a boolean flag used to decide if a fade in transition is applied
     */
    private void goToGameOverActivity(boolean animated)  {
        Intent i = new Intent(this, GameOverActivity.class);
        i.putExtra("score", mScore); // Passing game score

        // Coming from the ad, the screen swap has no entry animation. The fade is used only when
        // going straight from the game.
        if (!animated) { // Disabling game over entering animation when coming from the interstitial
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        startActivity(i);
        finish(); // We're done with this activity

        // overridePendingTransition follows startActivity and finish so it applies to that
        // transition. (0, 0) suppresses any animation.
        if (animated) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else { // Override previous transition with no animation
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Play sound when the count down timer ends
     */
    private void playCountDownTimerEndedSound() {
        // Each sound gets its own MediaPlayer, released in its completion listener, so overlapping
        // sounds never share a player.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.count_down_timer_ended);
        mediaPlayer.start(); // no need to call prepare(); create() does that for you
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release(); // When finish, released to free up resources
            }
        });
    }

    /**
     * Shows all the questions and answers. Debugging function.
     */
    private void showQuestions() {
        Log.d("DEBUG", "------------------------- Number of questions: " + mQuestions.size() + " -------");

        for (Question question:mQuestions) {
            Log.d("DEBUG", "-------------------------");
            Log.d("DEBUG", "\tCorrect: " + question.correctAnswer);
            Log.d("DEBUG", "\tFirst incorrect: " + question.firstIncorrectAnswer);
            Log.d("DEBUG", "\tSecond incorrect: " + question.secondIncorrectAnswer);
            Log.d("DEBUG", "\tThird incorrect: " + question.thirdIncorrectAnswer);
            Log.d("DEBUG", "\tFourth incorrect: " + question.fourthIncorrectAnswer);
        }
    }

    //------------------------------- BUTTON CLICKS / EVENTS AND RELATED STUFF -------------------------------//
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Activity was destroyed with fade out/in animation
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Checks if the answer given is correct or incorrect and updates the UI depending the answer result
     * @param v
     */
    public void onAnswer1ButtonPressed(View v) {
        mAnswer1Button.setTextColor(getResources().getColor(R.color.white)); // Changing text color to white

        if (mCurrentCorrectAnswerButtonIndex == 0) {
            mAnswer1Button.setBackground(getResources().getDrawable(R.drawable.correct_answer_disabled_button));
            correctAnswer();
        }
        else {
            mAnswer1Button.setBackground(getResources().getDrawable(R.drawable.incorrect_answer_disabled_button));
            incorrectAnswer();
        }
    }

    /**
     * Checks if the answer given is correct or incorrect and updates the UI depending the answer result
     * @param v
     */
    public void onAnswer2ButtonPressed(View v) {
        mAnswer2Button.setTextColor(getResources().getColor(R.color.white)); // Changing text color to white

        if (mCurrentCorrectAnswerButtonIndex == 1) {
            mAnswer2Button.setBackground(getResources().getDrawable(R.drawable.correct_answer_disabled_button));
            correctAnswer();
        }
        else {
            mAnswer2Button.setBackground(getResources().getDrawable(R.drawable.incorrect_answer_disabled_button));
            incorrectAnswer();
        }
    }

    /**
     * Checks if the answer given is correct or incorrect and updates the UI depending the answer result
     * @param v
     */
    public void onAnswer3ButtonPressed(View v) {
        mAnswer3Button.setTextColor(getResources().getColor(R.color.white)); // Changing text color to white

        if (mCurrentCorrectAnswerButtonIndex == 2) {
            mAnswer3Button.setBackground(getResources().getDrawable(R.drawable.correct_answer_disabled_button));
            correctAnswer();
        }
        else {
            mAnswer3Button.setBackground(getResources().getDrawable(R.drawable.incorrect_answer_disabled_button));
            incorrectAnswer();
        }
    }

    /**
     * Enables/disables all the answer buttons
     * @param enable
     */
    private void enableAnswerButtons(boolean enable) {
        mAnswer1Button.setEnabled(enable);
        mAnswer2Button.setEnabled(enable);
        mAnswer3Button.setEnabled(enable);
    }

    /**
     * Plays sound when the user enters a correct answer
     */
    private void playCorrectAnswerSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.answer_success);
        mediaPlayer.start(); // No need to call prepare(); create() does that for you
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release(); // When finish, released to free up resources
            }
        });
    }

    /**
     * Plays sound when the user enters an incorrect answer
     */
    private void playIncorrectAnswerSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.answer_fail);
        mediaPlayer.start(); // No need to call prepare(); create() does that for you
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release(); // When finish, released to free up resources
            }
        });
    }

    /**
     * Vibrates phone when user enters an incorrect answer
     */
    private void vibrateIncorrectAnswer() {
        // Get instance of Vibrator form current Context
        Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500); // Vibrate for 500 milliseconds
    }

    /**
     * Function called when the user enters a correct answer
     */
    private void correctAnswer() {
        // Updates score and updates score text view
        mScore += POINTS_PER_CORRECT_ANSWER;
        updateScoreTextView();

        // Plays sound for correct answer
        playCorrectAnswerSound();

        // Disables all the buttons
        enableAnswerButtons(false);

        // Set listener for the next animation
        mAnswerTimer = new Timer();
        mAnswerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() { // User interface are must be done on UI thread
                    @Override
                    public void run() {
                        // The timer serves only this single delayed task. Clearing the field tells
                        // onPause and countDownTimerEnded there is nothing left to cancel.
                        if (mAnswerTimer == null) { // Cancelled after this was posted: game over
                            return;
                        }
                        mAnswerTimer.cancel(); // Cancel the timer
                        mAnswerTimer = null;

                        enableAnswerButtons(true); // Enables all the buttons

                        setupNewQuestion(); // Next question
                    }
                });
            }
        }, ANSWER_ANIMATION_DURATION);
    }

    /**
     * Function called when the user enters an incorrect answer
     */
    private void incorrectAnswer() {
        // Updates score and updates score text view
        mScore -= PENALTY_POINTS_PER_INCORRECT_ANSWER;
        // The score never goes below zero. At 2 points, a wrong answer leaves 0, not -1.
        if (mScore < 0) {
            mScore = 0;
        }

        updateScoreTextView();

        // Plays sound and applies vibration for incorrect answer
        playIncorrectAnswerSound();
        vibrateIncorrectAnswer();

        // Disables all the buttons
        enableAnswerButtons(false);

        // Set listener for the next animation
        mAnswerTimer = new Timer();
        mAnswerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() { // User interface are must be done on UI thread
                    @Override
                    public void run() {
                        if (mAnswerTimer == null) { // Cancelled after this was posted: game over
                            return;
                        }
                        mAnswerTimer.cancel(); // Cancel the timer
                        mAnswerTimer = null;

                        enableAnswerButtons(true); // Enables all the buttons

                        setupNewQuestion(); // Next question
                    }
                });
            }
        }, ANSWER_ANIMATION_DURATION);
    }
}
