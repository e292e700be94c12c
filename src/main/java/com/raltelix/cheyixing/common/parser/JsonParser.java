/*
 * Flattens a brand catalog JSON into one ArrayList of CarModel rows for a grouped, letter-indexed
 * list. The root array holds objects whose keys are initial letters, each mapping to an array of
 * brands; each brand holds models, each model holds years, and each year holds styles. Brand,
 * model and style data are copied into CarModel, CarChild and CarStyle, and image paths are
 * prefixed with HttpCaller.root_url. Title rows are inserted wherever the letter (across the whole
 * list) or the year (within one model's style list) differs from the previous row. Any exception
 * is logged and ends parsing.
 */
package com.raltelix.cheyixing.common.parser;

import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.model.settings.CarChild;
import com.raltelix.cheyixing.model.settings.CarModel;
import com.raltelix.cheyixing.model.settings.CarStyle;
import com.raltelix.cheyixing.util.DLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

    private static final String TAG = "JsonParser";

    /**
     * 初始Json后的解析
     *
     * @param jsonStr 待解析的Json字符串
     * @param rootKey 根数组的键名
     * @return 品牌列表(含首字母标题项),解析失败或无数据时为null
     */
    public static ArrayList<CarModel> parserCarModel(String jsonStr, String rootKey) {
        // Stays null unless the root array exists and is non-empty, so unparseable JSON, a missing
        // rootKey or an empty array all return null.
        ArrayList<CarModel> list = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray jarray = json.optJSONArray(rootKey);

            if (jarray != null && jarray.length() > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject obj = jarray.optJSONObject(i);
                    // Every key of the root element is taken as a letter, whatever its text, and
                    // its value must be a brand array to yield rows.
                    Iterator<String> iterator = obj.keys();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String letter = iterator.next();
                            JSONArray arr = obj.optJSONArray(letter);
                            if (arr != null && arr.length() > 0) {

                                for (int j = 0; j < arr.length(); j++) {
                                    JSONObject brandObj = arr.optJSONObject(j);
                                    CarModel model = new CarModel();
                                    // 品牌名称
                                    model.name = brandObj.optString("brandsName");
                                    // 名称首字母
                                    model.letter = letter;

                                    // optString gives an empty string for a missing icon, leaving
                                    // imgUrl as root_url alone.
                                    model.imgUrl = HttpCaller.root_url
                                            + brandObj.optString("brandsIcon");
                                    // 所包含的车型
                                    JSONArray modelsList = brandObj.optJSONArray("models");
                                    // With no models, carChilds is left unset rather than set to
                                    // an empty list.
                                    if (modelsList != null && modelsList.length() > 0) {

                                        ArrayList<CarChild> childList = new ArrayList<>();

                                        for (int m = 0; m < modelsList.length(); m++) {
                                            CarChild carChild = new CarChild();
                                            JSONObject modelObj = modelsList.optJSONObject(m);
                                            // 图片
                                            carChild.imgUrl = HttpCaller.root_url
                                                    + modelObj.optString("modelImage");

                                            carChild.name = modelObj.optString("modelName");

                                            JSONArray yearsList = modelObj.optJSONArray("years");
                                            if (yearsList != null && yearsList.length() > 0) {
                                                // sList collects the rows of every year of this
                                                // model, so year titles are compared across years,
                                                // not reset per year.
                                                ArrayList<CarStyle> sList = new ArrayList<>();
                                                for (int y = 0; y < yearsList.length(); y++) {
                                                    JSONObject yearObj = yearsList.optJSONObject(y);
                                                    // 年款
                                                    String year = yearObj.optString("year");

                                                    JSONArray stylesList = yearObj.optJSONArray("styles");

                                                    // A year without styles adds no rows, not even its
                                                    // title.
                                                    if (stylesList != null && stylesList.length() > 0){
                                                        for (int s = 0; s < stylesList.length(); s++){
                                                            JSONObject styleObj = stylesList.optJSONObject(s);
                                                            CarStyle carStyle = new CarStyle();
                                                            //官方指导价
                                                            carStyle.officialPrice = styleObj.optString("officialPrice");
                                                            //车吧商价
                                                            carStyle.price = styleObj.optString("price");
                                                            //年款
                                                            carStyle.year = year;
                                                            carStyle.id = styleObj.optInt("id");
                                                            carStyle.name = styleObj.optString("styleName");
                                                            // 内容项
                                                            carStyle.type = CarStyle.TYPE_DATA;

                                                            //作为子模块的年款 去除重复元素
                                                            String lastYear = " ";
                                                            // The year is compared only with the last row added,
                                                            // so a year that appears again after a different
                                                            // year gets a second title. Example: years 2019 [A,
                                                            // B] then 2020 [C] gives title2019, A, B, title2020,
                                                            // C.
                                                            int styleCount = sList.size();
                                                            // On an empty sList, lastYear stays a single space,
                                                            // so the first style normally gets a title unless
                                                            // its year is that same space.
                                                            if (styleCount - 1 >= 0) {
                                                                lastYear = sList.get(styleCount - 1).year;
                                                            }
                                                            if (!lastYear.equals(carStyle.year)){
                                                                CarStyle cs = new CarStyle();
                                                                cs.year = carStyle.year;
                                                                // 年款标题项
                                                                cs.type = CarStyle.TYPE_TITLE;
                                                                sList.add(cs);
                                                            }
                                                            sList.add(carStyle);
                                                        }

                                                    }
                                                }
                                                // Set whenever years exist, even if every year was
                                                // empty, leaving an empty list.
                                                carChild.carStyles = sList;
                                            }


                                            childList.add(carChild);
                                        }
                                        model.carChilds = childList;
                                    }
                                    // 内容项
                                    model.type = CarModel.TYPE_DATA;
                                    // 去除重复元素
                                    String lastLetter = " ";
                                    // list spans all root elements and letters, so the same letter
                                    // in consecutive brand groups shares one title. Example: A
                                    // [Audi, Alfa], B [BMW] gives titleA, Audi, Alfa, titleB, BMW.
                                    int size = list.size();
                                    if (size - 1 >= 0) {
                                        lastLetter = list.get(size - 1).letter;
                                    }
                                    // Logs every brand row before its title check, at error level.
                                    DLog.e(TAG, model.toString());
                                    if (!lastLetter.equals(model.letter)) {
                                        CarModel title = new CarModel();
                                        title.letter = model.letter;
                                        // 首字母标题项
                                        title.type = CarModel.TYPE_TITLE;
                                        list.add(title);
                                    }

                                    // The data row goes in after any title row it triggered,
                                    // keeping each title directly above its group.
                                    list.add(model);
                                }
                            }
                        }
                    }

                }

            }
        } catch (Exception e) {
            DLog.e(e);
        }
        return list;
    }
}
