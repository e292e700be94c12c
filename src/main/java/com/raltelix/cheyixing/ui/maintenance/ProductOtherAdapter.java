/*
 * Adapter that renders a list of ProductInfo items as rows showing name and price. Row views are
 * inflated once and then reused through a ViewHolder stored in the view's tag.
 */
package com.raltelix.cheyixing.ui.maintenance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.model.baoyang.ProductInfo;
import com.raltelix.cheyixing.ui.abs.AbsDataAdapter;

import java.util.ArrayList;

public class ProductOtherAdapter extends AbsDataAdapter<ProductInfo> {

	public ProductOtherAdapter(Context context, ArrayList<ProductInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row is available for reuse. The layout is inflated, and its
		// two text views are cached in the tag so that recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_otheproduct, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txt1);
			holder.price = (TextView) convertView.findViewById(R.id.txt2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(getItem(position).name);
		// The price is wrapped in a currency sign and unit. For example, price 99 is shown as
		// "￥99元".
		holder.price.setText("\uffe5" + getItem(position).price + "元");

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView price;
	}
}
