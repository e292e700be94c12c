/*
 * Adapter for the order list. appendOrders adds a page of orders to one growing list. getView
 * fills a recycled row through a ViewHolder with the name, the formatted order number, the price,
 * and either the pay time or the unpaid label.
 */
package com.raltelix.cheyixing.ui.maintenance;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.model.baoyang.ProductOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 保养订单列表适配器: 产品名, 订单号, 价格, 支付时间(未支付时显示未支付)
 */
public class MyProductOrderAdapter extends BaseAdapter {

	/**
	 * Every order loaded so far; pages are only appended.
	 */
	private List<ProductOrderInfo> orderInfos = new ArrayList<ProductOrderInfo>();

	public void appendOrders(List<ProductOrderInfo> infos) {
		// Duplicates are not checked, so appending the same page twice shows its orders twice; the
		// list view picks up the new rows only after notifyDataSetChanged.
		orderInfos.addAll(infos);
	}

	public List<ProductOrderInfo> getOrderInfos() {
		// Returns the live list rather than a copy, so changes made through it change the rows.
		return orderInfos;
	}

	@Override
	public int getCount() {
		return orderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return orderInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder holder;
		// A new row view gets a ViewHolder in its tag, and a recycled view reuses it, so
		// findViewById runs only once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_product_order, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txt1);
			holder.orderNum = (TextView) convertView.findViewById(R.id.txt2);
			holder.price = (TextView) convertView.findViewById(R.id.txt3);
			holder.payTime = (TextView) convertView.findViewById(R.id.txt4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductOrderInfo info = orderInfos.get(position);
		holder.name.setText(info.getProductName());
		holder.orderNum.setText(context.getString(R.string.ui_order_num,
				info.getOrderNum()));
		holder.price.setText("\uffe5" + info.getPrice());
		// payTime stays empty until the order is paid
		holder.payTime.setText(TextUtils.isEmpty(info.getPayTime()) ? context
				.getString(R.string.ui_order_unpaid) : context.getString(
				R.string.ui_order_paytime, info.getPayTime()));
		return convertView;
	}

	private class ViewHolder {
		TextView name, orderNum, price, payTime;
	}
}
