/*
 * Drives GameActivity under Robolectric through the shared Parse test base. Setup gives every
 * media player a fixed duration, reads questions.json with Gson to recognise the question on
 * screen, and holds the three answer buttons. The helpers find the shown question and pick its
 * correct or a wrong button, which lets the tests check scoring, the pause between questions,
 * pausing mid-pause, the wall-clock timer, a full pass over the question list and the hand-off to
 * GameOverActivity when time runs out.
 */
package com.norsavio.biblemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.parse.ParseAppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class GameActivityTest extends ParseAppTest {
    private ActivityController<GameActivity> mController;
    private GameActivity mActivity;
    private Button[] mButtons;
    private Question[] mQuestions;

    @Before
    public void startGame() {
        // Every data source reports a 200 ms duration and no preparation delay, so any sound the
        // activity plays finishes quickly.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        mQuestions = new Gson().fromJson(new InputStreamReader(RuntimeEnvironment.getApplication()
                .getResources().openRawResource(R.raw.questions)), Question[].class);
        // setup() takes the activity through create, start and resume, so a question and the
        // running timer are on screen before any test body runs.
        mController = Robolectric.buildActivity(GameActivity.class).setup();
        mActivity = mController.get();
        mButtons = new Button[] {mActivity.findViewById(R.id.answer1Button),
                mActivity.findViewById(R.id.answer2Button), mActivity.findViewById(R.id.answer3Button)};
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /** The question on screen, as questions.json holds it. */
    private Question shownQuestion() {
        // Matches the exact text; when two entries share a question text, the first one wins.
        for (Question question : mQuestions) {
            if (question.question.equals(text(R.id.questionTextView))) {
                return question;
            }
        }
        throw new AssertionError("not in questions.json: " + text(R.id.questionTextView));
    }

    /**
     * With true this returns the button showing the correct answer; with false it returns the
     * first button that shows anything else. An AssertionError means no button fits.
     */
    private Button button(boolean correct) {
        String answer = shownQuestion().correctAnswer;
        for (Button button : mButtons) {
            if (button.getText().toString().equals(answer) == correct) {
                return button;
            }
        }
        throw new AssertionError();
    }

    @Test
    public void showsAQuestionWithItsCorrectAnswerOnOneButton() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BibleMasterApplication);
        Question question = shownQuestion();
        List<String> wrong = Arrays.asList(question.firstIncorrectAnswer, question.secondIncorrectAnswer,
                question.thirdIncorrectAnswer, question.fourthIncorrectAnswer);
        List<String> shown = new ArrayList<>();
        for (Button button : mButtons) {
            shown.add(button.getText().toString());
        }
        // Three buttons with exactly one correct answer leave two, which must be two different
        // ones of the four wrong answers.
        assertEquals(1, shown.stream().filter(question.correctAnswer::equals).count());
        assertEquals(2, shown.stream().filter(wrong::contains).distinct().count());
        assertEquals("0", text(R.id.scoreValueTextView));
        // The pattern also accepts a reading just under the full 25 s, in case the clock moved
        // before the first tick.
        assertTrue(text(R.id.timerValueTextView).matches("00:(25:00|24:9\\d\\d)")); // the time left
    }

    @Test
    public void answersScoreAndTheNextQuestionComesAfterThePause() throws InterruptedException {
        String first = text(R.id.questionTextView);
        button(false).performClick();
        assertEquals("0", text(R.id.scoreValueTextView)); // -3 from 0 stays at 0
        for (Button button : mButtons) {
            assertFalse(button.isEnabled());
        }
        // The buttons come back on only after the pause that follows an answer, so this waits out
        // that pause.
        waitFor(() -> mButtons[0].isEnabled());
        assertNotEquals(first, text(R.id.questionTextView));

        button(true).performClick();
        // A correct answer adds 10 to 0; the wrong answer below then takes 3, giving 7.
        assertEquals("10", text(R.id.scoreValueTextView));
        waitFor(() -> mButtons[0].isEnabled());
        button(false).performClick();
        assertEquals("7", text(R.id.scoreValueTextView));
    }

    @Test
    public void leavingWhileTheNextQuestionIsPostedDoesNotCrash() throws InterruptedException {
        button(true).performClick();
        // idle() runs only what is due now; the loop below then waits until the answer timer has
        // posted the next question without running it.
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 5000; // the answer timer posts after 1 s real time
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Pausing while that step is still queued, then running it, must leave the buttons
        // disabled and throw nothing.
        mController.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mButtons[0].isEnabled());
    }

    @Test
    public void theTimerShowsTheRealTimeLeftWhenTicksAreLate() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // advanceBy moves the clock without running the looper, so no tick happens during
            // those 10 s and the next tick must read the clock itself: 25 - 10 = 15 s left.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10)); // 10 s pass with no tick
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(text(R.id.timerValueTextView).matches("00:(15:00|14:9\\d\\d)"));
            // A half-hour offset would change the minute digits if the time left were formatted as
            // a clock time in the default zone; 15 - 5 must still show 10 s.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+05:30
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(text(R.id.timerValueTextView).matches("00:(10:00|09:9\\d\\d)"));
        } finally {
            // The default time zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void showsEveryQuestionOnceBeforeTheListIsReshuffled() throws InterruptedException {
        Set<String> shown = new HashSet<>();
        // Answering every question correctly once must never show a question twice, and must score
        // 10 per question.
        for (int i = 0; i < mQuestions.length; ++i) {
            assertTrue(shown.add(text(R.id.questionTextView)));
            button(true).performClick();
            waitFor(() -> mButtons[0].isEnabled());
        }
        assertEquals(String.valueOf(10 * mQuestions.length), text(R.id.scoreValueTextView));
        // After N answers the question on screen is one already seen, so the list starts over only
        // when it is used up.
        assertTrue(shown.contains(text(R.id.questionTextView))); // the next pass has begun
    }

    @Test
    public void timeUpDisablesTheButtonsAndStartsGameOverWithTheScore() throws InterruptedException {
        // The one correct answer makes the score 10, which the Game Over intent must carry.
        button(true).performClick();
        ProgressBar timeLine = mActivity.findViewById(R.id.timerProgressBar);
        // At 19 s there are 6 s of 25 left, 24 %, so the bar is not yet red; 2 s more leave 4 s,
        // 16 %, which turns it red.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNotEquals(R.drawable.red_progress_bar_horizontal, shadowOf(timeLine.getProgressDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // under 20 % of 25 s left
        assertEquals(R.drawable.red_progress_bar_horizontal, shadowOf(timeLine.getProgressDrawable()).getCreatedFromResId());
        // 26 s in total passes the 25 s limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (Button button : mButtons) {
            assertFalse(button.isEnabled());
        }
        assertEquals("00:00:00", text(R.id.timerValueTextView));
        // The Game Over activity starts after a delay, so the test polls for it instead of
        // checking at once.
        waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, intent.getIntExtra("score", -1));
        assertTrue(mActivity.isFinishing());
    }
}
