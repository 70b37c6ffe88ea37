/*
 * Wraps a ParseQueryAdapter that fetches up to 100 Score objects sorted by descending score, and
 * exposes it as a plain BaseAdapter whose count, items and ids all come from that inner adapter.
 * Observers registered on the outer adapter are handed straight to the inner one, and the inner
 * one's change notifications are also raised on the outer adapter. getView casts each item to a
 * ParseObject, and getItemView fills a new or recycled row with the rank, flag, country name,
 * score, creation date and username. Flag images are found by building a drawable name from the
 * country code and resolving it through reflection.
 */
package com.norsavio.biblemaster;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/* This class contains the row layout for each item in the highscores leaderboard. */
public class HighscoresParseItemPositionQueryAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and read string resources.
     */
    Context mContext;
    /**
     * Every count, item, id and observer call on this adapter is answered by this inner adapter.
     */
    ContainedParseQueryAdapter mParseQueryAdapter;

    /**
     * Non-static inner class, so its notify overrides can reach the enclosing adapter instance.
     */
    class ContainedParseQueryAdapter extends ParseQueryAdapter {

        public ContainedParseQueryAdapter(Context context, String className) {
            // The factory builds the query that the inner adapter runs to load its rows.
            super(context, new QueryFactory<ParseObject>() {
                public ParseQuery create() {
// Here we can configure a ParseQuery to display
// 100 top scores, ordered by score.
                    ParseQuery query = new ParseQuery("Score");
                    query.orderByDescending("score");
                    // Caps the list at 100 entries, so the rank shown never goes above #100.
                    query.setLimit(100);
                    return query;
                }
            });
            // With pagination off, the whole result set, at most 100 rows, comes back in one load
            // and getCount is the number of scores fetched.
            setPaginationEnabled(false);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Also raises the change on the outer adapter after the inner one has notified its own
            // observers.
            HighscoresParseItemPositionQueryAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            HighscoresParseItemPositionQueryAdapter.this.notifyDataSetInvalidated();
        }
    }

    public HighscoresParseItemPositionQueryAdapter(Context context, String className) {
        super();
        mParseQueryAdapter = new ContainedParseQueryAdapter(context, className);
        mContext = context;
    }

    @Override
    public int getCount() {
        // Before the query has loaded this is whatever the inner adapter reports, typically 0.
        return mParseQueryAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mParseQueryAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mParseQueryAdapter.getItemId(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // A ListView that registers with this adapter is attached to the inner adapter, so the
        // inner adapter's notifications reach it directly.
        mParseQueryAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mParseQueryAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Every item comes from a ParseQuery, so each one is cast to ParseObject.
        ParseObject object = (ParseObject) getItem(position);
        return getItemView(position, object, v, parent);
    }

    public View getItemView(int position, ParseObject object, View v, ViewGroup parent) {
        // A row is inflated only when nothing is recycled; a recycled row still holds the previous
        // row's values, so every field below is set again.
        if (v == null) {
            v = View.inflate(mContext, R.layout.game_over_highscore_row_layout, null);
        }

        // Score's position
        TextView positionTextView = (TextView) v.findViewById(R.id.positionTextView);
        // Positions are zero-based, so position 0 shows "#1" and position 99 shows "#100".
        int actualPosition = (position + 1);
        positionTextView.setText("#" + actualPosition);

        // Score's country flag
        ImageView countryFlagImageView = (ImageView) v.findViewById(R.id.countryFlagImageView);
        String countryCode = object.getString("countryCode");
        countryFlagImageView.setImageDrawable(null); // A recycled row may still show another flag
        if (countryCode != null) {
            // For example, a country code "BR" gives the name "flag_br".
            String drawableName = "flag_" + countryCode.toLowerCase();
            int resID = getResId(drawableName);
            // getResId returns -1 when no such drawable exists, which leaves the flag cleared.
            if (resID > 0) {
                countryFlagImageView.setImageResource(resID);
            }
        }

        // Score's country name
        TextView countryNameTextView = (TextView) v.findViewById(R.id.countryNameTextView);
        // The error text is set first so that a recycled row never keeps another player's country
        // name when this code is missing or has no localized name.
        countryNameTextView.setText(mContext.getResources().getString(R.string.shared_error));
        if (countryCode != null) {
            String localizedCountryName = Util.getLocalizedCountryName(countryCode);
            if (localizedCountryName != null) {
                countryNameTextView.setText(localizedCountryName);
            }
        }

        // Score's value
        TextView scoreTextView = (TextView) v.findViewById(R.id.scoreValueTextView);
        // Shows the stored number through its own toString, for example 1500.
        scoreTextView.setText(object.getNumber("score").toString());

        // Date and time of the score
        TextView dateTimeTextView = (TextView) v.findViewById(R.id.dateTimeTextView);
        Date date = object.getCreatedAt();
        // Medium style in the device locale gives the date only, with no time.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        dateTimeTextView.setText(dateFormat.format(date));

        // Score's owner name
        TextView usernameTextView = (TextView) v.findViewById(R.id.usernameTextView);
        usernameTextView.setText(object.getString("username"));

        return v;
    }

    /**
     * Finds a static field with this exact name on com.countrypicker.R.drawable. Any failure, such
     * as a missing field, is logged and returns -1.
     */
    private int getResId(String drawableName) {
        int resId;
        try {
            Class<com.countrypicker.R.drawable> res = com.countrypicker.R.drawable.class;
            Field field = res.getField(drawableName);
            // getInt takes null because the field is static.
            resId = field.getInt(null);
        } catch (Exception e) {
            Log.e("COUNTRYPICKER", "Failure to get drawable id.", e);
            resId = -1;
        }
        return resId;
    }
}
