/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library).
 * Why: the served 2.1.1 is an apklib without isHeaderShown(), which the app calls. This one is a
 * vertical LinearLayout holding a label above and below the refreshable view: a drag at the top
 * (or, in Mode.BOTH, at the bottom) past a threshold starts a refresh and shows the label until
 * onRefreshComplete().
 * An optional layout attribute "ptrMode" (int; 3 = both, else pull from start) is read when the
 * app's resources declare an attr of that name.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library's Mode also has DISABLED, PULL_FROM_END and MANUAL_REFRESH_ONLY.
	 */
	public static enum Mode {
		PULL_FROM_START, BOTH
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	private final float mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private CharSequence mLastUpdated;
	private boolean mRefreshing;
	private boolean mPulling;
	private boolean mFromStart;
	private float mDownY;

	private final ILoadingLayout mLoadingLayout = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated = label;
			if (mRefreshing) {
				showLabel("正在载入...");
			}
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A fixed 60dp pull starts the refresh. The library uses the size of its loading layout
		// instead.
		mThreshold = 60 * getResources().getDisplayMetrics().density;
		int modeAttr = getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
		if (attrs != null && modeAttr != 0) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { modeAttr });
			// The library reads 2 as pulling from the end only, and 0 and 4 as disabled and
			// manual-only. Here every value except 3 becomes PULL_FROM_START.
			if (a.getInt(0, 1) == 3) {
				mMode = Mode.BOTH;
			}
			a.recycle();
		}
		mHeader = newLabel(context);
		mFooter = newLabel(context);
		// The inner view takes the XML attributes (divider, numColumns ...) but not the id, so
		// findViewById finds this wrapper and saved states do not clash.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView newLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		label.setPadding(pad, pad, pad, pad);
		label.setVisibility(View.GONE);
		return label;
	}

	/** Children given in layout XML (a ScrollView's content) go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayout;
	}

	/** True while the label above the view shows, i.e. during a pull or refresh from the top. */
	public final boolean isHeaderShown() {
		return mHeader.getVisibility() == View.VISIBLE;
	}

	/**
	 * The labels are hidden at once. The library scrolls its loading layout back smoothly.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	private void showLabel(String text) {
		TextView label = mFromStart ? mHeader : mFooter;
		(mFromStart ? mFooter : mHeader).setVisibility(View.GONE);
		label.setText(mLastUpdated == null ? text : text + "\n最后更新: " + mLastUpdated);
		label.setVisibility(View.VISIBLE);
	}

	/** Follows a gesture; answers whether it has become a pull. */
	private boolean track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling) {
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
				mPulling = true;
				mFromStart = true;
			} else if (dy < -mTouchSlop && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1)) {
				mPulling = true;
				mFromStart = false;
			}
		}
		return mPulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mRefreshing && track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		int action = ev.getActionMasked();
		if (!track(ev)) {
			return action == MotionEvent.ACTION_DOWN;
		}
		boolean far = Math.abs(ev.getY() - mDownY) >= mThreshold;
		if (action == MotionEvent.ACTION_MOVE) {
			showLabel(far ? "松开刷新" : mFromStart ? "下拉刷新" : "上拉加载更多");
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mPulling = false;
			if (far && action == MotionEvent.ACTION_UP) {
				startRefresh();
			} else {
				onRefreshComplete();
			}
		}
		return true;
	}

	private void startRefresh() {
		mRefreshing = true;
		showLabel("正在载入...");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mFromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
