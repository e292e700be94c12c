/*
 * Settings tab that lists four entries built by getSettingData: base info, feedback, clear cache
 * and about. Each SetingItem holds either an Intent, which onItemClick starts, or an OnActionClick
 * listener, which it runs. The intent is checked first. Clearing the cache deletes the files in
 * two directories on an AsyncTask while a progress dialog is shown. onResume also reports the
 * screen to Umeng analytics.
 */
package com.raltelix.cheyixing.ui.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.raltelix.cheyixing.MainApplication;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.model.settings.SetingItem;
import com.raltelix.cheyixing.ui.abs.AbsTabActivity;
import com.raltelix.cheyixing.util.ProgressUtil;
import com.raltelix.cheyixing.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends AbsTabActivity implements
		AdapterView.OnItemClickListener {
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
	}

	/**
	 * The order of the add calls below decides the row order, and the intents use this activity as
	 * their context.
	 */
	private ArrayList<SetingItem> getSettingData() {
		ArrayList<SetingItem> array = new ArrayList<SetingItem>();
		SetingItem baseinfo = new SetingItem();
		baseinfo.type = SetingItem.TYPE_WITHICON;
		baseinfo.text = R.string.setting_baseinfo;
		baseinfo.intent = new Intent(this, BaseInfoActivity.class);

		SetingItem feedback = new SetingItem();
		feedback.text = R.string.setting_feedback;
		feedback.type = SetingItem.TYPE_WITHICON;
		feedback.intent = new Intent(this, FeedBackActivity.class);

		SetingItem clearcache = new SetingItem();
		clearcache.text = R.string.setting_clearcatch;
		clearcache.type = SetingItem.TYPE_NOICON;
		// Clear cache has no intent, so onItemClick falls through to this listener.
		clearcache.listener = new SetingItem.OnActionClick() {

			@Override
			public void doAction() {
				clearCache();
			}
		};

		SetingItem about = new SetingItem();
		about.text = R.string.setting_about;
		about.type = SetingItem.TYPE_WITHICON;
		about.intent = new Intent(this, AboutActivity.class);

		array.add(baseinfo);
		array.add(feedback);
		array.add(clearcache);
		array.add(about);
		return array;
	}

	/**
	 * 清除缓存,包括应用目录和图片缓存目录下的文件
	 */
	private void clearCache() {
		// A "cyx" directory directly under the external storage root.
		File appfile = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile()
				+ File.separator + "cyx");
		File imagefile = StorageUtils.getDiskCacheDir(
				MainApplication.getInstance(), Config.CACHE_MEDIA);
		// onPreExecute and onPostExecute run on the UI thread around doInBackground, so the dialog
		// is up for the whole deletion.
		new AsyncTask<File, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {
				ProgressUtil.dismissProgerss();
			}

			@Override
			protected void onPreExecute() {
				ProgressUtil.showProgress(SettingActivity.this);
			}

			@Override
			protected Void doInBackground(File... params) {
				// The execute arguments arrive in order: the app directory, then the image cache
				// directory.
				File appPath = params[0];
				File imagePath = params[1];
				File[] fs;
				if (appPath.exists()) {
					// listFiles returns null when the path is not a directory or cannot be read,
					// which the null check covers.
					fs = appPath.listFiles();
					if (fs != null && fs.length > 0) {
						for (File f : fs) {
							// Only direct children are removed; File.delete removes files and
							// empty directories, so a subdirectory that still holds files stays,
							// and the returned flag is not looked at.
							f.delete();
						}
					}
				}
				if (imagePath.exists()) {
					fs = imagePath.listFiles();
					if (fs != null && fs.length > 0) {
						for (File f : fs) {
							f.delete();
						}
					}
				}

				return null;
			}
		}.execute(appfile, imagefile);
	}

	private void checkVersion() {
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.listView);
		SettingAdapter adapter = new SettingAdapter(this, getSettingData());
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SettingAdapter adapter = (SettingAdapter) parent.getAdapter();
		SetingItem item = adapter.getItem(position);
		// An item that had both an intent and a listener would only start the activity.
		if (item.intent != null) {
			startActivity(item.intent);
		} else if (item.listener != null) {
			item.listener.doAction();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets Umeng analytics count this screen's resume for session tracking.
		MobclickAgent.onResume(this);
	}

}
