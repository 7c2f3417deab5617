/*
 * Shows the shop tab and runs its banner carousel. onViewCreated looks up the views, wires them in
 * initViews and starts loadScreenData, which fires the provider and banner requests side by side.
 * The provider answer switches between the category pager, the no-data view and the no-internet
 * view. The banner answer fills a horizontal RecyclerView. A main-looper Handler reposts
 * mBannerSwitcher to move it forward, started from onResume and showBanners and removed in onPause
 * and onDestroyView. Picking a product builds an Order and hands it to the number input or the
 * payment methods.
 */
package net.cytenix.alphacomm.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.data.ServiceCosts;
import net.cytenix.alphacomm.manualtopup.InputCodeFragment;
import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.shop.input.InputNumberFragment;
import net.cytenix.alphacomm.shop.product.CategoriesPagerAdapter;
import net.cytenix.alphacomm.shop.product.CategoryView;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.view.NoDataView;
import net.cytenix.alphacomm.view.NoInternetView;
import net.cytenix.alphacomm.view.PaddingItemDecoration;

/**
 * Root of the Shop tab: banners on top, switching by themselves, and the first provider's
 * categories with their products, one page each. A chosen product becomes an order that goes on
 * to the number (when the product needs one) and the payment methods. Vouchers are redeemed from
 * here too.
 */
public class ShopFragment extends TabRootFragment {

    //region Views

    private NoInternetView mNoInternetView;
    /**
     * Holds both the banners and the categories; hidden while the no-internet view reports a
     * provider failure.
     */
    private View mShopContent;
    private RecyclerView mBannersView;
    private ViewPager mCategoriesPager;
    private NoDataView mNoDataView;

    //endregion

    //region Params

    private final Handler mBannerHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows the next banner, after the last one the first again, and plans the next switch.
     */
    private final Runnable mBannerSwitcher = new Runnable() {
        @Override
        public void run() {
            showNextBanner();
            // Reposts itself even when showNextBanner did nothing, so the loop runs until
            // stopBannerSwitching removes it.
            mBannerHandler.postDelayed(this, Constants.BANNER_AUTO_SWITCH_TIME);
        }
    };

    //endregion

    //region Lifecycle

    @Override
    protected int getLayoutId() {
        return R.layout.f_shop;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_shop";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fields are filled before initViews and loadScreenData, which both use them.
        mNoInternetView = view.findViewById(R.id.no_internet_container);
        mShopContent = view.findViewById(R.id.shop_content);
        mBannersView = view.findViewById(R.id.banners);
        mCategoriesPager = view.findViewById(R.id.categories);
        mNoDataView = view.findViewById(R.id.no_data_view);

        initViews(view);
        // Runs on every view creation, so a view rebuilt from the back stack loads providers and
        // banners again.
        loadScreenData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // startBannerSwitching posts only while isResumed() is true; the pause and destroy
        // callbacks below remove what it posts.
        startBannerSwitching();
    }

    @Override
    public void onPause() {
        super.onPause();

        // No banner scrolls while the fragment is paused.
        stopBannerSwitching();
    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes, so a pending switch never scrolls a RecyclerView of a
        // destroyed view.
        stopBannerSwitching();

        super.onDestroyView();
    }

    //endregion

    //region Process

    private void initViews(View view) {
        mNoDataView.setText(R.string.no_products_found);

        mNoInternetView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying repeats both requests, not only the failed provider call.
                loadScreenData();
            }
        });

        // One banner at a time, snapping into place like a page.
        mBannersView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mBannersView.addItemDecoration(new PaddingItemDecoration(getResources().getDimensionPixelSize(R.dimen.space_small)));
        new PagerSnapHelper().attachToRecyclerView(mBannersView);
        // Stays hidden until showBanners receives at least one banner.
        mBannersView.setVisibility(View.GONE);

        view.findViewById(R.id.redeem_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentIfPossible(InputCodeFragment.newInstance());
            }
        });
    }

    /**
     * Providers and banners are asked at the same time. Only the providers make the shop; without
     * banners it works all the same, so their loading shows no progress and no error.
     */
    protected void loadScreenData() {
        // Only a provider failure ends this loading state with an error; banner results never
        // touch mNoInternetView.
        mNoInternetView.onDataLoadingStarted();

        executeRequest().getProviders(new FragmentResultListener<ProviderDto[]>(this) {
            @Override
            public void onSuccess(ProviderDto[] providers) {
                // The answer can arrive after the fragment left or its view was destroyed; the
                // view fields would then be stale.
                if (!isAdded() || getView() == null) {
                    return;
                }

                mShopContent.setVisibility(View.VISIBLE);
                showProviders(providers);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (!isAdded() || getView() == null) {
                    return;
                }

                // The default failure handling runs first, then the content is replaced by the
                // error view with its retry button.
                super.onFailure(errorInfo);

                mShopContent.setVisibility(View.GONE);
                mNoInternetView.onDataLoadingFailed(errorInfo);
            }
        });

        // Overriding onExecutionFinished without calling super skips the base listener's finish
        // step for this request.
        executeRequest(false).getBannersInfo(new FragmentResultListener<BannerInfoDto[]>(this) {
            @Override
            public void onExecutionFinished() {
                // No loading state was started for the banners.
            }

            @Override
            public void onSuccess(BannerInfoDto[] banners) {
                if (!isAdded() || getView() == null) {
                    return;
                }

                showBanners(banners);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (!isAdded() || getView() == null) {
                    return;
                }

                // A banner failure is only logged and the strip hidden; the shop stays usable.
                CLogger.w(tag, "Banners not loaded, code " + errorInfo.getCode());
                mBannersView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only the first provider is offered.
     */
    protected void showProviders(ProviderDto[] providers) {
        // Every step is checked for null: a null array, an empty array, a null first provider or
        // one without categories all count as no categories and show the no-data view.
        boolean hasCategories = providers != null && providers.length > 0 && providers[0] != null
                && providers[0].getCategories() != null && providers[0].getCategories().length > 0;

        mNoDataView.setVisibility(hasCategories ? View.GONE : View.VISIBLE);
        mCategoriesPager.setVisibility(hasCategories ? View.VISIBLE : View.GONE);
        if (hasCategories) {
            // A new adapter on each load replaces the pages of an earlier load.
            mCategoriesPager.setAdapter(new CategoriesPagerAdapter(providers[0], mOnProductSelectedListener, true));
        }
    }

    protected void showBanners(BannerInfoDto[] banners) {
        // Null and empty both hide the strip, and no switching starts.
        if (banners == null || banners.length == 0) {
            mBannersView.setVisibility(View.GONE);
            return;
        }

        mBannersView.setVisibility(View.VISIBLE);
        mBannersView.setAdapter(new BannersAdapter(banners, new OnBannerClickListener() {
            @Override
            public void onBannerClick(BannerInfoDto banner) {
                openBannerLink(banner);
            }
        }));

        // The banners may arrive after onResume, so the switching starts here too.
        startBannerSwitching();
    }

    protected void openBannerLink(BannerInfoDto banner) {
        // A banner without a link ignores taps and tracks no event.
        if (TextUtils.isEmpty(banner.getLink())) {
            return;
        }

        trackEvent("banner_click", banner.getLink());
        showFragmentIfPossible(new WebViewFragment.Builder(banner.getLink()).build());
    }

    private void startBannerSwitching() {
        // Clearing first keeps calls from onResume and showBanners from queuing two switchers,
        // which would switch twice as often.
        mBannerHandler.removeCallbacks(mBannerSwitcher);
        // Banners that arrive while paused post nothing; the next onResume starts the loop.
        if (isResumed()) {
            mBannerHandler.postDelayed(mBannerSwitcher, Constants.BANNER_AUTO_SWITCH_TIME);
        }
    }

    private void stopBannerSwitching() {
        mBannerHandler.removeCallbacks(mBannerSwitcher);
    }

    private void showNextBanner() {
        // The switcher can fire before banners are set or without an adapter.
        if (mBannersView == null || mBannersView.getAdapter() == null) {
            return;
        }

        int count = mBannersView.getAdapter().getItemCount();
        // One banner or none has nothing to switch to.
        if (count < 2) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) mBannersView.getLayoutManager();
        // During a scroll no item may be fully visible, so the first partly visible one is used
        // instead.
        int current = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (current == RecyclerView.NO_POSITION) {
            current = layoutManager.findFirstVisibleItemPosition();
        }
        // The modulo wraps around: with 3 banners and current 2 it scrolls to (2+1)%3 = 0; if both
        // lookups give NO_POSITION (-1) it scrolls to (-1+1)%3 = 0 too.
        mBannersView.smoothScrollToPosition((current + 1) % count);
    }

    //endregion

    //region Callbacks

    /**
     * A product that is topped up onto a number asks for the number first. The product's service
     * amount goes on the order as its service costs, which the order overview adds to the total.
     */
    private final CategoryView.OnProductSelectedListener mOnProductSelectedListener = new CategoryView.OnProductSelectedListener() {
        @Override
        public void onProductSelected(ProductDto product, CategoryDto category, ProviderDto provider) {
            trackEvent("product_selected", product.getName());

            Order order = new Order(product, provider);
            // Only an amount above zero adds service costs; intValue drops any fraction, so 2.75
            // becomes 2.
            if (product.getServiceAmount().compareTo(BigDecimal.ZERO) > 0) {
                order.setServiceCosts(new ServiceCosts(getString(R.string.service_cost_title),
                        product.getServiceAmount().intValue()));
            }
            // Either way the same order object, with its service costs set, goes to the next
            // screen.
            if (product.requiresMsisdn()) {
                showFragmentIfPossible(InputNumberFragment.newInstance(order));
            } else {
                navigateToPaymentMethods(order);
            }
        }
    };

    //endregion

    //region Banners

    interface OnBannerClickListener {
        void onBannerClick(BannerInfoDto banner);
    }

    /**
     * One image per banner; a tap reports the banner.
     */
    static class BannersAdapter extends RecyclerView.Adapter<BannersAdapter.BannerHolder> {

        private final BannerInfoDto[] mBanners;
        private final OnBannerClickListener mOnBannerClickListener;

        BannersAdapter(BannerInfoDto[] banners, OnBannerClickListener onBannerClickListener) {
            // The array is kept as given, not copied; getItemCount and onBindViewHolder read it
            // directly.
            mBanners = banners;
            mOnBannerClickListener = onBannerClickListener;
        }

        @Override
        public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_banner, parent, false);
            return new BannerHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BannerHolder holder, int position) {
            final BannerInfoDto banner = mBanners[position];

            if (!TextUtils.isEmpty(banner.getImage())) {
                // Picasso loads the image URL into the holder's ImageView.
                Picasso.get().load(banner.getImage()).into(holder.image);
            } else {
                // A recycled holder may still have a load running for its earlier banner;
                // cancelling keeps that image from landing on this one.
                Picasso.get().cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
            }

            // Rebound on every bind, as a recycled row shows another banner.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnBannerClickListener.onBannerClick(banner);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mBanners.length;
        }

        static class BannerHolder extends RecyclerView.ViewHolder {

            final ImageView image;

            BannerHolder(View itemView) {
                super(itemView);
                // Looked up once per holder, so binding does no view search.
                image = itemView.findViewById(R.id.image);
            }
        }
    }

    //endregion
}
