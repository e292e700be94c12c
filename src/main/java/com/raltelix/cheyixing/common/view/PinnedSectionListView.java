/*
 * Thin subclass of the pinned-section-listview library's list that keeps the app's own class and
 * adapter names. All pinning behaviour comes from the library superclass.
 */
package com.raltelix.cheyixing.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分组标题可固定在顶部的列表: 交给 de.halfbit:pinned-section-listview 的 PinnedSectionListView.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

	/** 列表的 adapter: 由 isItemViewTypePinned(int) 指出哪种 item 是分组标题 */
	public interface PinnedSectionListAdapter extends de.halfbit.pinnedsection.PinnedSectionListView.PinnedSectionListAdapter {
	}

	/**
	 * Used when the list is inflated from layout XML.
	 */
	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
