package net.cytenix.alphacomm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * List footer that loads the next page: a tap on its button shows the progress until the screen
 * calls stopLoading. The root of v_load_more_button, which holds the button and the progress.
 */
public class LoadMoreView extends LinearLayout {

    private Button mLoadMore;
    private View mProgress;

    public LoadMoreView(Context context) {
        super(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLoadMore = findViewById(R.id.load_more);
        mProgress = findViewById(R.id.load_more_progress);
    }

    public void setOnLoadMoreClickListener(final View.OnClickListener listener) {
        mLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
                listener.onClick(v);
            }
        });
    }

    private void startLoading() {
        mLoadMore.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        mProgress.setVisibility(GONE);
        mLoadMore.setText(R.string.load_more);
        mLoadMore.setVisibility(VISIBLE);
    }

    /**
     * The page failed; the screen has shown the error already, so the button only offers to try
     * again.
     */
    public void stopLoading(ErrorInfo error) {
        mProgress.setVisibility(GONE);
        mLoadMore.setText(R.string.try_again);
        mLoadMore.setVisibility(VISIBLE);
    }
}
