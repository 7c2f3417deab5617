/*
 * Shows the signed-in user's paged order history. loadScreenData sends the first-page orders
 * request and the providers request together. Each success stores its result and calls
 * onSuccessDataLoaded, which waits until both are present and then builds a fresh adapter and sets
 * the load-more footer and the empty view. The footer loads later pages through loadMoreData,
 * whose page number comes from the number of rows already shown, and orders already in the list
 * are skipped when a page is appended. Logout drops the adapter, while view creation, login and
 * back stack clearing reload the data when the user is authorized.
 */
package net.cytenix.alphacomm.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.ShowHistoryEvent;
import net.cytenix.alphacomm.basic.RegisteredFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.LoadMoreView;
import net.cytenix.alphacomm.view.NoDataView;
import net.cytenix.alphacomm.view.NoInternetView;

public class HistoryFragment extends RegisteredFragment {

    /**
     * Page numbers start at 1.
     */
    private static final int INITIAL_PAGE_INDEX = 1;

    private ListView mHistoryListView;

    private NoInternetView mNoInternetView;

    private NoDataView mNoDataView;

    /**
     * The first page from the latest loadScreenData call. It stays null until that response
     * arrives.
     */
    private OrderDto[] mOrders;

    private HistoryAdapter mHistoryAdapter;

    private LoadMoreView mLoadMoreFooter;

    private ProviderDto[] mProviders;

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment_history);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackEvent(new ShowHistoryEvent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHistoryListView = view.findViewById(R.id.history);
        mNoInternetView = view.findViewById(R.id.no_internet_container);
        mNoDataView = view.findViewById(R.id.no_data_view);
        // Inflated once with no parent. It is attached to the list only when a full first page
        // arrives.
        mLoadMoreFooter = (LoadMoreView) LayoutInflater.from(getActivity()).inflate(R.layout.v_load_more_button, null);

        initViews();
        updateViews();
    }

    @Override
    public boolean clearBackStack() {
        // clearBackStack can run before the view exists. isViewCreated prevents touching views
        // that are still null.
        if (isViewCreated()) {
            updateViews();
        }

        return super.clearBackStack();
    }

    protected void updateViews() {
        if (isAuthorized()) {
            loadScreenData();
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();

        if (isViewCreated()) {
            updateViews();
        }
    }

    @Override
    protected void onLogout() {
        super.onLogout();

        // Clearing empties the shown rows. A null adapter makes getPageToLoad count 0 rows until
        // the next load builds a new adapter.
        if (mHistoryAdapter != null) {
            mHistoryAdapter.clear();
            mHistoryAdapter.notifyDataSetChanged();
            mHistoryAdapter = null;
        }
    }

    @Override
    protected String getLoginScreenMessage() {
        return getString(R.string.login_header_history);
    }

    private void initViews() {
        mNoDataView.setText(R.string.no_payment_history_yet);

        mNoInternetView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenData();
            }
        });

        mLoadMoreFooter.setOnLoadMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreData();
            }
        });

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // An order without a core product shows a toast instead of opening its details.
                OrderDto order = mHistoryAdapter.getItem(index);
                if (order.getCoreProduct() == null) {
                    Dialogs.showToast(getActivity(), R.string.no_products_found);
                    return;
                }

                trackEvent("history_item_details", "orderId_" + order.getOrderId());
                HistoryItemFragment fragment = HistoryItemFragment.newInstance(order);
                showFragmentIfPossible(fragment);
            }
        });
    }

    protected void loadMoreData() {
        int pageIndex = getPageToLoad();
        // On success the page is appended to the current adapter. On failure the error goes to the
        // footer so it can stop its loading state.
        Singletons.getRestApi().getOrders(Constants.HISTORY_PAGE_SIZE, pageIndex, new FragmentResultListener<OrdersDto>(this) {

            @Override
            public void onSuccess(OrdersDto result) {
                // A detached fragment ignores the response, because its views and adapter may no
                // longer be usable.
                if (!isAdded()) {
                    return;
                }

                onSuccessDataUpdated(result);
            }

            @Override
            public void onFailure(ErrorInfo error) {
                if (!isAdded()) {
                    return;
                }

                super.onFailure(error);
                onDataUpdateFailure(error);
            }
        });

    }

    private int getPageToLoad() {
        int loadedCount = mHistoryAdapter == null ? 0 : mHistoryAdapter.getCount();
        // Integer division: if the page size were 10, 25 loaded rows would give 25 / 10 + 1 = 3.
        return (loadedCount / Constants.HISTORY_PAGE_SIZE) + INITIAL_PAGE_INDEX;
    }

    private void onDataUpdateFailure(ErrorInfo error) {
        mLoadMoreFooter.stopLoading(error);
    }

    private void onSuccessDataUpdated(OrdersDto result) {
        mLoadMoreFooter.stopLoading();
        // Duplicates are filtered with contains, so two orders count as the same whenever
        // OrderDto's equals says they are.
        List<OrderDto> alreadyLoaded = mHistoryAdapter.getAll();

        List<OrderDto> newItems = new ArrayList<>();
        for (OrderDto orderDto : result.getOrders()) {
            if (!alreadyLoaded.contains(orderDto)) {
                newItems.add(orderDto);
            }
        }

        mHistoryAdapter.addItems(newItems);

        // A page shorter than the page size is taken as the last page, so the footer is removed.
        if (result.getOrders().length < Constants.HISTORY_PAGE_SIZE) {
            mHistoryListView.removeFooterView(mLoadMoreFooter);
        }
    }

    private boolean isViewCreated() {
        // The list view is assigned only in onViewCreated, so a non-null value means the views
        // exist.
        return mHistoryListView != null;
    }

    protected void loadScreenData() {
        mNoInternetView.onDataLoadingStarted();
        // Results of an earlier load must not count as arrived.
        mOrders = null;
        mProviders = null;

        // The list is built anew from this page, so it is always the first one.
        executeRequest().getOrders(Constants.HISTORY_PAGE_SIZE, INITIAL_PAGE_INDEX, new FragmentResultListener<OrdersDto>(this) {

            @Override
            public void onSuccess(OrdersDto result) {
                if (!isAdded()) {
                    return;
                }

                mOrders = result.getOrders();
                onSuccessDataLoaded();
            }

            @Override
            public void onFailure(ErrorInfo error) {
                if (!isAdded()) {
                    return;
                }

                super.onFailure(error);
                onDataLoadedFailure(error);
            }
        });

        // No onFailure override is given here. If the providers request fails, mProviders stays
        // null and onSuccessDataLoaded keeps returning early until another load.
        executeRequest(false).getProviders(new FragmentResultListener<ProviderDto[]>(this) {

            @Override
            public void onExecutionFinished() {

            }

            @Override
            public void onSuccess(ProviderDto[] providers) {
                if (!isAdded()) {
                    return;
                }

                mProviders = providers;
                onSuccessDataLoaded();
            }
        });
    }

    protected void onDataLoadedFailure(ErrorInfo error) {
        mNoInternetView.onDataLoadingFailed(error);
    }

    protected void onSuccessDataLoaded() {
        // Whichever of the two responses arrives second passes this check and builds the list.
        if (mOrders == null || mProviders == null) {
            return;
        }

        // A full page of 20 suggests there are more, so the load-more footer is shown, once.
        if (mOrders.length >= Constants.HISTORY_PAGE_SIZE) {
            // Checking the footer count keeps repeated reloads from adding the footer twice.
            if (mHistoryListView.getFooterViewsCount() == 0) {
                mHistoryListView.addFooterView(mLoadMoreFooter);
            }
        } else if (mHistoryListView.getFooterViewsCount() > 0) {
            mHistoryListView.removeFooterView(mLoadMoreFooter);
        }

        // The orders are copied into an ArrayList because Arrays.asList is fixed-size, and the
        // adapter's add methods would throw on it.
        mHistoryAdapter = new HistoryAdapter(getActivity(), new ArrayList<>(Arrays.asList(mOrders)), mProviders);
        mHistoryListView.setAdapter(mHistoryAdapter);

        // The empty-history view shows only when the first page has no orders.
        mNoDataView.setVisibility(mOrders.length > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_transaction_history";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_history;
    }

    @Override
    protected String getLoginAnalyticsScreenName() {
        return "screen_login_transaction_history";
    }

    @Override
    protected String getLoginEventName() {
        return "user_login_transactions";
    }
}
