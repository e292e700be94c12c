/*
 * Banner that rolls through images on a ViewAnimator. start() replaces all children with one
 * ImageView per URL, or one per default image when there are no URLs, adds a matching dot to the
 * given layout, and shows the first image. While the timer runs, a Runnable on the main thread
 * calls showNext, refreshes the dots and posts itself again. running persists across start(), so
 * new data keeps rolling when the timer was on. Clicks report the displayed child's index only
 * when real URLs were given.
 */
package com.raltelix.cheyixing.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.raltelix.cheyixing.common.media.MediaManager;

/**
 * 自动轮播的广告图: 每张图一个圆点, 定时切换到下一张, 点击回调当前图片的序号
 */
public class AutoaRollGallery extends ViewAnimator {

	private int interval;
	private LinearLayout ovalLayout;
	private int focusedDot;
	private int normalDot;
	/** true while there are real images (not only the default ones) to report clicks on */
	private boolean hasUrls;
	/** true between startTimer() and stopTimer() */
	private boolean running;
	private MyOnItemClickListener myOnItemClickListener;
	/**
	 * The handler uses the main looper, so the roll task changes views on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			showNext();
			setDots();
			// The task posts itself again after each roll; only the removeCallbacks in startTimer
			// or stopTimer ends the cycle.
			handler.postDelayed(this, interval);
		}
	};

	public AutoaRollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Default images stand for no item, so clicks on them are ignored.
				if (hasUrls && myOnItemClickListener != null) {
					myOnItemClickListener.onItemClick(getDisplayedChild());
				}
			}
		});
	}

	/**
	 * Shows urls (the default images when there are none) with one dot each in ovalLayout, and
	 * rolls every intervalMs while the timer is started.
	 */
	public void start(Context context, String[] urls, int[] defaultImages,
			int intervalMs, LinearLayout ovalLayout, int focusedDot,
			int normalDot) {
		this.interval = intervalMs;
		this.ovalLayout = ovalLayout;
		this.focusedDot = focusedDot;
		this.normalDot = normalDot;
		this.hasUrls = urls != null && urls.length > 0;
		// Both containers are cleared together, keeping image count and dot count equal, which
		// setDots relies on to match dot i with child i.
		removeAllViews();
		ovalLayout.removeAllViews();
		int count = hasUrls ? urls.length : defaultImages.length;
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// the default image stays until the poster is loaded
			image.setImageResource(defaultImages[i % defaultImages.length]);
			if (hasUrls) {
				MediaManager.getInstance().loadImage(context, urls[i], image,
						false);
			}
			addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			ovalLayout.addView(dot, lp);
		}
		setDisplayedChild(0);
		setDots();
		// The timer is restarted so the first roll comes a full interval after the new images
		// appear.
		if (running) {
			startTimer();
		}
	}

	public void startTimer() {
		running = true;
		handler.removeCallbacks(rollTask);
		// A single image or an interval of 0 or less never rolls, but running stays true for a
		// later start().
		if (getChildCount() > 1 && interval > 0) {
			handler.postDelayed(rollTask, interval);
		}
	}

	public void stopTimer() {
		running = false;
		handler.removeCallbacks(rollTask);
	}

	private void setDots() {
		// The focused dot follows getDisplayedChild, which showNext wraps from the last child back
		// to 0.
		for (int i = 0; i < ovalLayout.getChildCount(); i++) {
			((ImageView) ovalLayout.getChildAt(i))
					.setImageResource(i == getDisplayedChild() ? focusedDot
							: normalDot);
		}
	}

	public void setMyOnItemClickListener(
			MyOnItemClickListener myOnItemClickListener) {
		this.myOnItemClickListener = myOnItemClickListener;
	}

	public interface MyOnItemClickListener {
		public void onItemClick(int curIndex);
	}
}
