/*
 * Lets the user pick a country from a list and returns the choice to the caller. The starting
 * locale and a ResultReceiver travel in the fragment arguments; they are read back in onCreate and
 * used in onViewCreated. Tapping a row only moves the adapter's selection. Pressing the select
 * button sends the selected Locale through the receiver under the "locale" key with RESULT_OK,
 * then pops this fragment.
 */
package net.cytenix.alphacomm.shop.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;

public class ChooseCountryFragment extends BaseFragment {

    private Locale mCurrentCountry;
    private ResultReceiver mReceiver;

    /**
     * The argument keys "locale" and "result_receiver" must match the keys read in onCreate; the
     * receiver is stored as a Parcelable, so it can be delivered back to the caller's
     * ResultReceiver.
     */
    public static ChooseCountryFragment newInstance(Locale currentCountry,
                                                    ResultReceiver receiver) {
        ChooseCountryFragment fragment = new ChooseCountryFragment();
        Bundle args = new Bundle();
        args.putSerializable("locale", currentCountry);
        args.putParcelable("result_receiver", receiver);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are always set by newInstance, so getArguments() is expected to be non-null
        // here; creating the fragment another way would fail at this line.
        mCurrentCountry = (Locale) getArguments().getSerializable("locale");
        mReceiver = getArguments().getParcelable("result_receiver");
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_choose_country;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.choose_country);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The law text is a format string that receives the current country's display name, for
        // example the name of the country of the Locale passed to newInstance.
        String law = getString(R.string.choose_country_law);
        ((TextView) view.findViewById(R.id.title))
                .setText(String.format(law, mCurrentCountry.getDisplayCountry()));
        view.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);

        // The adapter is built from the app locale and the current country; getSelected() later
        // reports whichever row setSelectedIndex last marked.
        final CountriesAdapter adapter = new CountriesAdapter(getActivity(), BuildConfig.APP_LOCALE, mCurrentCountry);
        ListView contentView = view.findViewById(android.R.id.list);
        contentView.setVisibility(View.VISIBLE);
        contentView.setAdapter(adapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Selection is only recorded in the adapter; notifyDataSetChanged redraws the rows
                // so the new selection shows, and nothing is sent until submit is pressed.
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
            }
        });

        Button submit = view.findViewById(R.id.select);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle writeBundle = new Bundle();
                writeBundle.putSerializable("locale", adapter.getSelected());
                // The caller reads the result under the same "locale" key, so this key must stay
                // in step with the receiver's onReceiveResult.
                mReceiver.send(Activity.RESULT_OK, writeBundle);
                popBackStackIfPossible();
            }
        });
    }
}
