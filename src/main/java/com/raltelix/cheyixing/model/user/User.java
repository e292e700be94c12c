/*
 * User profile with its cars and service providers. parseJson builds it from a JSON object, and
 * toJSON writes a JSON string with the same keys, including the "car" and "sinfo" arrays.
 * LoginUserEntityManager saves that string to a file and parses it back when the app starts, so
 * both methods must keep the same keys. The gender helpers map the SEX_ codes to a localized label
 * and a sized drawable.
 */
package com.raltelix.cheyixing.model.user;

import android.graphics.drawable.Drawable;

import com.raltelix.cheyixing.MainApplication;
import com.raltelix.cheyixing.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户记录
 */
public class User {
    public static final String SEX_MALE = "M";
    public static final String SEX_FEMALE = "F";
    public static final String SEX_SECRECY = "S";
    private int id; //用户的主键
    private String account; //账号
    private String name; //名称
    private String tel;   //电话号码
    private String addr; //地址
    private String idnum; //身份证号
    private String postalCode; //邮政编码
    private String gender; //性别
    private String reciveUserName; //接收平台用户名
    private List<Car> cars;
    private List<Sinfo> sinfos; //所属服务商信息

    public String getIdnum() {
        return idnum;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getAddr() {
        return addr;
    }

    /**
     * 接收平台用户名
     * @return
     */
    public String getReciveUserName() {
        return reciveUserName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public List<Car> getCars() {
        return cars;
    }

    public List<Sinfo> getSinfos() {
        return sinfos;
    }

    /**
     * Any value other than "M" or "F", including "S", "" and null, falls back to sex_s. equals is
     * called on the constant, so a null gender does not throw.
     */
    public static String getGenderString(String gender) {
        int strRes = R.string.sex_s;
        if (SEX_MALE.equals(gender)) {
            strRes = R.string.sex_m;
        }else if (SEX_FEMALE.equals(gender)) {
            strRes = R.string.sex_f;
        }

        return MainApplication.getInstance().getString(strRes);

    }


    public static Drawable getGenderDrawable(String gender) {
        // Same fallback as getGenderString: unknown codes get ic_sex_null.
        int drawableRes =  R.drawable.ic_sex_null ;
        if (SEX_MALE.equals(gender)) {
            drawableRes = R.drawable.ic_boy;
        }else if (SEX_FEMALE.equals(gender)) {
            drawableRes = R.drawable.ic_girl;
        }
        Drawable drawable = MainApplication.getInstance().getResources().getDrawable(drawableRes);
        // A Drawable has empty bounds until set, so without this it would draw at zero size; here
        // it takes its minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        return drawable;

    }

    /**
     * JSON 解析用户信息
     */
    public static User parseJson(Object json) {
        User user = null;
        try{
            user = new User();
            // A non-JSONObject argument throws ClassCastException, and a null one throws
            // NullPointerException at the first opt call; both are caught and give null.
            JSONObject jsonObj = (JSONObject) json;
            user.id = jsonObj.optInt("id");
            user.account = jsonObj.optString("account");
            user.name = jsonObj.optString("name");
            user.tel = jsonObj.optString("tel");
            user.addr = jsonObj.optString("addr");
            user.idnum = jsonObj.optString("idnum");
            user.postalCode = jsonObj.optString("postalCode");
            user.gender = jsonObj.optString("gender");
            user.reciveUserName = jsonObj.optString("reciveUserName");

            //解析car的集合
            user.cars = new ArrayList<Car>();
            // The key is "car", singular; an absent or non-array value leaves cars empty.
            JSONArray jsonArr = jsonObj.optJSONArray("car");
            if(jsonArr != null){
                for(int i =0 ;i < jsonArr.length();i++){
                    // getJSONObject throws on an element that is not an object, which discards the
                    // whole user.
                    Car item = Car.parseJSON(jsonArr.getJSONObject(i));
                    if(item != null){
                        user.cars.add(item);
                    }
                }
            }

            //解析sinfo的集合
            user.sinfos = new ArrayList<Sinfo>();
            jsonArr = jsonObj.optJSONArray("sinfo");
            // Even on this early return sinfos is already an empty list. So a parsed user always
            // has both lists non-null, which toJSON relies on when it calls size().
            if(jsonArr == null){
                return user;
            }
            for(int i =0 ;i < jsonArr.length();i++){
                Sinfo item = Sinfo.parseJSON(jsonArr.getJSONObject(i));
                if(item != null){
                    user.sinfos.add(item);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            user = null;
        }
        return user;
    }


    /**
     * Returns a string, unlike Car.toJSON and Sinfo.toJSON. An exception is only logged, and the
     * string holds whatever keys were put before it.
     */
    public String toJSON() {
        JSONObject jobj = new JSONObject();
        try{
            jobj.put("id", getId());
            jobj.put("account", getAccount());
            jobj.put("name", getName());
            jobj.put("tel", getTel());
            jobj.put("addr",getAddr());
            jobj.put("idnum", getIdnum());
            jobj.put("postalCode", getPostalCode());
            jobj.put("gender", getGender());
            jobj.put("reciveUserName", getReciveUserName());
            JSONArray carsArry = new JSONArray();
            for(int i = 0;i<cars.size();i++){
                // Car.toJSON drops km when it is NaN, so a car stored without km reads back with
                // km NaN.
                carsArry.put(cars.get(i).toJSON());
            }
            jobj.put("car",carsArry);

            JSONArray sinfoArry = new JSONArray();
            for(int i = 0;i<sinfos.size();i++){
                sinfoArry.put(sinfos.get(i).toJSON());
            }
            jobj.put("sinfo",sinfoArry);
        }catch(Exception e){
            e.printStackTrace();
        }
        return jobj.toString();
    }

}
