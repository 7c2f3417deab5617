/*
 * Adapts a list of orders to list rows and uses the provider catalog both to pick a logo for each
 * order and to rewrite the core product titles. The constructor fixes titles and builds a map from
 * product name to image, preferring the product's image and falling back to its provider's image.
 * Every notifyDataSetChanged call reruns the title fixing, so orders added through the add methods
 * get titles too. The list passed in is kept as mItems: the add methods mutate it directly and
 * getAll returns that same list. Rows are recycled through a ViewHolder stored in each row's tag.
 */
package net.cytenix.alphacomm.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderProductDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class HistoryAdapter extends ArrayAdapter<OrderDto> {

    private static final int LAYOUT_ID = R.layout.i_histoty;

    /**
     * Keyed by product name. A later product with the same name overwrites the earlier entry. A
     * product for which neither it nor its provider has an image gets no entry, and its row shows
     * the default logo.
     */
    private final Map<String, String> mProductLogosMap;

    private final LayoutInflater mLayoutInflater;

    private final List<OrderDto> mItems;

    private final ProviderDto[] mProviders;

    public HistoryAdapter(Context context, List<OrderDto> itemList, ProviderDto[] providers) {
        super(context, LAYOUT_ID, itemList);
        mLayoutInflater = LayoutInflater.from(context);
        mItems = itemList;
        mProviders = providers;
        // fixProductTitles reads mProviders, so mProviders must be assigned before this call.
        fixProductTitles();
        mProductLogosMap = new HashMap<>();

        for (ProviderDto dto : providers) {
            if (dto.getCategories() != null) {
                for (CategoryDto category : dto.getCategories()) {
                    if (category.getProducts() != null) {
                        for (ProductDto product : category.getProducts()) {
                            if (!TextUtils.isEmpty(product.getImage())) {
                                mProductLogosMap.put(product.getName(), product.getImage());
                            } else if (!TextUtils.isEmpty(dto.getImage())) {
                                mProductLogosMap.put(product.getName(), dto.getImage());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored in a recycled row's tag, or inflates a new row when convertView
        // is null.
        ViewHolder holder = ViewHolder.obtain(mLayoutInflater, convertView);

        OrderDto item = getItem(position);

        OrderProductDto coreProduct = item.getCoreProduct();
        // The map is looked up with the core product's product value. Orders with no core product
        // or no match get the default logo.
        if (coreProduct != null && mProductLogosMap.containsKey(coreProduct.getProduct())) {
            String imageUrl = mProductLogosMap.get(coreProduct.getProduct());
            Picasso.get().load(imageUrl).into(holder.productIcon);
            // Records the chosen URL on the order's product object as a side effect of drawing the
            // row.
            coreProduct.setImage(imageUrl);
        } else {
            // Cancelling prevents a still-pending load started for a recycled row's earlier order
            // from replacing the default logo.
            Picasso.get().cancelRequest(holder.productIcon);
            holder.productIcon.setImageResource(R.drawable.logo);
        }

        holder.productPrice.setText(ValuesFormatter.formatMoney(getContext(), item.getPrice()));
        // The order id view shows the product title, fixed earlier by fixProductTitles, or nothing
        // when there is no core product.
        holder.orderId.setText(coreProduct != null ? coreProduct.getTitle() : "");

        if (item.getStatus() != OrderStatus.UNKNOWN) {
            holder.status.setText(item.getStatus().getDisplayName());
        } else {
            holder.status.setText("");
        }

        // The phone row appears only for direct orders whose result has a non-empty value.
        if (coreProduct != null && coreProduct.isDirectOrder() && coreProduct.getResult() != null && !TextUtils.isEmpty(coreProduct.getResult().getValue())) {
            holder.phoneNumberContainer.setVisibility(View.VISIBLE);
            holder.phoneNumber.setText(coreProduct.getResult().getValue());
        } else {
            holder.phoneNumberContainer.setVisibility(View.GONE);
        }

        holder.date.setText(ValuesFormatter.formatDateTime(getContext(), item.getDate()));
        holder.isGift.setVisibility(item.isGift() ? View.VISIBLE : View.GONE);

        String paymentTitle = "";
        if (item.getPaymentMethod() != null && !TextUtils.isEmpty(item.getPaymentMethod().getId())) {
            paymentTitle = PaymentMethodUtils.getPaymentMethodTitle(getContext(), item.getPaymentMethod().getId());
            // When the looked-up title equals the id itself, the method's own name is shown
            // instead. For example, an id with no local title yields the id back, and the
            // server-supplied name replaces it.
            if (paymentTitle.equals(item.getPaymentMethod().getId())) {
                paymentTitle = item.getPaymentMethod().getName();
            }
        }
        holder.paymentMethodName.setText(paymentTitle);

        return holder.root;
    }

    public void addItemsToStart(OrderDto... items) {
        // Inserts at index 0, keeping the arguments in their given order ahead of the existing
        // orders.
        mItems.addAll(0, Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void addItems(OrderDto... items) {
        Collections.addAll(mItems, items);
        notifyDataSetChanged();
    }

    public void addItems(List<OrderDto> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Titles are fixed before the super call notifies observers, so redrawn rows show the
        // updated titles.
        fixProductTitles();
        super.notifyDataSetChanged();
    }

    public List<OrderDto> getAll() {
        return mItems;
    }


    /**
     * Orders lacking a core product or product id are skipped. Ids containing "auto-" or "-auto"
     * get the auto top-up title with the formatted price. Any other order is matched against each
     * category's id prefix plus its integer price, ignoring case. For example, prefix "abc" and a
     * price of 15.99 give "abc15", because intValue truncates. If several categories match, the
     * last one sets the title. An order with no match keeps its title.
     */
    private void fixProductTitles() {
        List<CategoryDto> categories = getCategories(mProviders);

        for (OrderDto order : mItems) {
            OrderProductDto product = order.getCoreProduct();

            if (product == null || product.getProduct() == null) {
                continue;
            }

            if (product.getProduct().contains("auto-") || product.getProduct().contains("-auto")) {
                String price = ValuesFormatter.formatMoneyInt(getContext(), product.getPrice()).toString();
                product.setTitle(getContext().getString(R.string.auto_top_up_product_title, price));
                continue;
            }

            for (CategoryDto category : categories) {
                // A category without a products range has no id prefix to match.
                if (category.getProductsRange() == null) {
                    continue;
                }

                if ((category.getProductsRange().getIdPrefix() + product.getPrice().intValue())
                        .equalsIgnoreCase(product.getProduct())) {
                    product.setTitle(category.getTitle(ValuesFormatter.formatMoneyInt(getContext(), product.getPrice()).toString()));
                }
            }
        }
    }

    /**
     * Flattens all providers' categories in provider order and skips providers whose categories
     * are null.
     */
    private static List<CategoryDto> getCategories(ProviderDto[] providers) {
        List<CategoryDto> categories = new ArrayList<>();
        for (ProviderDto dto : providers) {
            if (dto.getCategories() != null) {
                categories.addAll(Arrays.asList(dto.getCategories()));
            }
        }

        return categories;
    }

    static class ViewHolder {
        ViewGroup root;

        ImageView productIcon;

        TextView productPrice;

        TextView orderId;

        TextView status;

        LinearLayout phoneNumberContainer;

        TextView phoneNumber;

        TextView date;

        ImageView isGift;

        TextView paymentMethodName;

        static ViewHolder obtain(LayoutInflater layoutInflater, View convertView) {
            if (convertView == null) {
                // Inflated with no parent. The text watcher below is added only here, so a
                // recycled row never gets a second watcher.
                ViewGroup root = (ViewGroup) layoutInflater.inflate(LAYOUT_ID, null);

                ViewHolder holder = new ViewHolder();
                holder.root = root;
                holder.productIcon = root.findViewById(R.id.product_icon);
                holder.productPrice = root.findViewById(R.id.product_price);
                holder.orderId = root.findViewById(R.id.order_id);
                holder.status = root.findViewById(R.id.status);
                holder.phoneNumberContainer = root.findViewById(R.id.phone_number_container);
                holder.phoneNumber = root.findViewById(R.id.phone_number);
                holder.date = root.findViewById(R.id.date);
                holder.isGift = root.findViewById(R.id.is_gift);
                holder.paymentMethodName = root.findViewById(R.id.payment_method_name);

                holder.phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(holder.phoneNumber));

                // The holder is stored in the tag so obtain can retrieve it when this row comes
                // back as convertView.
                root.setTag(holder);

                return holder;
            } else {
                return (ViewHolder) convertView.getTag();
            }
        }
    }
}
