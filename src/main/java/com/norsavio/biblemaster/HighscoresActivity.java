/*
 * Inflates the highscores layout and hands its ListView an adapter built for the Parse class
 * "Score", the class the game stores scores in; leaving by Back ends with a fade.
 */
package com.norsavio.biblemaster;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

/**
 * HighscoresActivity
 * -> Shows the top 100 scores stored in the score server, best first.
 */
public class HighscoresActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highscores);

        ListView highscoresListView = (ListView) findViewById(R.id.highscoresListView);
        highscoresListView.setAdapter(new HighscoresParseItemPositionQueryAdapter(this, "Score"));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity, and overridePendingTransition has to follow
        // that finish to replace the default exit animation.
        super.onBackPressed();
        // Activity was destroyed with fade out/in animation
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
