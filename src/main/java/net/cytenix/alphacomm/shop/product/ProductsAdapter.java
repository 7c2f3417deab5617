/*
 * Shows each product of one category as a card with image, title, price, service cost and the
 * category title. The list comes from the category passed to the constructor. getView reuses rows
 * through ProductHolder, which stores itself as the row's tag. A click on a card is forwarded to
 * the listener set through setOnItemClickListener, if there is one.
 */
package net.cytenix.alphacomm.shop.product;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class ProductsAdapter extends ArrayAdapter<ProductDto> implements IProductAdapter {
    private final LayoutInflater mInflater;
    private final ProviderDto mProvider;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    private final CategoryDto mCategory;

    public ProductsAdapter(Context context, CategoryDto category, ProviderDto provider) {
        // The adapter is backed by the category's product list. Rows are built by the overridden
        // getView through ProductHolder.
        super(context, R.layout.i_product, category.getProducts());
        mInflater = LayoutInflater.from(context);
        mProvider = provider;

        mCategory = category;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ProductHolder holder = ProductHolder.obtain(
                mInflater, convertView, parent
        );

        final ProductDto dto = getItem(position);
        final String imageUrl = dto.getImage(mProvider);

        // Rows are reused, so the image view is shown or hidden on every bind rather than left as
        // it was. Picasso loads the image into it asynchronously.
        if (!TextUtils.isEmpty(imageUrl)) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.get().load(imageUrl).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        holder.title.setText(dto.getTitle());
        holder.price.setText(ValuesFormatter.formatMoney(mInflater.getContext(), dto.getPrice()));
        BigDecimal serviceCosts = dto.getServiceAmount();

        // The service cost line appears only when the service amount is above zero. It joins the
        // label and the formatted service cost price with a space.
        if (serviceCosts.compareTo(BigDecimal.ZERO) > 0) {
            holder.serviceCost.setVisibility(View.VISIBLE);
            holder.serviceCost.setText(mInflater.getContext().getString(R.string.service_cost_title) + " "
                    + ValuesFormatter.formatMoney(mInflater.getContext(), dto.getServiceCostPrice()));
        } else {
            holder.serviceCost.setVisibility(View.GONE);
        }

        // Every row shows the same category title. An empty title clears the text, so a recycled
        // row keeps no old title.
        if (!TextUtils.isEmpty(mCategory.getTitle())) {
            holder.category.setText(mCategory.getTitle());
        } else {
            holder.category.setText("");
        }
        // The listener is set again on each bind, so the captured position matches the current
        // item. The click is forwarded with a null parent and id 0, so receivers should go by the
        // position.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                }
            }
        });

        return holder.itemView;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    static class ProductHolder {
        View itemView;
        TextView title;
        TextView category;
        TextView price;
        TextView serviceCost;
        ImageView image;
        CardView card;

        /**
         * Inflates a new row only when there is no view to reuse. A reused view is expected to be
         * one made here, whose tag holds its holder.
         */
        public static ProductHolder obtain(
                LayoutInflater inflater, View itemView, ViewGroup parent) {
            if (itemView == null) {
                final ProductHolder holder = new ProductHolder();
                holder.itemView = inflater.inflate(R.layout.i_product, parent, false);
                holder.image = holder.itemView.findViewById(R.id.image);
                holder.title = holder.itemView.findViewById(R.id.title);
                holder.category = holder.itemView.findViewById(R.id.category);
                holder.price = holder.itemView.findViewById(R.id.product_price);
                holder.serviceCost = holder.itemView.findViewById(R.id.service_costs_price);
                holder.card = holder.itemView.findViewById(R.id.card_view);
                holder.itemView.setTag(holder);
                return holder;
            }
            return (ProductHolder) itemView.getTag();
        }
    }
}
