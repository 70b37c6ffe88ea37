/* Stand-in for the country picker library's listener: told the country that the user picks. */
package com.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code);
}
