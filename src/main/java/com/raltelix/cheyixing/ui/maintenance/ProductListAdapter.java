/*
 * Binds ProductInfo items to rows of the product list, showing name, shop, car style, price,
 * distance and a five-star rating. It builds on AbsDataAdapter, which provides mInflater and
 * getItem over the list passed in. Each newly inflated row caches its views in a ViewHolder stored
 * as its tag, so a recycled row is rebound without looking its views up again.
 */
package com.raltelix.cheyixing.ui.maintenance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.model.baoyang.ProductInfo;
import com.raltelix.cheyixing.ui.abs.AbsDataAdapter;

import java.util.ArrayList;

public class ProductListAdapter extends AbsDataAdapter<ProductInfo> {

	public ProductListAdapter(Context context, ArrayList<ProductInfo> dataArray) {
		super(context, dataArray);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only when no row is offered for reuse is one inflated and its views looked up, with the
		// holder stored as the tag.
		if(view == null){
			ViewHolder holder = new ViewHolder();
			view = mInflater.inflate(R.layout.product_list_item, null);
			holder.tv_name = (TextView) view.findViewById(R.id.txt3);
			holder.tv_price =  (TextView) view.findViewById(R.id.txt6);
			holder.tv_carStyle = (TextView) view.findViewById(R.id.txt4);
			holder.tv_address = (TextView) view.findViewById(R.id.txt5);
			holder.tv_location = (TextView) view.findViewById(R.id.txt7);
			holder.iv_star1 = (ImageView) view.findViewById(R.id.img1);
	        holder.iv_star2 = (ImageView) view.findViewById(R.id.img2);
	        holder.iv_star3 = (ImageView) view.findViewById(R.id.img3);
	        holder.iv_star4 = (ImageView) view.findViewById(R.id.img4);
	        holder.iv_star5 = (ImageView) view.findViewById(R.id.img5);
	        view.setTag(holder);
		}
		// Every field is set on each call, because a recycled row still shows the item it last
		// held.
		ViewHolder holder = (ViewHolder) view.getTag();
		ProductInfo info = getItem(position);
		holder.tv_name.setText(info.name);
		holder.tv_address.setText(info.shopName);
		holder.tv_carStyle.setText(info.carStyle);
		// Units are appended to the raw values, e.g. price 88 shows 88元 and distance 3.2 shows
		// 3.2km.
		holder.tv_price.setText(info.price + "元");
		holder.tv_location.setText(info.distance + "km");
		
        // Same mapping as the detail screen: only exact half steps from 0.0 to 5.0 match, e.g. 2.5
        // gives two full, one half and two empty stars; any other value leaves the images as this
        // row last showed them.
        if (info.star == 5.0) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_full,
                    holder);
        } else if (info.star == 4.5) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_half,
                    holder);
        } else if (info.star == 4.0) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 3.5) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_half, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 3.0) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 2.5) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_half, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 2.0) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 1.5) {
            setStarStaus(R.drawable.star_full, R.drawable.star_half, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 1.0) {
            setStarStaus(R.drawable.star_full, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 0.5) {
            setStarStaus(R.drawable.star_half, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 0.0) {
            setStarStaus(R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        }
		return view;
	}
	
	/**
	 * Views of one row, found once at inflation and reused each time the row is rebound.
	 */
	private class ViewHolder {
		TextView tv_name,tv_carStyle,tv_address,tv_location,tv_price;
		ImageView iv_star1, iv_star2, iv_star3, iv_star4, iv_star5;
	}



	/**
	 * Applies the five drawables left to right to the row's star views.
	 */
	private void setStarStaus(int res1, int res2, int res3, int res4, int res5, ViewHolder holder) {
        holder.iv_star1.setImageResource(res1);
        holder.iv_star2.setImageResource(res2);
        holder.iv_star3.setImageResource(res3);
        holder.iv_star4.setImageResource(res4);
        holder.iv_star5.setImageResource(res5);
    }
}
