/*
 * Adapter for activity rows. setActives swaps in a list the caller owns. getView binds each
 * ActiveInfo to a recycled row through a ViewHolder: it loads the picture through MediaManager and
 * formats the status, user count and distance from string resources. Null entries are kept as
 * invisible rows, so positions stay aligned with the list.
 */
package com.raltelix.cheyixing.ui.recommend;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.media.MediaManager;
import com.raltelix.cheyixing.model.recommend.ActiveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表适配器(推荐页面和我的活动): 图片, 标题, 状态, 报名人数, 距离
 */
public class ActiveAdapter extends BaseAdapter {

	private List<ActiveInfo> actives = new ArrayList<ActiveInfo>();

	/**
	 * Replaces the rows; callers call notifyDataSetChanged afterwards.
	 */
	public void setActives(List<ActiveInfo> actives) {
		// The list is held, not copied, so the caller's later changes show on the next refresh. It
		// must not be null, because getCount calls size on it.
		this.actives = actives;
	}

	public List<ActiveInfo> getActives() {
		return actives;
	}

	@Override
	public int getCount() {
		return actives.size();
	}

	@Override
	public Object getItem(int position) {
		return actives.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder holder;
		// A new row view gets a ViewHolder in its tag, and a recycled view reuses it, so the views
		// are looked up only once.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_active, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.img1);
			holder.title = (TextView) convertView.findViewById(R.id.txt1);
			holder.status = (TextView) convertView.findViewById(R.id.txt2);
			holder.userCount = (TextView) convertView.findViewById(R.id.txt3);
			holder.distance = (TextView) convertView.findViewById(R.id.txt4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActiveInfo info = actives.get(position);
		// An active that failed to parse is a null entry, shown as a blank row
		convertView.setVisibility(info == null ? View.INVISIBLE : View.VISIBLE);
		// Returning early leaves a recycled row's old text and image in place, hidden only by
		// INVISIBLE; the row still takes up its space.
		if (info == null) {
			return convertView;
		}
		// loadImage retags the ImageView, so a download still pending for the row's previous
		// active never shows here.
		MediaManager.getInstance().loadImage(context, info.getImage(),
				holder.image, false);
		holder.title.setText(info.getTitle());
		// The status text is parsed as HTML, so any markup in it is rendered as styled text.
		holder.status.setText(Html.fromHtml(info.getStatusStartText(context)));
		holder.userCount.setText(context.getString(
				R.string.recommend_active_usercount, info.getUserCount()));
		holder.distance.setText(context.getString(R.string.ui_distance_km,
				String.valueOf(info.getDistance())));
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView title, status, userCount, distance;
	}
}
