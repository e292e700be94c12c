/*
 * Abstract LinearLayout base for composite views: subclasses supply initView and initEvent, and
 * the subclasses here call initView from each constructor. The helpers show, hide or set the image
 * of child views, and OnTopBarEvent is the callback contract for a top bar's left and right
 * buttons.
 */
package com.raltelix.cheyixing.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 公共的线性布局
 */
public abstract class BaseLinearlayout extends LinearLayout {

	public BaseLinearlayout(Context context) {
		super(context);
	}

	public BaseLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public BaseLinearlayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化界面
	 */
	public abstract void initView(Context context);
	/**
	 * 界面的事件处理
	 */
	public abstract void initEvent(Context context);
	
	public interface OnTopBarEvent
	{
		//左边按钮处理
		public void OnTopBarLeftBntEvent();
		//右边按钮处理
		public void OnTopBarRightBntEvent();
	}
	/**
	 * 设置公共的视图状态
	 * @param isShow
	 * @param v
	 */
	public void viewState(boolean isShow,View v){
		// GONE, not INVISIBLE, so a hidden view also gives up its space in the layout; invalidate
		// then asks for a redraw.
		if(isShow){
			v.setVisibility(View.VISIBLE);
		}
		else{
			v.setVisibility(View.GONE);
		}
		v.invalidate();
	}
	
	public void imageViewResources(ImageView v,int id){
		// A null view is ignored, so the call does nothing if the child was not found.
		if(v!=null)
			v.setImageResource(id);
	}
	
	
}
