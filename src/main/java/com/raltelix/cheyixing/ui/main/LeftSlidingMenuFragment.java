/*
 * Left menu fragment that inflates its layout and opens ViolationActivity when the violation entry
 * is clicked.
 */
package com.raltelix.cheyixing.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.ui.traffic.ViolationActivity;

/**
 * @description 左侧菜单: 天气(WeatherView)和违章查询入口
 */
public class LeftSlidingMenuFragment extends Fragment implements
		View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_left, container,
				false);
		view.findViewById(R.id.left_violation).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The click listener is set only on left_violation, so every click that reaches here comes
		// from that entry.
		startActivity(new Intent(getActivity(), ViolationActivity.class));
	}
}
