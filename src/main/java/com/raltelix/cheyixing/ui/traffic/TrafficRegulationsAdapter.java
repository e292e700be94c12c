/*
 * Lists traffic violations as rows of a point count and a description. Each row's two text views
 * are kept in a holder stored as the view tag, so recycled rows skip findViewById.
 */
package com.raltelix.cheyixing.ui.traffic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.model.traffic.TrafficRegulations;

import java.util.ArrayList;

/*
 * @ClassName: TrafficRegulationsAdapter
 * @Description: 违法行为记分说明适配器(扣分数, 说明)
 */
public class TrafficRegulationsAdapter extends BaseAdapter {

	private ArrayList<TrafficRegulations> mList;

	public TrafficRegulationsAdapter(ArrayList<TrafficRegulations> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_traffic_regulations, null);
			holder = new ViewHolder();
			holder.point = (TextView) convertView.findViewById(R.id.txt1);
			holder.description = (TextView) convertView.findViewById(R.id.txt2);
			// The else branch reads this tag back, so any recycled view handed in must come from
			// this adapter's own layout.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TrafficRegulations item = mList.get(position);
		// The point value goes through the ui_traffic_point string resource, not out as a bare
		// number.
		holder.point.setText(parent.getContext().getString(
				R.string.ui_traffic_point, item.getPoint()));
		holder.description.setText(item.getDescription());
		return convertView;
	}

	private class ViewHolder {
		TextView point, description;
	}
}
