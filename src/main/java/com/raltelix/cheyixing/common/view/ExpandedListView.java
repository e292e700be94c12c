/*
 * ListView whose height fits all its rows, for nesting inside a ScrollView. Only the height spec
 * is replaced, so the width still follows the parent, and the list no longer scrolls by itself.
 */
package com.raltelix.cheyixing.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的列表: 高度包住全部行, 不再只显示一行
 */
public class ExpandedListView extends ListView {

	public ExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest measured size makes ListView measure and show every row.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
	}
}
