package com.branerix.android.eam.tablet.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.utils.GenericUtility;

/**
 * Holds a refreshable view. A downward pull that starts while the view shows its top calls the
 * OnRefreshListener; the loading header shows the state and the last-updated label.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far, in dp, a pull must go down to refresh. */
	private static final int PULL_DISTANCE_DP = 60;
	protected final TextView mLoadingHeader;
	private final T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener;
	private CharSequence mLastUpdatedLabel = "";
	private float mPullStartY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mLoadingHeader = new TextView(context);
		mLoadingHeader.setGravity(Gravity.CENTER);
		mLoadingHeader.setPadding(0, 12, 0, 12);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		onRefreshComplete();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True while the refreshable view shows its top. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** The loading header's texts are set through this view. */
	public PullToRefreshBase<T> getLoadingLayoutProxy() {
		return this;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel = label;
	}

	/** Ends a refresh: the header asks for the next pull again. */
	public void onRefreshComplete() {
		mLoadingHeader.setText(GenericUtility.getString("Pull down to refresh") + "\n" + mLastUpdatedLabel);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mPullStartY = isReadyForPull() ? event.getY() : -1;
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && mPullStartY >= 0) {
			if (event.getY() - mPullStartY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
					&& mOnRefreshListener != null) {
				mLoadingHeader.setText(GenericUtility.getString("Loading..."));
				mOnRefreshListener.onRefresh(this);
			}
			mPullStartY = -1;
		}
		return super.dispatchTouchEvent(event);
	}
}
