/*
 * Base of every app test. The Application Robolectric creates for each test initializes Parse with
 * the app's server, and the @After hook clears the SDK's static state and retry delay so the next
 * test can initialize again. useServer swaps the server inside a test, storeScore writes a score
 * the way the app does, and waitFor pumps the main looper until an asynchronous result such as a
 * Parse callback or a timer has arrived.
 */
package com.parse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norsavio.biblemaster.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests. Robolectric makes a new Application, which initializes Parse, for every
 * test, while the SDK's statics live on: they are reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ParseAppTest {

    @After
    public void resetParse() {
        // The plugin registries survive from one Application to the next, so they are cleared to
        // let the next test's Parse.initialize start from empty SDK state.
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
        // Puts back the default retry delay that useServer shortens.
        ParseRequest.setDefaultInitialRetryDelay(ParseRequest.DEFAULT_INITIAL_RETRY_DELAY);
    }

    /** Points the SDK at another server URL, with the app's keys and short retries. */
    protected void useServer(String serverUrl) {
        // The Application has already initialized Parse for this test, so its state is cleared
        // before initializing again with the new URL.
        resetParse();
        // A retry delay of 1 in place of the default keeps requests to a dead server failing
        // within waitFor's limit.
        ParseRequest.setDefaultInitialRetryDelay(1);
        Application app = RuntimeEnvironment.getApplication();
        Parse.initialize(new Parse.Configuration.Builder(app)
                .applicationId(app.getString(R.string.parse_application_id))
                .clientKey(app.getString(R.string.parse_client_key))
                .server(serverUrl)
                .build());
    }

    /** Stores a score in the server as UploadScoreActivity does. */
    protected static void storeScore(int score, String username, String countryCode) throws ParseException {
        ParseObject gameScore = new ParseObject("Score");
        gameScore.put("score", score);
        gameScore.put("username", username);
        gameScore.put("countryCode", countryCode);
        // save() blocks until the server answers and throws ParseException on failure, so the
        // score is stored before the caller continues.
        gameScore.save();
    }

    /** Runs the main looper until the condition holds (Parse answers and timers arrive there). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 15 s limit is wall-clock time, because Parse answers come from background threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() runs what has been posted to the main looper, and the sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the deadline, so a result that lands on the
        // last pass still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
