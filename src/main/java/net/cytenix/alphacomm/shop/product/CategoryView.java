/*
 * Shows one category as a panel of product buttons plus an optional custom amount input, inflated
 * from v_product_panel. setData fills the panel and stores the category and provider, which the
 * custom amount callback reads later, so setData must run before the user can enter an amount. A
 * button press and an entered amount both go through onProductSelected, which clears the custom
 * amount error and then calls the listener if one is set.
 */
package net.cytenix.alphacomm.shop.product;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class CategoryView extends LinearLayout {

    /**
     * Receives the chosen product together with the category and provider it came from;
     * CategoriesPagerAdapter reports its selections through the same interface.
     */
    public static interface OnProductSelectedListener {
        void onProductSelected(final ProductDto pProduct, final CategoryDto category, final ProviderDto provider);
    }

    /**
     * Caps the buttons: a category with 6 products shows the first 4, one with 2 shows both.
     */
    private static final int MAX_DEFAULT_PRODUCTS = 4;
    private LinearLayout mProductsContainer;
    private CustomAmountView mCustomAmountView;
    private OnProductSelectedListener mOnProductSelectedListener;
    private CategoryDto mCategory;
    private ProviderDto mProvider;

    public CategoryView(Context context) {
        super(context);
        init();
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor runs this, so the child views and the custom amount callback exist however
     * the view was created.
     */
    private void init() {
        View.inflate(getContext(), R.layout.v_product_panel, this);
        setOrientation(VERTICAL);

        mCustomAmountView = findViewById(R.id.custom_amount);
        mCustomAmountView.setOnAmountSelectedListener(new CustomAmountView.OnAmountSelectedListener() {
            @Override
            public void onAmountSelected(String productId, BigDecimal price, String productTitle) {
                // mCategory and mProvider are read when an amount is entered, not when this
                // listener is set, so they reflect the last setData call.
                CategoryView.this.onAmountSelected(productId, price, productTitle, mCategory, mProvider);
            }
        });

        mProductsContainer = findViewById(R.id.products);
    }

    protected void onAmountSelected(String pProductId, BigDecimal pPrice, String pProductTitle, final CategoryDto category, final ProviderDto provider) {
        // Wraps the entered amount in a ProductDto with the provider image and the range's request
        // type, the same shape CategoriesPagerAdapter builds.
        final ProductDto product = new ProductDto(pProductId, pPrice, pProductTitle, provider.getImage(), BigDecimal.ZERO, category.getProductsRange().getRequestType());
        onProductSelected(product, category, provider);
    }

    private View createProductButton(Context pContext, final ProductDto product, final CategoryDto category, final ProviderDto provider) {
        Button button = (Button) LayoutInflater.from(pContext).inflate(R.layout.v_product_button, mProductsContainer, false);
        // The button shows the price through formatMoney, whereas a missing title is built from
        // formatMoneyInt in setData.
        button.setText(ValuesFormatter.formatMoney(pContext, product.getPrice()));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductSelected(product, category, provider);
            }
        });
        return button;
    }

    protected void onProductSelected(final ProductDto pProduct, final CategoryDto category, final ProviderDto provider) {
        // Any error shown on the custom amount input is cleared whenever a product is chosen, by
        // button or by amount.
        mCustomAmountView.hideError();
        if (mOnProductSelectedListener != null) {
            mOnProductSelectedListener.onProductSelected(pProduct, category, provider);
        }
    }

    public void setOnProductSelectedListener(OnProductSelectedListener onProductSelectedListener) {
        mOnProductSelectedListener = onProductSelectedListener;
    }

    public void setData(final CategoryDto category, final ProviderDto provider, boolean forceEnableCustomView) {
        mCategory = category;
        mProvider = provider;
        // Buttons from a previous category are removed first, so calling setData again replaces
        // them rather than appending.
        mProductsContainer.removeAllViews();
        // If the view is only forced on, it is shown but its input is disabled. Otherwise it is
        // hidden, so a category without a custom amount does not keep an earlier one's view.
        if (category.withCustomAmount() || forceEnableCustomView) {
            mCustomAmountView.setVisibility(VISIBLE);
            if (category.withCustomAmount()) {
                mCustomAmountView.setCategory(category);
            } else {
                mCustomAmountView.disableInput();
            }
        } else {
            mCustomAmountView.setVisibility(GONE);
        }
        if (category.getProducts() != null && category.getProducts().length > 0) {
            // One weighted params object is shared by all buttons, giving each an equal share of
            // the row width.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f);
            ProductDto[] products = category.getProducts();
            for (int i = 0, length = Math.min(products.length, MAX_DEFAULT_PRODUCTS); i < length; i++) {
                String money = ValuesFormatter.formatMoneyInt(getContext(), products[i].getPrice()).toString();
                if (TextUtils.isEmpty(products[i].getTitle())) {
                    // A product with an empty title gets one from the category, built from its
                    // formatted price; this changes the ProductDto itself, so the title stays on
                    // that object.
                    products[i].setTitle(category.getTitle(money));
                }
                mProductsContainer.addView(createProductButton(getContext(), products[i], category, mProvider), params);
            }
        } else {
            TextView noProductsTextView = new TextView(getContext());
            noProductsTextView.setText(R.string.no_products_found);
            noProductsTextView.setGravity(Gravity.CENTER);
            mProductsContainer.addView(noProductsTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // With no products the custom amount view is hidden too, overriding the visibility
            // chosen above even when forceEnableCustomView was true.
            mCustomAmountView.setVisibility(GONE);
        }

        requestLayout();
    }

    public CustomAmountView getCustomAmountView() {
        return mCustomAmountView;
    }

}
