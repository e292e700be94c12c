/*
 * Renders the brand list for the pinned-section list: each item's type chooses between a letter
 * header row and a brand row with image and name, and header rows are the ones pinned.
 */
package com.raltelix.cheyixing.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.media.MediaManager;
import com.raltelix.cheyixing.common.view.PinnedSectionListView;
import com.raltelix.cheyixing.model.settings.CarModel;
import com.raltelix.cheyixing.ui.abs.AbsDataAdapter;

import java.util.ArrayList;

/**
 * 
 * @ClassName: CarModelAdapter
 * 
 */
public class CarModelAdapter extends AbsDataAdapter<CarModel> implements PinnedSectionListView.PinnedSectionListAdapter{

	public CarModelAdapter(Context context, ArrayList<CarModel> dataArray) {
		super(context, dataArray);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// One layout holds both the header text and the brand part. A recycled row may have been
		// either kind, so each branch sets both visibilities.
		if (view == null) {
			view = mInflater.inflate(R.layout.car_model_item, null);
			ViewHolder holder = new ViewHolder();
			holder.iv_icon = (ImageView) view.findViewById(R.id.img1);
			holder.title = (TextView) view.findViewById(R.id.txt1);
			holder.tv_name = (TextView) view.findViewById(R.id.txt2);
			holder.layout = view.findViewById(R.id.layout1);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		switch (getItemViewType(position)) {
		// 首字母分组项
		case CarModel.TYPE_TITLE:
			holder.title.setVisibility(View.VISIBLE);
			holder.layout.setVisibility(View.GONE);
			holder.title.setText(getItem(position).letter);
			break;
		// 车型项
		case CarModel.TYPE_DATA:
			holder.title.setVisibility(View.GONE);
			holder.layout.setVisibility(View.VISIBLE);
			MediaManager.getInstance().loadImage(mContext,
					getItem(position).imgUrl, holder.iv_icon, false);
			holder.tv_name.setText(getItem(position).name);
			break;
		// Types other than header and data leave a recycled row as it was.
		default:
			break;
		}
		return view;
	}

	private class ViewHolder {
		TextView title;
		ImageView iv_icon;
		TextView tv_name;
		View layout;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == CarModel.TYPE_TITLE;
	}

	@Override
	public int getViewTypeCount() {
		// Three view types are declared, and getItemViewType returns the item's type field
		// directly, so every type value must lie between 0 and 2 for the list's view recycling.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}
}
