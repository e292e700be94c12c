/*
 * BaseAdapter over the list passed in at construction. Count and items read that list directly, so
 * changes to it show after notifyDataSetChanged. Subclasses add only getView, using mInflater.
 */
package com.raltelix.cheyixing.ui.abs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类, 数据为构造时传入的ArrayList, 子类只需实现getView
 */
public abstract class AbsDataAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	private ArrayList<T> mDataArray;

	public AbsDataAdapter(Context context, ArrayList<T> dataArray) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mDataArray = dataArray;
	}

	@Override
	public int getCount() {
		return mDataArray.size();
	}

	@Override
	public T getItem(int position) {
		return mDataArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows shift.
		return position;
	}
}
