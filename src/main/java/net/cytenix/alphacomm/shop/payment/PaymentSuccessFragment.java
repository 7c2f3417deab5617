package net.cytenix.alphacomm.shop.payment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.PaymentResultEvent;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.RateAppDialog;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;

/**
 * Delivery screen of a paid order: the product and what it delivered. A direct top-up shows the
 * number that was topped up; a top-up code can be dialled or shared, an image code shared. The
 * first time the order's delivery is shown, the rating dialog is offered to users who have not
 * rated the app yet.
 */
public class PaymentSuccessFragment extends DeliveryFragment {

    //region Params

    /**
     * True only for the first showing of this order's delivery, not after a recreation.
     */
    private boolean mIsFirstShown;

    //endregion

    //region Factory methods

    public static PaymentSuccessFragment newInstance(Order order) {
        PaymentSuccessFragment fragment = new PaymentSuccessFragment();

        Bundle args = new Bundle();
        args.putSerializable("order", order);
        fragment.setArguments(args);

        return fragment;
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOrder = (Order) getArguments().getSerializable("order");

        if (!mOrder.isDeliveryScreenShown()) {
            mIsFirstShown = true;
            mOrder.setIsDeliveryScreenShown(true);
            // Written back into the arguments, so a recreated screen finds the flag set.
            getArguments().putSerializable("order", mOrder);
            // An order saved for a deep link is stored again, so opening that link once more
            // does not count as a first showing.
            if (mOrder.getId() != 0) {
                mOrder.save(getActivity());
            }

            trackEvent(new PaymentResultEvent(true));
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_delivery_success_page";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_success;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        if (mIsFirstShown) {
            mIsFirstShown = false;
            // "rated" is written by the dialog once the user has rated or sent feedback.
            if (!new SharedPreferenceHelper(getActivity()).getBoolean("rated")) {
                new RateAppDialog(getActivity()).show();
            }
        }
    }

    //endregion

    //region Process

    private void initViews(View view) {
        final ProductDto product = mOrder.getProduct();
        ((TextView) view.findViewById(R.id.title)).setText(product.getTitle());
        ((TextView) view.findViewById(R.id.product_price)).setText(
                ValuesFormatter.formatMoney(getActivity(), product.getPrice()));

        view.findViewById(R.id.go_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPaymentFlow();
            }
        });

        View phoneNumberContainer = view.findViewById(R.id.delivery_phone_number_container);
        View codeContainer = view.findViewById(R.id.delivery_code_container);
        View imageContainer = view.findViewById(R.id.delivery_image_container);

        // A direct top-up delivers to the number itself; there is no code to show.
        if (Utils.isDirectOrder(mOrder)) {
            phoneNumberContainer.setVisibility(View.VISIBLE);
            codeContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);

            TextView phoneNumber = view.findViewById(R.id.delivery_phone_number);
            phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(phoneNumber));
            phoneNumber.setText(mOrder.getPhoneNumber());
            return;
        }

        phoneNumberContainer.setVisibility(View.GONE);

        final DeliveryResultDto result = (DeliveryResultDto) product.getResult();

        // A top-up code is preferred to an image code, as in the order details.
        if (result != null && result.hasTopUpCode()) {
            codeContainer.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);
            initCodeViews(view, product, result.getValue());
        } else if (result != null && result.hasImageCode()) {
            codeContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            initImageViews(view, result.getFileContent());
        } else {
            codeContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
        }
    }

    private void initCodeViews(View view, final ProductDto product, final String code) {
        ((TextView) view.findViewById(R.id.delivery_code)).setText(code);

        view.findViewById(R.id.dial_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("delivery_dial_code");
                dialTopUpCode(code);
            }
        });

        view.findViewById(R.id.share_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("delivery_share_code");
                Utils.shareMessage(getActivity(), getString(R.string.payment_success_share_code),
                        null, getString(R.string.frm_payment_success_share_message, product.getTitle(), code));
            }
        });
    }

    private void initImageViews(View view, final String base64Image) {
        ((ImageView) view.findViewById(R.id.delivery_image)).setImageBitmap(Utils.decodeBase64ToBitmap(base64Image));

        view.findViewById(R.id.share_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("delivery_share_image");
                Utils.shareImage(getActivity(), getString(R.string.payment_success_share_image), null, base64Image);
            }
        });
    }

    /**
     * Opens the dialler with the operator's top-up number for the code, so the user only has to
     * call it.
     */
    protected void dialTopUpCode(String code) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Utils.getTopupNumber(code)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No dialler on the device (e.g. a tablet); the code stays on screen to type in.
            CLogger.e(tag, "No dialler for: " + intent.getData());
        }
    }

    //endregion
}
