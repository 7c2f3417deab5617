package net.cytenix.alphacomm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Shows why a screen's data could not be loaded, with a button to try again. It is hidden until
 * loading fails and hides itself when loading starts again.
 */
public class NoInternetView extends LinearLayout {

    private TextView mMessage;
    private Button mTryAgain;

    public NoInternetView(Context context) {
        super(context);
        init();
    }

    public NoInternetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoInternetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.v_no_internet, this);
        mMessage = findViewById(R.id.no_internet_message);
        mTryAgain = findViewById(R.id.no_internet_try_again);
        setVisibility(GONE);
    }

    public void setOnTryAgainClickListener(View.OnClickListener listener) {
        mTryAgain.setOnClickListener(listener);
    }

    public void onDataLoadingStarted() {
        setVisibility(GONE);
    }

    /**
     * Shows the error's message, as ErrorCodes words it.
     */
    public void onDataLoadingFailed(ErrorInfo error) {
        mMessage.setText(ErrorCodes.getMessage(getContext(), error));
        setVisibility(VISIBLE);
    }
}
