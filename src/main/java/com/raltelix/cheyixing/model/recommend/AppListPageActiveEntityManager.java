/*
 * Loads and caches the paged activity listing through the inherited EntityManager, and offers
 * lookups and local updates on the cached page. fetchData asks for the first ten activities, and
 * doRequestNextPageActiveData asks for the page after those already held. The mark methods change
 * cached entries and then notify observers.
 */
package com.raltelix.cheyixing.model.recommend;

import com.raltelix.cheyixing.MainApplication;
import com.raltelix.cheyixing.common.SystemParams;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.manager.EntityManager;
import com.raltelix.cheyixing.common.manager.ModelCallback;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppListPageActiveEntityManager extends EntityManager<AppListPageActive> {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile AppListPageActiveEntityManager instance;

	private AppListPageActiveEntityManager() {
	}

	@Override
	protected void fetchData(final ModelCallback callback) {
		doRequestData(0, new AbstractHttpHandler() {
			@Override
			public void handleResult(Object result) {
				// Success is reported even when parsing fails, and in that case the data passed on
				// is null.
				callback.callback(true, AppListPageActive.parseJSON((JSONObject) result));
			}

			@Override
			public boolean handleError(String result) {
				callback.callback(false, null);
				return false;
			}
		});
	}

	private void doRequestData(int start, AbstractHttpHandler callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("start", String.valueOf(start));
		// Pages always hold ten items; start is an offset into the full list, not a page number.
		reqParams.put("limit", "10");
		reqParams.put("latitude", SystemParams.getLatitude(MainApplication.getInstance()));
		reqParams.put("longitude", SystemParams.getLongitude(MainApplication.getInstance()));
		if (LoginUserEntityManager.getInstance().getData() != null) { // 未登录状态，不用传userId
			reqParams.put("uid", String.valueOf(LoginUserEntityManager.getInstance().getData().getId()));
		}

		params.put("url", HttpCaller.base_url + "AppListPageActive");
		params.put("params", reqParams);
		params.put("method", "GET");
		params.put("callback", callback);

		HttpCaller.getInstance().service(params);
	}

	public void doRequestNextPageActiveData(AbstractHttpHandler callback) {
		if (getData() != null) {
			// The offset is the count already held, so two loaded pages of ten give start=20; with
			// no data nothing is sent and callback is never invoked.
			doRequestData(getData().getActives().size(), callback);
		}
	}

	public static AppListPageActiveEntityManager getInstance() {
		if (instance == null) {
			synchronized (AppListPageActiveEntityManager.class) {
				if (instance == null) {
					instance = new AppListPageActiveEntityManager();
				}
			}
		}
		return instance;
	}

	/**
	 * A linear scan returns the first match, or null when nothing is cached or no id matches.
	 */
	public ActiveInfo findActiveInfoById(int activeInfoId) {
		ActiveInfo item = null;
		if (getData() != null) {
			for (ActiveInfo info : getData().getActives()) {
				// An active that failed to parse is a null entry
				if (info != null && info.getId() == activeInfoId) {
					item = info;
					break;
				}
			}
		}
		return item;
	}

	public void markActiveToJoined(int activeInfoId) {
		// Nothing happens when the id is not in the cached page; isJoin is not checked, so a
		// second call adds one again.
		ActiveInfo item = findActiveInfoById(activeInfoId);
		if (item != null) {
			item.setJoin(true);
			item.setUserCount(item.getUserCount() + 1);
			notifyObservers();
		}
	}

	public void markGroupBuyToJoined() {
		if (getData() != null && getData().getGroupBuy() != null) {
			GroupBuyInfo info = getData().getGroupBuy();
			info.setJoin(true);
			info.setUserCount(info.getUserCount() + 1);
			notifyObservers();
		}
	}
}
