/*
 * Adapter for the violation list that keeps every appended row and draws each one either as a
 * collapsed title line or as an expanded detail card. Each row's expanded flag lives on its
 * Violation item through setShowState. Tapping the title expands a row, tapping the commit area
 * collapses it, and notifyDataSetChanged redraws the list. Views are recycled through a ViewHolder
 * made once per inflated view. Its click listeners are bound only then, and its position is
 * refreshed on every getView.
 */
package com.raltelix.cheyixing.ui.traffic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.model.traffic.Violation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/*
 * @ClassName: ViolationAdapter
 * @Description: TODO(交通违章适配器)
 */
public class ViolationAdapter extends BaseAdapter {

	/**
	 * Grows only through appendList and is never cleared, so each loaded page adds to it and a
	 * page appended twice would show twice.
	 */
	private List<Violation> mInfoList = new ArrayList<Violation>();

	/**
	 * Adds rows without notifying the list, so the caller must call notifyDataSetChanged
	 * afterwards, as ViolationActivity does.
	 */
	public void appendList(List<Violation> children) {
		mInfoList.addAll(children);
	}

	@Override
	public int getCount() {
		return mInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Items carry no id of their own here, so the row position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the layout_ attributes on the root of
			// violation_item are not applied.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.violation_item, null);
			viewHolder.violation_title_layout = (LinearLayout) convertView
					.findViewById(R.id.violation_title_layout);
			viewHolder.content_root = (LinearLayout) convertView
					.findViewById(R.id.content_root);
			viewHolder.violation_item_title_data = (TextView) convertView
					.findViewById(R.id.violation_item_title_data);
			viewHolder.violation_item_title_wz_info = (TextView) convertView
					.findViewById(R.id.violation_item_title_wz_info);
			viewHolder.violation_item_title_score = (TextView) convertView
					.findViewById(R.id.violation_item_title_score);
			viewHolder.violation_item_title_je = (TextView) convertView
					.findViewById(R.id.violation_item_title_je);
			viewHolder.tv_violation_body_carNum = (TextView) convertView
					.findViewById(R.id.tv_violation_body_carNum);
			viewHolder.tv_violation_body_ajbh = (TextView) convertView
					.findViewById(R.id.tv_violation_body_ajbh);
			viewHolder.violation_body_layout_commit = (LinearLayout) convertView
					.findViewById(R.id.violation_body_layout_commit);
			viewHolder.violation_tv_score = (TextView) convertView
					.findViewById(R.id.violation_tv_score);
			viewHolder.tv_violation_fk = (TextView) convertView
					.findViewById(R.id.tv_violation_fk);
			viewHolder.tv_violation_body_wfsj = (TextView) convertView
					.findViewById(R.id.tv_violation_body_wfsj);
			viewHolder.tv_violation_body_wfdd = (TextView) convertView
					.findViewById(R.id.tv_violation_body_wfdd);
			viewHolder.tv_violation_body_wfxm = (TextView) convertView
					.findViewById(R.id.tv_violation_body_wfxm);
			viewHolder.tv_violation_body_zfdw = (TextView) convertView
					.findViewById(R.id.tv_violation_body_zfdw);
			viewHolder.tv_violation_body_lxdh = (TextView) convertView
					.findViewById(R.id.tv_violation_body_lxdh);
			viewHolder.violation_body1_layout = (RelativeLayout) convertView
					.findViewById(R.id.violation_body1_layout);
			viewHolder.violation_body2_layout = (LinearLayout) convertView
					.findViewById(R.id.violation_body2_layout);

			// The expanded state is stored on the item rather than on the view. It therefore
			// survives scrolling, and a recycled view redraws whichever state its new row has.
			viewHolder.violation_title_layout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mInfoList.get(viewHolder.position).setShowState(true);
							notifyDataSetChanged();
						}
					});

			// Collapses the row shown in this view. The commit area belongs to the expanded
			// layout, so this is the way back to the title line.
			viewHolder.violation_body_layout_commit
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mInfoList.get(viewHolder.position).setShowState(false);
							notifyDataSetChanged();
						}
					});
			// The holder is kept in the view's tag so that a recycled convertView skips the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// recycled views must act on the item they currently show
		viewHolder.position = position;
		setData(position, viewHolder);
		return convertView;

	}

	private void setData(int position, ViewHolder holder) {
		Violation item = mInfoList.get(position);

		// Both branches set the visibility of every section, because a recycled view may still
		// show the other state's layout.
		if (!item.isShowState()) { // 显示标题
			// Times are expected in the form yyyy-MM-dd HH:mm:ss, and the collapsed title shows
			// only the yyyy-MM-dd part. A time in any other form is logged and shown as it is.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat ssdf = new SimpleDateFormat("yyyy-MM-dd");

			holder.violation_title_layout.setVisibility(View.VISIBLE);
			holder.violation_body1_layout.setVisibility(View.GONE);
			holder.violation_body2_layout.setVisibility(View.GONE);
			holder.content_root.setVisibility(View.GONE);
			try {
				holder.violation_item_title_data.setText(ssdf.format(sdf
						.parse(item.getTime())));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.violation_item_title_data.setText(item.getTime());
			}
			holder.violation_item_title_wz_info.setText(item.getReason());
			// In the title line, points and money are shown with fixed unit text. In the detail
			// card they go through setTextWithColor instead.
			holder.violation_item_title_score.setText(item.getPoint() + "分");
			holder.violation_item_title_je.setText("￥" + item.getMoney() + "元");

		} else { // 显示详情
			holder.content_root.setVisibility(View.VISIBLE);
			holder.violation_title_layout.setVisibility(View.GONE);
			holder.violation_body1_layout.setVisibility(View.VISIBLE);
			holder.violation_body2_layout.setVisibility(View.VISIBLE);
			// Only the detail card shows these fields, so a collapsed row never reads the car
			// number, case number, address, department or phone.
			holder.tv_violation_body_carNum.setText(item.getCarNum());
			holder.tv_violation_body_ajbh.setText("案件编号：" + item.getOuterId());
			setTextWithColor(holder.violation_tv_score, item.getPoint());
			setTextWithColor(holder.tv_violation_fk, item.getMoney());
			holder.tv_violation_body_wfsj.setText(item.getTime());
			holder.tv_violation_body_wfdd.setText(item.getAddress());
			holder.tv_violation_body_wfxm.setText(item.getReason());
			holder.tv_violation_body_zfdw.setText(item.getDepartment());
			holder.tv_violation_body_lxdh.setText(item.getTel());
		}
	}

	/**
	 * Uses the same colour rule as in ViolationActivity: red above zero and gray otherwise.
	 * Colours are taken from the TextView's own context, since the adapter holds no Context.
	 */
	private void setTextWithColor(TextView text, int count) {
		text.setText(String.valueOf(count));
		text.setTextColor(count > 0 ? text.getContext().getResources()
				.getColor(R.color.red) : text.getContext().getResources()
				.getColor(R.color.gray));
	}

	/**
	 * Caches a row's child views once per inflated layout. position tells the listeners, which are
	 * bound once, which item the view currently shows.
	 */
	private final class ViewHolder {
		int position;
		LinearLayout violation_title_layout;
		LinearLayout content_root;
		TextView violation_item_title_data;
		TextView violation_item_title_wz_info;
		TextView violation_item_title_score;
		TextView violation_item_title_je;

		RelativeLayout violation_body1_layout;
		LinearLayout violation_body2_layout;

		TextView tv_violation_body_carNum;
		TextView tv_violation_body_ajbh;
		LinearLayout violation_body_layout_commit;
		TextView violation_tv_score;
		TextView tv_violation_fk;
		TextView tv_violation_body_wfsj;
		TextView tv_violation_body_wfdd;
		TextView tv_violation_body_wfxm;
		TextView tv_violation_body_zfdw;
		TextView tv_violation_body_lxdh;
	}

}
