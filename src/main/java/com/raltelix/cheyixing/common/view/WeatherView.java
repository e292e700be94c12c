/*
 * Weather panel that inflates its layout, gets coordinates and fills its text and image views from
 * a weather service response. Construction runs initView, which starts initWeatherInfo. Stored
 * coordinates are used directly; otherwise a location fix is requested, and the weather request
 * waits for the Handler callback. doRequestWeather sends a GET through HttpCaller. Its callback
 * parses the JSON into a Weather and hands it to resetUI.
 */
package com.raltelix.cheyixing.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.common.SystemParams;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.location.LocationService;
import com.raltelix.cheyixing.model.recommend.Weather;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeatherView extends BaseLinearlayout{
	
	public WeatherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WeatherView(Context context) {
		super(context);
		initView(context);
	}

	private LinearLayout carInfoLayout;
	
	/**
	 * Parallel to WEATHER_CODE_ARRAY: both hold 25 entries, so the text at index i belongs to code
	 * i+1. For example, code "03" is at index 2 and maps to "阴".
	 */
	public static String[] WEATHER_STATUS_ARRAY={"晴","多云","阴","阵雨","雷阵雨","雷阵雨伴有冰雹","雨夹雪",
		"小雨","中雨","大雨","暴雨","大暴雨","特大暴雨","阵雪","小雪","中雪","大雪","暴雪","雾","冻雨",
		"沙尘暴","浮尘","扬沙","强沙尘暴","霾"};

	public static String[] WEATHER_CODE_ARRAY={"01","02","03","04","05","06","07",
		"08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25",};
	@Override
	public void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.main_weather_layout, this);
		initWeatherInfo();
	}
	
	private void initWeatherInfo()
	{
		String latitude = SystemParams.getLatitude(getContext());
		String longitude = SystemParams.getLongitude(getContext());
		// "361" marks a coordinate that is not yet known, so locate first
		if(Config.DEFAULT_LOCATION.equals(latitude)||Config.DEFAULT_LOCATION.equals(longitude))
		{
			// Handler() binds to the Looper of the thread that constructs it, so handleMessage,
			// and the request it starts, run on that thread. A message whose obj is not a
			// BDLocation is ignored.
			Handler mHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.obj instanceof BDLocation) 
					{
						BDLocation location = (BDLocation) msg.obj;
						doRequestWeather(String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
					}
				}
			};
			LocationService.getLocation(mHandler);
			// Returning here means the request is made only once, from the callback, and never
			// with the unknown coordinates.
			return;
		}
		doRequestWeather(latitude,longitude);
	}
	
	private void doRequestWeather(String latitude,String longitude)
	{
		// reqParams holds the query values; params describes the whole request in one map: url,
		// params, method and the result callback.
		Map<String, String> reqParams = new HashMap<String, String>();
		Map<String, Object> params = new HashMap<String, Object>();
		reqParams.put("latitude", latitude);
		reqParams.put("longitude", longitude);
		params.put("url", HttpCaller.base_url + "GetWeather");
		params.put("params", reqParams);
		params.put("method", "GET");
		params.put("callback", new AbstractHttpHandler() {
			@Override
			public void handleResult(Object result) 
			{
				// The result is cast to JSONObject, so the callback expects an object response.
				JSONObject json_result = (JSONObject) result;
				resetUI(Weather.parseJSON(json_result));
			}
		});
		HttpCaller.getInstance().service(params);
	}
	
	protected void resetUI(Weather weather)
	{
		TextView mWeatherView = (TextView)findViewById(R.id.weather_view_id);
		TextView mCityView = (TextView)findViewById(R.id.city_view_id);
		TextView mTqTimeView = (TextView)findViewById(R.id.tq_time_view_id);
		TextView mTemperatureView = (TextView)findViewById(R.id.temperature_view_id);
		TextView mXcView = (TextView)findViewById(R.id.xc_view_id);
		TextView mXxView = (TextView)findViewById(R.id.xx_view_id);
		ImageView mWeatherImageView = (ImageView)findViewById(R.id.weather_image_view_id);
		// The icon is found by resource name: the lower-cased status names a drawable in the app
		// package. getIdentifier returns 0 when there is no such drawable.
		mWeatherImageView.setImageResource(this.getResources().getIdentifier(weather.getStatus().toLowerCase(), "drawable", this.getContext().getPackageName()));
		mWeatherImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// sdf1 gives today's date for the time view. sdf2 gives the weekday name with a leading
		// space, which is added after the city and another space.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat(" EEEE");
		String timeStr = sdf1.format(Calendar.getInstance().getTime());
		// The status without its first character is looked up in WEATHER_CODE_ARRAY. A status such
		// as "x02" gives code "02", index 1, and the text "多云". A code not in the array gives
		// index -1, and no status text.
		int statIndex = Arrays.asList(WEATHER_CODE_ARRAY).indexOf(weather.getStatus().substring(1));
		String weatherStat = statIndex < 0 ? "" : WEATHER_STATUS_ARRAY[statIndex];
		
		mWeatherView.setText(weatherStat);
		mCityView.setText(weather.getCity() + " " + sdf2.format(Calendar.getInstance().getTime()));
		mTqTimeView.setText(timeStr);
		mTemperatureView.setText(weather.getTgd());
		mXxView.setText(weather.getFnum());
		mXcView.setText(weather.getGm_l());
	}

	/**
	 * The panel has no listeners, so this abstract method is left empty.
	 */
	@Override
	public void initEvent(Context context) {

	}

	
}
