/*
 * Stand-in for the country picker library (no registry serves it): a dialog, titled with the
 * given text, that lists the countries java.util.Locale knows by their names in the default
 * locale. Its placeholder flags, flag_<code>, lie in stubs/res/drawable.
 */
package com.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private static final String DIALOG_TITLE = "dialogTitle";

    private CountryPickerListener mListener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] codes = Locale.getISOCountries();
        final Locale[] countries = new Locale[codes.length];
        for (int i = 0; i < countries.length; ++i) {
            countries[i] = new Locale("", codes[i]);
        }
        final Collator collator = Collator.getInstance();
        Arrays.sort(countries, new Comparator<Locale>() {
            @Override
            public int compare(Locale a, Locale b) {
                return collator.compare(a.getDisplayCountry(), b.getDisplayCountry());
            }
        });
        final String[] names = new String[countries.length];
        for (int i = 0; i < countries.length; ++i) {
            names[i] = countries[i].getDisplayCountry();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(DIALOG_TITLE))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onSelectCountry(names[which], countries[which].getCountry());
                        }
                    }
                })
                .create();
    }
}
