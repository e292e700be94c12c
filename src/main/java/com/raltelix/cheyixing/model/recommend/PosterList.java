/*
 * Turns server JSON into a list of banner Poster entries, optionally with a list of ProductInfo
 * items, and builds full image URLs for the banners. parseJSON reads the required "root" array and
 * returns null on any failure. parserPosterAndProduct parses a raw string with a required "post"
 * array and an optional "product" array. On a JSONException it still returns the object, holding
 * whatever it had parsed so far.
 */
package com.raltelix.cheyixing.model.recommend;

import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.model.baoyang.ProductInfo;
import com.raltelix.cheyixing.util.DLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des: 广告海报列表实体
 */
public class PosterList {
    private List<Poster> list;

    public List<Poster> getList() {
        return list;
    }

    //我的服务商产品的集合
    public ArrayList<ProductInfo> products;


    /**
     * Each image path is appended to HttpCaller.root_url unchanged, so root "R" and img "a.png"
     * give "Ra.png". The array keeps the list's order and length.
     */
    public String[] getPosterImageUrls() {
        String[] ss = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ss[i] = HttpCaller.root_url + list.get(i).getImg();
        }
        return ss;
    }

    /**
     * 由JSON解析PosterList
     * @param jsonObj
     * @return
     */
    public static PosterList parseJSON(JSONObject jsonObj) {
        PosterList inst = null;
        try{
            inst = new PosterList();
            inst.list = new ArrayList<Poster>();
            // getJSONArray throws when "root" is absent, and the catch then turns the whole result
            // into null.
            JSONArray jsonArr = jsonObj.getJSONArray("root");
            for(int i =0 ;i < jsonArr.length();i++){
                inst.list.add(Poster.parseJSON(jsonArr.getJSONObject(i)));
            }
        }catch(Exception e){
            e.printStackTrace();
            inst = null;
        }
        return inst;
    }

    /**
     * 解析轮播列表和产品列表
     * @return
     */
    public static PosterList parserPosterAndProduct(String result){
        PosterList list = null;
        JSONArray array;
        try {
            list = new PosterList();
            list.list = new ArrayList<>();
            list.products = new ArrayList<>();
            JSONObject jobj = new JSONObject(result);
            //解析轮播信息
            array  = jobj.getJSONArray("post");
            for(int i=0;i<array.length();i++){
                list.list.add(Poster.parseJSON(array.getJSONObject(i)));
            }

            // A missing or empty "product" array leaves products as an empty list rather than
            // null.
            array = jobj.optJSONArray("product");
            if (array == null || array.length() <= 0) {
                return list;
            }
            for (int i=0; i<array.length(); i++) {
                list.products.add(ProductInfo.jsonToBean(array.optJSONObject(i)));
            }

        } catch (JSONException e) {
            DLog.e(e);
        }
        return list;
    }
}
