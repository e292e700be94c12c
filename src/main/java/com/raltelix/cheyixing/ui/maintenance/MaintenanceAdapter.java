/*
 * Binds ProductInfo items to list rows, caching each row's child views in a holder stored in the
 * view's tag so that recycled rows skip the lookups. The label's colour follows the recommend
 * flag, and its text comes from the item's own label when present. The star rating is turned into
 * five full, half or empty star images through setStarStaus.
 */
package com.raltelix.cheyixing.ui.maintenance;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.model.baoyang.ProductInfo;
import com.raltelix.cheyixing.ui.abs.AbsDataAdapter;

import java.util.ArrayList;

public class MaintenanceAdapter extends AbsDataAdapter<ProductInfo> {

	public MaintenanceAdapter(Context mContext, ArrayList<ProductInfo> arrayList) {
		super(mContext, arrayList);
	}

	/**
	 * Kept in each row view's tag so recycled rows reuse these references instead of calling
	 * findViewById again.
	 */
	private class ViewHolder {
		private TextView tv_label, tv_name, tv_address, tv_carStyl;
		private ImageView iv_star1, iv_star2, iv_star3, iv_star4, iv_star5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// Only a fresh row is inflated and wired; a recycled convertView already carries its
		// holder.
		if (view == null) {
			ViewHolder holder = new ViewHolder();
			view = mInflater.inflate(R.layout.baoyang_list_item, null);
			holder.tv_label = (TextView) view.findViewById(R.id.txt2);
			holder.tv_name = (TextView) view.findViewById(R.id.txt3);
			holder.tv_address = (TextView) view.findViewById(R.id.txt5);
			holder.tv_carStyl = (TextView) view.findViewById(R.id.txt4);
			holder.iv_star1 = (ImageView) view.findViewById(R.id.img1);
			holder.iv_star2 = (ImageView) view.findViewById(R.id.img2);
			holder.iv_star3 = (ImageView) view.findViewById(R.id.img3);
			holder.iv_star4 = (ImageView) view.findViewById(R.id.img4);
			holder.iv_star5 = (ImageView) view.findViewById(R.id.img5);
			view.setTag(holder);
		}
		
		final ViewHolder holder = (ViewHolder) view.getTag();
		ProductInfo info = this.getItem(position);
		String label;
		// The background colour always follows isRecommend. The text is the server label when it
		// is non-empty, and otherwise the default word that goes with that colour.
		if (info.isRecommend) {
			label = "推荐";
			holder.tv_label
					.setBackgroundResource(R.drawable.product_item_red);
		} else {
			label = "折扣";
			holder.tv_label
					.setBackgroundResource(R.drawable.product_item_green);
		}
		holder.tv_label.setText(!TextUtils.isEmpty(info.label) ? info.label : label);
		holder.tv_name.setText(info.name);
		holder.tv_address.setText(info.shopName);
		holder.tv_carStyl.setText(info.carStyle);

		// Ratings are matched exactly in half-star steps from 5 down to 0; halves are exact in
		// float, so the == tests can hold. For example, 3.5 gives full, full, full, half, empty.
		// Any other value leaves the star images as they were.
		if (info.star == 5.0f) {
			setStarStaus(R.drawable.star_full, R.drawable.star_full,
					R.drawable.star_full, R.drawable.star_full,
					R.drawable.star_full, holder);
		} else if (info.star == 4.5f) {
			setStarStaus(R.drawable.star_full, R.drawable.star_full,
					R.drawable.star_full, R.drawable.star_full,
					R.drawable.star_half, holder);
		} else if (info.star == 4.0f) {
			setStarStaus(R.drawable.star_full, R.drawable.star_full,
					R.drawable.star_full, R.drawable.star_full,
					R.drawable.star_nomal, holder);
		} else if (info.star == 3.5f) {
			setStarStaus(R.drawable.star_full, R.drawable.star_full,
					R.drawable.star_full, R.drawable.star_half,
					R.drawable.star_nomal, holder);
		} else if (info.star == 3.0f) {
			setStarStaus(R.drawable.star_full, R.drawable.star_full,
					R.drawable.star_full, R.drawable.star_nomal,
					R.drawable.star_nomal, holder);
		} else if (info.star == 2.5f) {
			setStarStaus(R.drawable.star_full, R.drawable.star_full,
					R.drawable.star_half, R.drawable.star_nomal,
					R.drawable.star_nomal, holder);
		} else if (info.star == 2.0f) {
			setStarStaus(R.drawable.star_full, R.drawable.star_full,
					R.drawable.star_nomal, R.drawable.star_nomal,
					R.drawable.star_nomal, holder);
		} else if (info.star == 1.5f) {
			setStarStaus(R.drawable.star_full, R.drawable.star_half,
					R.drawable.star_nomal, R.drawable.star_nomal,
					R.drawable.star_nomal, holder);
		} else if (info.star == 1.0f) {
			setStarStaus(R.drawable.star_full, R.drawable.star_nomal,
					R.drawable.star_nomal, R.drawable.star_nomal,
					R.drawable.star_nomal, holder);
		} else if (info.star == 0.5f) {
			setStarStaus(R.drawable.star_half, R.drawable.star_nomal,
					R.drawable.star_nomal, R.drawable.star_nomal,
					R.drawable.star_nomal, holder);
		} else if (info.star == 0.0f) {
			setStarStaus(R.drawable.star_nomal, R.drawable.star_nomal,
					R.drawable.star_nomal, R.drawable.star_nomal,
					R.drawable.star_nomal, holder);
		}
		
		return view;
	}

	/**
	 * Applies the five drawables to the star images in order, first to fifth.
	 */
	private void setStarStaus(int s1, int s2, int s3, int s4, int s5,
			ViewHolder holder) {
		holder.iv_star1.setImageResource(s1);
		holder.iv_star2.setImageResource(s2);
		holder.iv_star3.setImageResource(s3);
		holder.iv_star4.setImageResource(s4);
		holder.iv_star5.setImageResource(s5);
	}

}
