/*
 * Top bar with a left image button, a centre title and a right image button, inflated from a
 * layout into itself. Each constructor calls initView, which inflates the layout, binds the three
 * children and then calls initEvent, so the bar receives both button clicks itself. onClick passes
 * each click on to the registered OnTopBarEvent. The show/hide and image setters delegate to the
 * base-class helpers.
 */
package com.raltelix.cheyixing.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;

public class TopBar extends BaseLinearlayout implements View.OnClickListener {
	public TopBar(Context context) {
		super(context);
		initView(context);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("NewApi")
	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * These are null until initView runs; every constructor calls it, so they are bound before any
	 * setter can be used.
	 */
	private ImageView leftBnt;
	private TextView  contentText;
	private ImageView rightBnt;

	@Override
	public void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.topbar, this);
		leftBnt = (ImageView) findViewById(R.id.topbar_left_bnt_id);
		contentText = (TextView) findViewById(R.id.topbar_content_text_id);
		rightBnt = (ImageView) findViewById(R.id.topbar_right_bnt_id);
		initEvent(context);
	}

	@Override
	public void initEvent(Context context) {
		leftBnt.setOnClickListener(this);
		rightBnt.setOnClickListener(this);
	}

	/**
	 * Null until setmOnTopBarEvent is called; while it is null, button clicks are ignored.
	 */
	public OnTopBarEvent       mOnTopBarEvent;
	

	public OnTopBarEvent getmOnTopBarEvent() {
		return mOnTopBarEvent;
	}

	public void setmOnTopBarEvent(OnTopBarEvent mOnTopBarEvent) {
		this.mOnTopBarEvent = mOnTopBarEvent;
	}

	public void setLeftBntState(boolean isShow){
		 viewState(isShow, leftBnt);
	}
	
	public void setRightBntState(boolean isShow){
		 viewState(isShow, rightBnt);
	}
	
	public void setContentTextState(boolean isShow){
		 viewState(isShow, contentText);
	}
	/**
	 * 设置左边图标
	 * @param id
	 */
	public void setLeftImageViewResources(int id){
		 imageViewResources(leftBnt, id);
	}
	public void setRightImageViewResources(int id){
		 imageViewResources(rightBnt, id);
	}
	/**
	 * 设置中间的标题
	 * @param text
	 */
	public void setConterText(String text){
		// Unlike the image setters, this has no null check and relies on contentText having been
		// bound in initView.
		contentText.setText(text);
	}
	/**
	 * 事件响应
	 */
	@Override
	public void onClick(View v) {
		// Only the two buttons have this listener, so the click is dispatched on their ids; any
		// other id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.topbar_left_bnt_id:
			if (getmOnTopBarEvent() != null) {
				getmOnTopBarEvent().OnTopBarLeftBntEvent();
			}
			break;
		case R.id.topbar_right_bnt_id:
			if (getmOnTopBarEvent() != null) {
				getmOnTopBarEvent().OnTopBarRightBntEvent();
			}
			break;
		default:
			break;
		}
	}
}
