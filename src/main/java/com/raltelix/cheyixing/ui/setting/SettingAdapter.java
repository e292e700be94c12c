/*
 * Binds each settings entry to a single text view, showing its text resource and, only for
 * TYPE_WITHICON entries, a right-hand arrow drawable.
 */
package com.raltelix.cheyixing.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.model.settings.SetingItem;
import com.raltelix.cheyixing.ui.abs.AbsDataAdapter;

import java.util.ArrayList;

/**
 * 设置列表适配器: 显示每项的文字资源, TYPE_WITHICON的项右侧带箭头
 */
public class SettingAdapter extends AbsDataAdapter<SetingItem> {

	public SettingAdapter(Context context, ArrayList<SetingItem> dataArray) {
		super(context, dataArray);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_setting, null);
		}
		TextView tv = (TextView) convertView;
		SetingItem item = getItem(position);
		tv.setText(item.text);
		// Passing 0 for the end drawable clears any arrow left on a recycled view from an earlier
		// TYPE_WITHICON row.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				item.type == SetingItem.TYPE_WITHICON ? R.drawable.ic_gray_right : 0, 0);
		return convertView;
	}
}
