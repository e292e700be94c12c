/*
 * Feeds a grid with one text cell per string, taken either from a ready list or copied out of a
 * JSON array. getView reuses a recycled cell when the grid passes one and, in checked mode, wraps
 * each string in the ui_other_info_checked format.
 */
package com.raltelix.cheyixing.ui.recommend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelix.cheyixing.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 其他信息网格适配器: 活动的otherInfo列表, 或服务产品的otherInfo(JSON字符串数组)
 */
public class ActiveOtherInfoAdapter extends BaseAdapter {

	/**
	 * The list constructor and setInfos keep the caller's list reference itself. setInfos only
	 * swaps that reference; the grid shows the new entries the next time it asks for views.
	 */
	private List<String> infos;

	/**
	 * Product entries are what the service includes; with checked true each cell is shown
	 * ticked.
	 */
	private boolean checked;

	public ActiveOtherInfoAdapter(List<String> infos) {
		this.infos = infos;
	}

	public ActiveOtherInfoAdapter(JSONArray infos, boolean checked) {
		this.infos = new ArrayList<String>();
		for (int i = 0; i < infos.length(); i++) {
			// optString turns a non-string element into its text form instead of failing, so a
			// number 3 becomes "3".
			this.infos.add(infos.optString(i));
		}
		this.checked = checked;
	}

	public void setInfos(List<String> infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_active_other_info, null);
		}
		TextView tv = (TextView) convertView;
		tv.setText(checked ? parent.getContext().getString(
				R.string.ui_other_info_checked, infos.get(position)) : infos
				.get(position));
		return convertView;
	}
}
