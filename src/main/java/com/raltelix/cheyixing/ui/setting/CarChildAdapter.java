/*
 * Turns each sub-model into a list row that shows its image, loaded from its URL, and its name.
 */
package com.raltelix.cheyixing.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.media.MediaManager;
import com.raltelix.cheyixing.model.settings.CarChild;
import com.raltelix.cheyixing.ui.abs.AbsDataAdapter;

import java.util.ArrayList;

/**
 * 
 * @ClassName: CarChildAdapter
 *
 */
public class CarChildAdapter extends AbsDataAdapter<CarChild> {

	public CarChildAdapter(Context context, ArrayList<CarChild> dataArray) {
		super(context, dataArray);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A row is inflated only when no recycled view is given. The holder kept in the tag holds
		// the image and name views, so a reused row skips the lookups.
		if (view == null) {
			view = mInflater.inflate(R.layout.car_child_item, null);
			ViewHolder holder = new ViewHolder();
			holder.iv_icon = (ImageView) view.findViewById(R.id.img1);
			holder.tv_name = (TextView) view.findViewById(R.id.txt2);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		// The image and name are set on every call, so a recycled row always shows the current
		// item.
		MediaManager.getInstance().loadImage(mContext,
				getItem(position).imgUrl, holder.iv_icon, false);

		holder.tv_name.setText(getItem(position).name);
		return view;
	}

	private class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
	}
}
