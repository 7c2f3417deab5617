/*
 * Pages a provider's categories in a ViewPager, one page per category, each page a ListView of
 * that category's products. A page gets a header with a custom amount entry when its category
 * allows one, and a fixed shop header when the adapter was created with withHeader. Picking a
 * listed product and entering a custom amount both end in the same OnProductSelectedListener call
 * with the category and provider; when that listener is null, selections are ignored.
 */
package net.cytenix.alphacomm.shop.product;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class CategoriesPagerAdapter extends PagerAdapter {

    private final ProviderDto mProvider;
    private final CategoryView.OnProductSelectedListener mOnProductSelectedListener;
    private final View[] mViews;
    private final boolean mWithHeader;

    public CategoriesPagerAdapter(final ProviderDto pProvider,
                                  final CategoryView.OnProductSelectedListener pOnProductSelectedListener,
                                  final boolean withHeader) {
        mProvider = pProvider;
        // getCount reads mProvider, so mProvider has to be assigned before this line; a provider
        // with null categories gives an empty array.
        mViews = new View[getCount()];
        mOnProductSelectedListener = pOnProductSelectedListener;
        mWithHeader = withHeader;
    }

    @Override
    public int getCount() {
        // A null category array counts as zero pages instead of failing.
        return mProvider.getCategories() != null ? mProvider.getCategories().length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mProvider.getCategories()[position].getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews[position];
        final CategoryDto category = mProvider.getCategories()[position];
        if (view == null) {
            view = instantiateItem(container.getContext(), container, category);
        }
        // The view is added to the container here and removed again in destroyItem.
        container.addView(view);
        return view;
    }

    protected View instantiateItem(Context context, ViewGroup container, final CategoryDto category) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.i_category_list, container, false);
        IProductAdapter adapter = new ProductsAdapter(context, category, mProvider);

        ListView listView = view.findViewById(android.R.id.list);

        // Only categories with a custom amount get this header: bold title, allowed range, then
        // the amount input, stacked vertically.
        if (category.withCustomAmount()) {
            int vertPadding = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            int standardPadding = context.getResources().getDimensionPixelSize(R.dimen.space_standard);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(standardPadding, vertPadding, standardPadding, 0);
            TextView titleTextView = new TextView(context);
            titleTextView.setLayoutParams(params);
            titleTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleTextView.setTypeface(null, Typeface.BOLD);
            titleTextView.setText(category.getTitle());

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(standardPadding, 0, standardPadding, 0);
            TextView rangeTextView = new TextView(context);
            rangeTextView.setLayoutParams(params);
            rangeTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Fills the two placeholders of dynamic_topup_range with the category's minimum and
            // maximum amounts, both formatted by formatMoneyInt.
            rangeTextView.setText(
                    String.format(
                            context.getString(R.string.dynamic_topup_range),
                            ValuesFormatter.formatMoneyInt(context, category.getProductsRange().getMin()).toString(),
                            ValuesFormatter.formatMoneyInt(context, category.getProductsRange().getMax()).toString()
                    )
            );

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(standardPadding, vertPadding, standardPadding, vertPadding);
            CustomAmountView customAmountView = new CustomAmountView(context);
            customAmountView.setLayoutParams(params);
            customAmountView.setCategory(category);
            customAmountView.setOnAmountSelectedListener(new CustomAmountView.OnAmountSelectedListener() {
                @Override
                public void onAmountSelected(String productId, BigDecimal price, String productTitle) {
                    if (mOnProductSelectedListener != null) {
                        // An entered amount becomes a new ProductDto carrying the provider image
                        // and the range's request type, so listeners receive it just like a listed
                        // product.
                        final ProductDto productDto = new ProductDto(productId, price, productTitle, mProvider.getImage(), BigDecimal.ZERO, category.getProductsRange().getRequestType());
                        mOnProductSelectedListener.onProductSelected(productDto, category, mProvider);
                    }
                }
            });

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(titleTextView);
            linearLayout.addView(rangeTextView);
            linearLayout.addView(customAmountView);

            // Headers go in before setAdapter below, which older ListView versions require; the
            // custom amount header is added first and so sits above the shop header.
            listView.addHeaderView(linearLayout);
        }

        if (mWithHeader) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View headerView = layoutInflater.inflate(R.layout.v_shop_header, listView, false);
            ((TextView) headerView.findViewById(R.id.initial_page_header)).setText("So einfach ist das!");
            listView.addHeaderView(headerView);
        }


        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnProductSelectedListener != null) {
                    // position indexes category.getProducts() directly, so the adapter must report
                    // positions within that array, not counting the list headers.
                    mOnProductSelectedListener.onProductSelected(category.getProducts()[position], category, mProvider);
                }
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view is detached from the pager; instantiateItem adds a view again when the
        // page comes back.
        container.removeView((View) object);
    }
}
