/*
 * Lists the phone numbers that have automatic top-ups and opens the create screen or an item's
 * details. Each onResume reloads the number list with getAutoTopUpList. The first non-empty result
 * creates the AutoTopUpAdapter, and later results are passed to addNew; an empty result shows the
 * no-data view and clears the adapter. The adapter fetches per-number data through mBalanceLoader,
 * which forwards each response to its listener only while the fragment is still added.
 */
package net.cytenix.alphacomm.autopopup;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListenerStub;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.OnResultListener;
import net.cytenix.alphacomm.view.NoDataView;

/**
 * AutoPopUp list screen
 */
public class AutoTopUpListFragment extends BaseFragment
{
    private NoDataView mNoDataView;
    private ListView mAutoTopUpItems;
    private AutoTopUpAdapter mAdapter;

    /**
     * Passed to the adapter to request one number's top-up data. A detached fragment neither
     * starts the request nor delivers its result, so the listener may never be called.
     */
    protected AutoTopUpAdapter.IBalanceLoader mBalanceLoader = new AutoTopUpAdapter.IBalanceLoader()
    {
        @Override
        public void load(final AutoTopUp autoTopUp, final OnResultListener<AutoTopUpDto> listener)
        {
            if (!isAdded())
            {
                return;
            }

            executeRequest(false).getAutoTopUp(
                autoTopUp.getMsisdn(), new ResultListenerStub<AutoTopUpDto>()
                {

                    @Override
                    public void onSuccess(AutoTopUpDto result)
                    {
                        if (!isAdded())
                        {
                            return;
                        }

                        listener.onResult(result);
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo)
                    {
                        if (!isAdded())
                        {
                            return;
                        }

                        listener.onFailure(errorInfo);
                    }
                });
        }
    };

    public static AutoTopUpListFragment newInstance()
    {
        return new AutoTopUpListFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mNoDataView = view.findViewById(R.id.no_data_view);
        mAutoTopUpItems = view.findViewById(android.R.id.list);

        initViews(view);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updateViews();
    }

    @Override
    protected String getActionBarTitle()
    {
        return getString(R.string.auto_topup);
    }

    @Override
    protected void onLogout()
    {
        super.onLogout();
        // Empties the list on logout so the previous items are no longer displayed.
        if (mAdapter != null)
        {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initViews(View view)
    {
        mNoDataView.setText(R.string.no_auto_topup_items_yet);

        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AutoTopUpFragment fragment = AutoTopUpFragment.newInstance();
                showFragmentIfPossible(fragment);
            }
        });

        mAutoTopUpItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Taps are ignored while a request is in progress and for items whose isLoaded is
                // false, so details open only for fully loaded entries.
                if (isLoading())
                {
                    return;
                }

                AutoTopUp topUp = mAdapter.getItem(position);

                if (topUp.isLoaded())
                {
                    AutoTopUpDetailsFragment fragment = AutoTopUpDetailsFragment.newInstance(topUp);
                    showFragmentIfPossible(fragment);
                }
            }
        });
    }

    private void updateViews()
    {
        // The adapter field outlives the view, so it is reattached to the new ListView after the
        // view is recreated, showing the old items while the reload runs.
        loadScreenData();

        if (mAdapter != null)
        {
            mAutoTopUpItems.setAdapter(mAdapter);
        }
    }

    private void loadScreenData()
    {
        // Hidden before each request and shown again only if the result is empty.
        mNoDataView.setVisibility(View.GONE);

        executeRequest().getAutoTopUpList(new FragmentResultListener<Msisdns>(this)
        {
            @Override
            public void onSuccess(Msisdns result)
            {
                if (!isAdded())
                {
                    return;
                }

                // A null array and an empty array are treated the same: no-data view shown and any
                // existing items cleared.
                if (result.getMsisdns() == null || result.getMsisdns().length == 0)
                {
                    mNoDataView.setVisibility(View.VISIBLE);

                    if (mAdapter != null)
                    {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    return;
                }

                // The adapter is created on the first non-empty result. Later results go to addNew
                // on the same adapter, followed by a refresh.
                if (mAdapter == null)
                {
                    mAdapter = new AutoTopUpAdapter(
                        getActivity(), result.getMsisdns(), mBalanceLoader);
                    mAutoTopUpItems.setAdapter(mAdapter);
                }
                else
                {
                    mAdapter.addNew(result.getMsisdns());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "screen_auto_topup_list";
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.f_autopopup_list;
    }
}
