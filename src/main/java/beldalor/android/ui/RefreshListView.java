/*
 * A ListView that adds a pull-down-to-refresh header and, when built with the pageable attribute,
 * a paging footer with a next-page button. The header starts hidden by a negative top padding
 * equal to its measured height. onScroll allows pulling only while the first row is at the top.
 * onTouchEvent moves a state machine (DONE, PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING) from
 * the finger's vertical travel and calls changeHeaderViewByState after each change. Releasing in
 * RELEASE_To_REFRESH notifies the OnRefreshListener, and the caller must then call
 * onRefreshComplete or onStopRefresh to collapse the header.
 */
package beldalor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import beldalor.android.app.R;
import beldalor.android.util.Util;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	/**
	 * Finger travel is divided by this, so the header moves one pixel for every three pixels
	 * dragged.
	 */
	private static final int RATIO = 3;

	private LinearLayout headerView;
	private TextView lvHeaderTipsTv;
	private TextView lvHeaderLastUpdatedTv;
	private ImageView lvHeaderArrowIv;
	private RotateAnimation animation;
	/**
	 * Holds one of the constants above and starts at DONE; drag handling is skipped while it is
	 * REFRESHING or LOADING.
	 */
	private int state;
	/**
	 * Set when a drag crosses into RELEASE_To_REFRESH; cleared on ACTION_UP or when the header
	 * redraws in the pull state.
	 */
	private boolean isBack;

	private OnRefreshListener refreshListener;
	private OnNextPageListener nextPageListener;

	/**
	 * True once startY holds the current gesture's origin; cleared on ACTION_UP so the next
	 * gesture records a fresh origin.
	 */
	private boolean isRecored;

	/**
	 * Natural height of the header, used both as the hiding padding and as the pull threshold.
	 */
	private int headerContentHeight;

	private int startY;

	private LayoutInflater inflater;
	private View viewStatusContainer;
	private View viewFooter;
	private TextView viewStatusFooter;
	private Button buttonNextPage;
	private ImageView viewLoadingFooter;

	/**
	 * Gates all pull handling in onTouchEvent; onScroll sets it true only while row 0 is the first
	 * visible row.
	 */
	private boolean isRefreshable;

	public RefreshListView(Context context) {
		super(context);
		init(context, false);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads a boolean "pageable" attribute with no namespace; only when it is true is the
		// footer built.
		init(context, attrs.getAttributeBooleanValue(null, "pageable", false));
	}

	private void init(Context context, boolean isPageable) {
		setCacheColorHint(context.getResources().getColor(
				android.R.color.transparent));
		inflater = LayoutInflater.from(context);

		headerView = (LinearLayout) inflater.inflate(
				R.layout.detail_refresh_list_header, null);

		lvHeaderTipsTv = (TextView) headerView
				.findViewById(R.id.detail_refresh_list_tip);
		lvHeaderLastUpdatedTv = (TextView) headerView
				.findViewById(R.id.detail_refresh_list_time);

		lvHeaderArrowIv = (ImageView) headerView
				.findViewById(R.id.detail_refresh_list_arrow);

		// The header has no parent yet, so it is measured by hand to learn its height before any
		// layout pass.
		measureView(headerView);
		headerContentHeight = headerView.getMeasuredHeight();

		// A top padding of minus the full height pushes the header entirely above the top of the
		// list.
		headerView.setPadding(0, -1 * headerContentHeight, 0, 0);
		headerView.invalidate();

		// The header is added as non-selectable so taps on it are not item clicks.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);

		// One full turn about the view's centre every 1.5 s, linear and repeating forever; shared
		// by the header arrow and the footer loading icon.
		animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1500);
		animation.setRepeatCount(RotateAnimation.INFINITE);

		state = DONE;
		isRefreshable = false;

		if (isPageable) {
			initFooter();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// DO NOTHING
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header is row 0, so a pull can only start when the header row is the first visible
		// row.
		if (firstVisibleItem == 0) {
			isRefreshable = true;
		} else {
			isRefreshable = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release after a short pull collapses back to DONE, while a release past the
				// threshold starts REFRESHING and notifies the listener; a refresh already under
				// way is left alone.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onLvRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// ACTION_MOVE records the origin too, in case ACTION_DOWN arrived while pulling
				// was not yet allowed.
				if (!isRecored) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {
						// Pins the list at its top so the drag enlarges the header instead of
						// scrolling the rows.
						setSelection(0);
						// With a 60 px header, 150 px of travel scales to 50, which is below 60,
						// so the state drops back to PULL_To_REFRESH.
						if (((tempY - startY) / RATIO < headerContentHeight)
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						setSelection(0);
						// Entering release needs travel/3 >= 1.2 * height, e.g. 72 for a 60 px
						// header, which is 216 px of finger travel; leaving needs less than 60,
						// giving some slack between the two.
						if ((tempY - startY) / RATIO >= headerContentHeight * 1.2) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					// These checks run one after another, so a change made by an earlier block can
					// be acted on by a later block in the same event.
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						// Padding is minus the height plus scaled travel; a 60 px header with 90
						// px of travel gets -30, showing half of it.
						headerView.setPadding(0, -1
								* headerContentHeight + (tempY - startY)
								/ RATIO, 0, 0);

					}
					if (state == RELEASE_To_REFRESH) {
						headerView
								.setPadding(0, (tempY - startY) / RATIO
								- headerContentHeight, 0, 0);
					}
				}
				break;
			}
		}

		// The event always reaches ListView as well, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * Syncs tip text, arrow animation and padding with state; only DONE and REFRESHING set the
	 * padding, the pull states leave it to onTouchEvent.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			lvHeaderTipsTv.setVisibility(View.VISIBLE);
			lvHeaderLastUpdatedTv.setVisibility(View.VISIBLE);

			lvHeaderArrowIv.clearAnimation();

			lvHeaderTipsTv.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
			lvHeaderTipsTv.setVisibility(View.VISIBLE);
			lvHeaderLastUpdatedTv.setVisibility(View.VISIBLE);
			lvHeaderArrowIv.clearAnimation();

			if (isBack) {
				isBack = false;
				lvHeaderTipsTv.setText("下拉刷新");
			} else {
				lvHeaderTipsTv.setText("下拉刷新");
			}
			break;
		case DONE:
			headerView.setPadding(0, -1 * headerContentHeight, 0, 0);
			lvHeaderArrowIv.clearAnimation();

			lvHeaderTipsTv.setText("下拉刷新");
			lvHeaderLastUpdatedTv.setVisibility(View.VISIBLE);
			break;
		case REFRESHING:
			headerView.setPadding(0, 0, 0, 0);
			lvHeaderArrowIv.clearAnimation();
			lvHeaderArrowIv.startAnimation(animation);

			lvHeaderTipsTv.setText("正在刷新...");
			lvHeaderLastUpdatedTv.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Width is resolved from the layout params against a zero parent size; height is exact when a
	 * positive height is given, otherwise unconstrained so the view reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Enabling pulling here lets a pull work before any scroll callback has run.
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Stamps the last-updated label with the current time via Util.toString, then hides the
	 * header; onStopRefresh below hides it without stamping.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lvHeaderLastUpdatedTv.setText("最近更新:" + Util.toString(new Date()));
		changeHeaderViewByState();
	}

	public void onStopRefresh() {
		state = DONE;
		changeHeaderViewByState();
	}

	private void onLvRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * This overload stamps the last-updated label before handing the adapter to ListView.
	 */
	public void setAdapter(QueryDataAdapter adapter) {
		lvHeaderLastUpdatedTv.setText("最近更新:" + Util.toString(new Date()));
		super.setAdapter(adapter);
	}

	/**
	 * A non-null viewFooter marks the list as pageable; every footer method below checks it and
	 * does nothing otherwise.
	 */
	private void initFooter() {
		View view = inflater.inflate(R.layout.detail_refresh_list_footer, null);

		viewFooter = view.findViewById(R.id.detail_refresh_list_footer);
		viewStatusContainer = viewFooter
				.findViewById(R.id.detail_refresh_list_status_c);
		viewStatusFooter = (TextView) viewFooter
				.findViewById(R.id.detail_refresh_list_tip_f);
		viewLoadingFooter = (ImageView) viewFooter
				.findViewById(R.id.detail_refresh_list_arrow_f);
		buttonNextPage = (Button) viewFooter
				.findViewById(R.id.detail_refresh_list_next_f);
		// The button only forwards to the listener; showing progress is left to the caller through
		// showFooterLoading.
		buttonNextPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nextPageListener != null) {
					nextPageListener.onNextPage();
				}
			}
		});

		addFooterView(view, null, false);
	}

	public interface OnNextPageListener {
		public void onNextPage();
	}

	public void setOnNextPageListener(OnNextPageListener nextPageListener) {
		this.nextPageListener = nextPageListener;
	}

	/**
	 * Swaps the next-page button for the spinning loading icon, using the shared animation, and
	 * shows a fixed wait message.
	 */
	public void showFooterLoading() {
		if (viewFooter != null) {
			buttonNextPage.setVisibility(View.GONE);
			viewLoadingFooter.setVisibility(View.VISIBLE);
			viewLoadingFooter.clearAnimation();
			viewLoadingFooter.startAnimation(animation);
			viewStatusFooter.setText("正在读取数据，请稍候 ...");
			viewStatusContainer.setVisibility(View.VISIBLE);
			viewFooter.setVisibility(View.VISIBLE);
		}
	}

	public void updateFooterStatus(String msg, boolean showNextButton) {
		if (viewFooter != null) {
			// An empty message hides the whole status row rather than showing blank text.
			viewStatusContainer.setVisibility(Util.isEmpty(msg) ? View.GONE
					: View.VISIBLE);
			// Stops the spinner started by showFooterLoading before hiding the icon.
			viewLoadingFooter.clearAnimation();
			viewLoadingFooter.setVisibility(View.GONE);
			viewStatusFooter.setText(msg);
			buttonNextPage.setVisibility(showNextButton ? View.VISIBLE
					: View.GONE);
			viewFooter.setVisibility(View.VISIBLE);
		}
	}

	public void hideFooter() {
		if (viewFooter != null) {
			viewLoadingFooter.clearAnimation();
			viewFooter.setVisibility(View.GONE);
		}
	}
}
