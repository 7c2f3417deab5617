/*
 * Lists every ISO country as a Locale in the app's language, sorted by its display name using the
 * collation rules of that language. One row holds the selection, which getView draws as a checked
 * row. The constructor picks the selection by country code, falling back to the app locale's
 * country. setSelectedIndex only stores the index, so the caller must call notifyDataSetChanged to
 * redraw the rows.
 */
package net.cytenix.alphacomm.shop.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * All ISO countries as Locales in the app's language, sorted by their names in that language. One
 * row is the selected one and shows a check mark.
 */
public class CountriesAdapter extends BaseAdapter {

    private static final int LAYOUT_ID = android.R.layout.simple_list_item_single_choice;

    private final LayoutInflater mInflater;
    private final Locale mAppLocale;
    private final List<Locale> mCountries;
    private int mSelectedIndex;

    /**
     * Selects currentCountry by its country code; when it names no country in the list, the
     * app's own country is selected instead.
     */
    public CountriesAdapter(Context context, Locale appLocale, Locale currentCountry) {
        mInflater = LayoutInflater.from(context);
        mAppLocale = appLocale;
        mCountries = createCountries(appLocale);
        // Codes are matched ignoring case, so "de" finds the entry with code "DE".
        mSelectedIndex = indexOf(currentCountry.getCountry());
        if (mSelectedIndex < 0) {
            mSelectedIndex = indexOf(appLocale.getCountry());
        }
    }

    private static List<Locale> createCountries(final Locale appLocale) {
        List<Locale> countries = new ArrayList<>();
        for (String country : Locale.getISOCountries()) {
            // Later code reads only the country part of each Locale, through getCountry and
            // getDisplayCountry.
            countries.add(new Locale(appLocale.getLanguage(), country));
        }
        // A Collator compares by the language's rules rather than by raw character codes, so
        // accented names sort beside their base letters.
        final Collator collator = Collator.getInstance(appLocale);
        Collections.sort(countries, new Comparator<Locale>() {
            @Override
            public int compare(Locale first, Locale second) {
                return collator.compare(first.getDisplayCountry(appLocale), second.getDisplayCountry(appLocale));
            }
        });
        return countries;
    }

    private int indexOf(String country) {
        for (int i = 0; i < mCountries.size(); i++) {
            // Linear scan that returns the first match, or -1 when no entry has that code.
            if (mCountries.get(i).getCountry().equalsIgnoreCase(country)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mCountries.size();
    }

    @Override
    public Locale getItem(int position) {
        return mCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, which holds because the list is built once and not changed in
        // the code shown.
        return position;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Only stores the index; the caller redraws the rows with notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    public Locale getSelected() {
        // Goes through getItem, so the stored index must lie within the list.
        return getItem(mSelectedIndex);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the root of the platform's single-choice layout being a
        // CheckedTextView.
        CheckedTextView view = (CheckedTextView) (convertView != null
                ? convertView : mInflater.inflate(LAYOUT_ID, parent, false));
        view.setText(getItem(position).getDisplayCountry(mAppLocale));
        // The check is set on every bind, so a recycled row drops a stale check mark.
        view.setChecked(position == mSelectedIndex);
        return view;
    }
}
