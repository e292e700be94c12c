/*
 * Turns a flat CarStyle list into two kinds of rows: a year heading, or a style showing its name,
 * price and official price. Both kinds come from one inflated layout, and each row shows one
 * section and hides the other. Two view types are reported so that the pinned list can tell
 * heading rows (type 1) from style rows (type 0). The list keeps type 1 rows pinned at the top
 * while scrolling.
 */
package com.raltelix.cheyixing.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.view.PinnedSectionListView;
import com.raltelix.cheyixing.model.settings.CarStyle;
import com.raltelix.cheyixing.ui.abs.AbsDataAdapter;

import java.util.ArrayList;

public class CarStyleAdapter extends AbsDataAdapter<CarStyle> implements
		PinnedSectionListView.PinnedSectionListAdapter {

	public CarStyleAdapter(Context context, ArrayList<CarStyle> dataArray) {
		super(context, dataArray);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views can come from either row kind because both share one layout, so each case
		// below must set the visibility of both sections.
		View v = convertView;
		if (v == null) {
			// A new view gets its ViewHolder tag in createView, so the getTag cast below always
			// finds a holder.
			v = createView();
		}
		
		ViewHolder holder = (ViewHolder) v.getTag();
		CarStyle entity = getItem(position);
		// A type other than TITLE or DATA matches neither case, so a recycled row keeps whatever
		// it showed before.
		switch (entity.type) {
		// year title row
		case CarStyle.TYPE_TITLE:
			holder.layout.setVisibility(View.GONE);
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(entity.year);
			break;
		// car style content row
		case CarStyle.TYPE_DATA:
			holder.layout.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.GONE);
			holder.tv_officialPrice.setText("指导价:"+entity.officialPrice);
			holder.tv_price.setText(entity.price);
			holder.tv_descr.setText(entity.name);
			break;
		}
		return v;
	}

	private View createView() {
		ViewHolder holder = new ViewHolder();
		// With a null parent, the layout params of the item's root view are ignored when it is
		// inflated.
		View convertView = mInflater.inflate(R.layout.car_style_item, null);
		holder.layout = convertView.findViewById(R.id.layout1);
		holder.title = (TextView) convertView.findViewById(R.id.txt1);
		holder.tv_descr = (TextView) convertView.findViewById(R.id.txt2);
		holder.tv_price = (TextView) convertView.findViewById(R.id.txt3);
		holder.tv_officialPrice = (TextView) convertView.findViewById(R.id.txt4);
		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		View layout;
		TextView tv_officialPrice;
		TextView tv_price;
		TextView tv_descr;
		TextView title;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only year title rows (view type 1, see getItemViewType) stick to the top while scrolling.
		return viewType == 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Android requires view types in the range 0 to getViewTypeCount()-1; here that means 0 or
		// 1, matching the count of 2.
		return getItem(position).type == CarStyle.TYPE_TITLE ? 1 : 0;
	}

}
