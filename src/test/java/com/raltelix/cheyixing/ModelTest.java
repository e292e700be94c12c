/*
 * Parses answers that HttpCaller fetches from the test backend into the model classes, and checks
 * them. Each check joins many fields into one space-separated string and compares it with a single
 * expected line. get turns alternating key/value arguments into a request, and json wraps the
 * reply text in a JSONObject. The second test round-trips models through toJSON and their parse
 * methods. The last test covers StringUtil conversions, plus the location and server time that
 * SystemParams reports. Every test calls AppHost.prepare() before anything else.
 */
package com.raltelix.cheyixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.common.SystemParams;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.location.LocationService;
import com.raltelix.cheyixing.model.Rescue;
import com.raltelix.cheyixing.model.baoyang.ProductInfo;
import com.raltelix.cheyixing.model.baoyang.ProductOrderInfo;
import com.raltelix.cheyixing.model.baoyang.ProductOrderInfoList;
import com.raltelix.cheyixing.model.gasoline.RefuelRecord;
import com.raltelix.cheyixing.model.gasoline.RefuelRecordList;
import com.raltelix.cheyixing.model.gasoline.TotalOilHisInfo;
import com.raltelix.cheyixing.model.recommend.AppListPageActive;
import com.raltelix.cheyixing.model.recommend.BuyCarInfo;
import com.raltelix.cheyixing.model.recommend.GroupBuyInfo;
import com.raltelix.cheyixing.model.recommend.PosterList;
import com.raltelix.cheyixing.model.recommend.Weather;
import com.raltelix.cheyixing.model.user.Car;
import com.raltelix.cheyixing.model.user.Sinfo;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.util.Md5;
import com.raltelix.cheyixing.util.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/** The models parse what the backend answers and read back what they write; StringUtil, SystemParams. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * kv must alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException at
     * kv[i + 1]. A repeated key keeps its last value, because HashMap.put replaces the earlier
     * one.
     */
    private static String get(String action, String... kv) {
        Map<String, String> reqParams = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            reqParams.put(kv[i], kv[i + 1]);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // The action name is appended to HttpCaller.base_url, so "ListPoster" asks for base_url +
        // "ListPoster".
        params.put("url", HttpCaller.base_url + action);
        params.put("params", reqParams);
        // a password goes in a form body, as the app sends it
        return reqParams.containsKey("password") ? HttpCaller.getInstance().doPost(params)
                : HttpCaller.getInstance().doGet(params);
    }

    /**
     * Throws JSONException when the reply text is not a JSON object.
     */
    private static JSONObject json(String action, String... kv) throws Exception {
        return new JSONObject(get(action, kv));
    }

    @Test
    public void listsAndWeatherFromTheBackend() throws Exception {
        AppHost.prepare();
        PosterList posters = PosterList.parseJSON(json("ListPoster", "type", "APPFRONT"));
        assertEquals(3, posters.getList().size());
        assertEquals(2, posters.getList().get(1).getId());
        assertEquals("https://example.com/poster/2", posters.getList().get(1).getUrl());
        // The expected value shows that poster image paths come back with HttpCaller.root_url in
        // front of them.
        assertEquals(HttpCaller.root_url + "images/poster2.png", posters.getPosterImageUrls()[1]);

        // Unlike the other parsers, parserPosterAndProduct takes the raw reply string and fills
        // both the poster list and the public products list.
        PosterList both = PosterList.parserPosterAndProduct(get("ListProductPoster", "start", "0", "limit", "3"));
        assertEquals(4, both.getList().get(0).getId());
        assertEquals(3, both.products.size());
        ProductInfo p = both.products.get(0);
        // Comparing ten fields in one string means a failure message shows every field of product
        // 1 at once.
        assertEquals("1 小保养套餐 198.0 298.0 5.0 356 true 60分钟 010-65001234 北京东方大众4S店",
                p.id + " " + p.name + " " + p.price + " " + p.oldPrice + " " + p.star + " " + p.soldCount
                        + " " + p.isRecommend + " " + p.serviceTime + " " + p.phoneNum + " " + p.shopName);
        assertEquals(4, both.products.get(1).id);
        // The test expects jsonToBeans to give null for the "other" array that product 10 returns.
        assertNull(ProductInfo.jsonToBeans(json("GetServiceProduct", "id", "10").getJSONArray("other")));

        Weather w = Weather.parseJSON(json("GetWeather", "latitude", "39.91", "longitude", "116.40"));
        assertEquals("北京 d01 限行 3和8 3,8 12~25℃ 适宜洗车", w.getCity() + " " + w.getStatus() + " "
                + w.getFnum() + " " + w.getGm() + " " + w.getTgd() + " " + w.getGm_l());

        Rescue r = Rescue.getRescues(json("ListPageRescueSShop", "start", "0", "limit", "2",
                "latitude", "39.9087", "longitude", "116.46").getJSONArray("root")).get(0);
        // The query point equals the shop's own coordinates, so the formatted distance is "0.00".
        assertEquals("1 北京东方大众4S店 010-65001234 北京市朝阳区建国路88号 0.00 39.9087 116.46", r.id + " " + r.name
                + " " + r.tel + " " + r.address + " " + r.distance + " " + r.latitude + " " + r.longitude);

        get("CreateOrder", "uid", "1", "productId", "1", "userName", "张伟", "tel", "13800000000");
        get("CreateOrder", "uid", "1", "productId", "2", "userName", "张伟", "tel", "13800000000");
        // Both orders above are created first. With limit 1, totalRows still reports 2, and the
        // single row returned is the later order for product 2, so the newest order comes first.
        ProductOrderInfoList orders = ProductOrderInfoList.parseJSON(
                json("AppListPageOrder", "start", "0", "limit", "1", "uid", "1"));
        assertEquals(2, orders.getTotalRows());
        ProductOrderInfo o = orders.getList().get(0);
        assertEquals("2 大保养套餐 688.0 UNPAID 1 大保养套餐", o.getProductId() + " " + o.getProductName() + " "
                + o.getPrice() + " " + o.getStatus() + " " + o.getUserId() + " " + o.getProduct().name);
        // The generated order number ends with the order's numeric id.
        assertTrue(o.getOrderNum().endsWith(String.valueOf(o.getId())));
    }

    @Test
    public void modelsReadBackWhatTheyWrite() throws Exception {
        AppHost.prepare();
        // The password is sent as the MD5 of "123456". Because the key is "password", get sends
        // this request with POST.
        User user = User.parseJson(json("AppUserLogin", "account", "13800000000",
                "password", new Md5().getMD5ofStr("123456")));
        // Serialising the second car and parsing it back must give every field unchanged.
        Car car = Car.parseJSON(user.getCars().get(1).toJSON());
        assertEquals("2 丰田 卡罗拉 京B67890 T1812456 1 8600.0 images/car.png", car.getId() + " " + car.getBrandsName()
                + " " + car.getModelName() + " " + car.getCarNum() + " " + car.getEngineNum() + " "
                + car.getUserId() + " " + car.getKm() + " " + car.getIcon());
        Sinfo s0 = user.getSinfos().get(1);
        // The expected line is built with s0's own distance, so distance must survive the
        // toJSON/parseJSON round trip.
        Sinfo s = Sinfo.parseJSON((JSONObject) s0.toJSON());
        assertEquals("12 西直门大众丰田服务中心 010-68301234 5.0 1 北京东方大众4S店 true 39.9401 116.3551 OPEN 09:00 20:00 "
                + "09:00-20:00 营业时间 09:00-20:00 大众、丰田维修保养 北京市西城区西直门外大街1号 images/shop.png " + s0.getDistance(),
                s.getId() + " " + s.getName() + " " + s.getTel() + " " + s.getStar() + " " + s.getParentId() + " "
                        + s.getParentName() + " " + s.isFavorite() + " " + s.getLatitude() + " " + s.getLongitude()
                        + " " + s.getServiceStatus() + " " + s.getServiceStart() + " " + s.getServiceEnd() + " "
                        + s.getTime() + " " + s.getIntro() + " " + s.getIntroduce() + " " + s.getAddress() + " "
                        + s.getIcon() + " " + s.getDistance());
        // The user's position is away from the shop, so the original distance must be positive.
        assertTrue(s0.getDistance() > 0);

        AppListPageActive page = AppListPageActive.parseJSON(json("AppListPageActive", "start", "0", "limit", "10",
                "latitude", "39.9", "longitude", "116.4"));
        assertEquals(1, page.getBuyServiceId().intValue());
        assertEquals("小保养套餐 198元", page.getBuyServiceInfo());
        // The image comes back prefixed with root_url, both before and after the round trip.
        BuyCarInfo b = BuyCarInfo.parseJSON(new JSONObject(page.getBuyCar().toJSON()));
        assertEquals("1 20 卡罗拉限时抢购 10.98万 STARTED 2030-12-31 20:00:00 限量20台，先到先得 " + HttpCaller.root_url
                + "images/car.png", b.getId() + " " + b.getCount() + " " + b.getTitle() + " " + b.getPrice() + " "
                + b.getStatus() + " " + b.getFinishTime() + " " + b.getImageDesc() + " " + b.getImage());
        GroupBuyInfo g0 = page.getGroupBuy();
        // carStyleJson is itself JSON text whose "carStyleJson" array holds two styles.
        assertEquals(2, new JSONObject(g0.getCarStyleJson()).getJSONArray("carStyleJson").length());
        GroupBuyInfo g = GroupBuyInfo.parseJSON(new JSONObject(g0.toJSON()));
        assertEquals("1 36 false 朗逸、卡罗拉团购会 STARTED " + g0.getInfo() + " " + HttpCaller.root_url + "images/active.png",
                g.getId() + " " + g.getUserCount() + " " + g.isJoin() + " " + g.getTitle() + " " + g.getStatus()
                        + " " + g.getInfo() + " " + g.getImage());

        // The second record carries only id and time.
        RefuelRecordList refuels = RefuelRecordList.parseJSON(new JSONObject("{totalRows:9,root:[{id:7,"
                + "time:'2025-03-04 08:09:10',price:7.5,address:'加油站',userId:3,money:300,oilType:'92#',avgOil:6.8,"
                + "km:520,volume:40},{id:8,time:'2025-03-05'}]}"));
        // totalRows is read from the field (9), not counted from the list.
        assertEquals(9, refuels.getTotalRows());
        // The incomplete second record is dropped, leaving one record.
        assertEquals(1, refuels.getRecords().size());
        RefuelRecord rr = refuels.getRecords().get(0);
        // The time keeps only its date part. Integer money, km and volume come back as doubles,
        // for example 300 becomes 300.0.
        assertEquals("7 2025-03-04 7.5 加油站 3 300.0 92# 6.8 520.0 40.0", rr.getId() + " " + rr.getTime() + " "
                + rr.getPrice() + " " + rr.getAddress() + " " + rr.getUserId() + " " + rr.getMoney() + " "
                + rr.getOilType() + " " + rr.getAvgOil() + " " + rr.getKm() + " " + rr.getVolume());
        // An empty root array makes parseJSON return null rather than an empty list.
        assertNull(RefuelRecordList.parseJSON(new JSONObject("{root:[]}")));
        TotalOilHisInfo t = TotalOilHisInfo.parseJSON(new JSONObject(
                "{avgMoney:1,totalKm:2,totalMoney:3,avgOil:4.9,totalVol:5}"));
        // The expected text shows avgOil 4.9 reported as 4.
        assertEquals("1 2 3 4 5", t.getAvgMoney() + " " + t.getTotalKm() + " " + t.getTotalMoney() + " "
                + t.getAvgOil() + " " + t.getTotalVol());
        // Without totalVol the whole parse gives null.
        assertNull(TotalOilHisInfo.parseJSON(new JSONObject("{avgMoney:1,totalKm:2,totalMoney:3,avgOil:4}")));
    }

    @Test
    public void stringUtilAndSystemParams() throws Exception {
        AppHost.prepare();
        // GregorianCalendar months start at 0, so 11 is December.
        assertEquals(new GregorianCalendar(2030, 11, 31, 20, 5, 9).getTimeInMillis(),
                StringUtil.convertStringToLong("2030-12-31 20:05:09"));
        // A date with no time part gives 0.
        assertEquals(0, StringUtil.convertStringToLong("2030-12-31"));
        // Whitespace-only text counts as empty, while " 0 " does not.
        assertTrue(StringUtil.isEmpty(null) && StringUtil.isEmpty("") && StringUtil.isEmpty(" \t"));
        assertTrue(!StringUtil.isEmpty(" 0 "));
        // 90061999 ms is 90000000 (25 h) + 60000 (1 min) + 1000 (1 s) + 999 ms. The leftover
        // milliseconds are dropped and hours do not wrap at 24, giving "25:01:01".
        assertEquals("25:01:01", StringUtil.convertTimeToString(90061999));

        Context context = RuntimeEnvironment.getApplication();
        // Before any location fix the coordinates are 40.2 and 116.2 and the address is empty,
        // which leaves the trailing space.
        assertEquals("40.2 116.2 ", SystemParams.getLatitude(context) + " " + SystemParams.getLongitude(context)
                + " " + SystemParams.getAddress());
        final Message[] got = new Message[1];
        // The finally block puts the default fix back, so later tests still see that position even
        // if this one fails.
        LocationClient.setFix(31.2304, 121.4737, "上海市黄浦区");
        try {
            LocationService.getLocation(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Message.obtain copies msg, because the looper recycles the original once
                    // handleMessage returns.
                    got[0] = Message.obtain(msg);
                }
            });
            AppHost.waitFor(() -> got[0] != null);
        } finally {
            LocationClient.setFix(39.915, 116.404, "北京市东城区东长安街");
        }
        assertEquals(121.4737, ((BDLocation) got[0].obj).getLongitude(), 0);
        // The fix delivered to the handler is also what SystemParams now reports.
        assertEquals("31.2304 121.4737 上海市黄浦区", SystemParams.getLatitude(context) + " "
                + SystemParams.getLongitude(context) + " " + SystemParams.getAddress());

        long local = System.currentTimeMillis();
        // With no stored offset, server time matches local time within one second.
        assertTrue(Math.abs(SystemParams.getServerCurrentTime() - local) < 1000);
        // commit writes synchronously, so the next read already sees the offset of 3600000 ms (one
        // hour).
        context.getSharedPreferences(Config.KEY_SHARE_PRE_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putLong(Config.KEY_TIME_OFFSET, 3600000L).commit();
        // The stored offset is subtracted: server time is local time minus one hour.
        assertTrue(Math.abs(SystemParams.getServerCurrentTime() - (local - 3600000L)) < 1000);
    }
}
