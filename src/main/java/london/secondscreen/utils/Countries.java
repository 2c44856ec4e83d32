/*
 * Builds a country picker list from the locales the device offers. loadCountryLocales keeps one
 * locale per country code, and displayCountries turns that map into a list. In that list a fixed
 * set of codes comes first in its own order, and every other country follows, sorted by display
 * name.
 */
package london.secondscreen.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Countries {

    /**
     * These codes are shown first, in this order; a code missing from the map is skipped rather
     * than left as a gap.
     */
    static final String[] FIRST_DISPLAY_COUNTRIES = {
            "DE", "FR", "GB", "IT", "ES", "PL", "RO", "NL", "GR", "PT",
            "BE", "CZ", "HU", "SE", "AT", "BG", "DK", "SK", "FI", "IE",
            "HR", "LT", "LV", "SI", "EE", "CY", "LU", "MT"
    };

    public static Map<String, Locale> loadCountryLocales() {
        final Map<String, Locale> countryToLocaleMap = new HashMap<String, Locale>();
        for (Locale locale : Locale.getAvailableLocales()) {
            String country = locale.getCountry();
            // Only the first locale seen for each code is kept, so the winner depends on the order
            // getAvailableLocales returns. Locales with no country or no display name are dropped.
            if (!TextUtils.isEmpty(country) && !countryToLocaleMap.containsKey(country) && !TextUtils.isEmpty(locale.getDisplayCountry())) {
                countryToLocaleMap.put(country, locale);
            }
        }
        return countryToLocaleMap;
    }

    public static List<Locale> displayCountries(Map<String, Locale> countryLocales) {
        List<Locale> list = new ArrayList<>();

        for (String country : FIRST_DISPLAY_COUNTRIES) {
            Locale locale = countryLocales.get(country);
            if (locale != null) {
                list.add(locale);
            }
        }

        List<Locale> rest = new ArrayList<Locale>();
        Set<String> exclude = new HashSet<String>(Arrays.asList(FIRST_DISPLAY_COUNTRIES));

        for (Map.Entry<String, Locale> entry : countryLocales.entrySet()) {
            if (!exclude.contains(entry.getKey())) {
                rest.add(entry.getValue());
            }
        }

        // Names are compared with String.compareTo, i.e. by character codes in the default
        // locale's display names, not by a locale collator.
        Collections.sort(rest, new Comparator<Locale>() {
            @Override public int compare(Locale locale, Locale locale2) {
                return locale.getDisplayCountry().compareTo(locale2.getDisplayCountry());
            }
        });

        list.addAll(rest);

        return list;
    }
}
