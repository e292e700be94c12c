/*
 * Shows one maintenance product fetched by id from the server, and lets the user order it, call
 * its shop or open a related product. onCreate reads the id and a reload flag from the intent,
 * sends the GetServiceProduct request, then wires the title bar and list. The reply handler stores
 * the product in info and the related items in others, fills the list and calls setData, which
 * copies the product into the layout and the star row. The order and call buttons get their
 * listeners only in setData, so they respond only once a reply has been shown. A related tap
 * either opens a second copy of this screen or, inside that copy, reloads it in place.
 */
package com.raltelix.cheyixing.ui.maintenance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.baoyang.ProductInfo;
import com.raltelix.cheyixing.ui.abs.BaseActivity;
import com.raltelix.cheyixing.ui.recommend.ActiveOtherInfoAdapter;
import com.raltelix.cheyixing.util.CommonUtil;
import com.raltelix.cheyixing.util.ProgressUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetialActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Product from the last reply; null until the first reply arrives, and replaced on each reload
     * in place.
     */
    private ProductInfo info;
    private ListView listView;
    /**
     * Related products from the reply's other array; null when jsonToBeans gives nothing, in which
     * case the list keeps its old adapter.
     */
    private ArrayList<ProductInfo> others;
    /**
     * Read from the flag extra; true only in a copy started by onItemClick, where related taps
     * reload this screen instead of starting another.
     */
    private boolean reloadInPlace = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productdetail_layout);
        // A missing productinfo extra gives id 0, and that id is still requested.
        int id = getIntent().getIntExtra("productinfo", 0);
        reloadInPlace = getIntent().getBooleanExtra("flag", false);
        // The request goes out before initViews, yet its handler fills listView, which initViews
        // assigns, so the handler has to run after onCreate returns.
        getProductInfo(id);
        initViews();
    }
    
    /**
     * Builds a GET request for GetServiceProduct with the id as a string parameter and shows a
     * progress dialog that the handler dismisses. Called from onCreate and again for each reload
     * in place.
     */
    private void getProductInfo(final int id){
        ProgressUtil.showProgress(this);
        HashMap<String, Object> params = new HashMap<String, Object>();
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("id", id + "");
        params.put("params", reqParams);
        params.put("url", HttpCaller.base_url+"GetServiceProduct");
        params.put("method", "GET");
        params.put("callback", new AbstractHttpHandler() {
            @Override
            public void handleResult(Object result) {
                ProgressUtil.dismissProgerss();
                JSONObject object = (JSONObject) result;
                info = ProductInfo.jsonToBean(object.optJSONObject("root"));
                others = ProductInfo.jsonToBeans(object.optJSONArray("other"));
                if(others != null){
                    // A fresh adapter per reply, so a reload in place swaps the whole related list
                    // instead of appending to it.
                    listView.setAdapter(new ProductOtherAdapter(ProductDetialActivity.this,others));
                    listView.setOnItemClickListener(ProductDetialActivity.this);
                }
                setData();
            }
        });
        HttpCaller.getInstance().service(params);
    }
    
    private void initViews() {
        TopBar bar = (TopBar) findViewById(R.id.titlebar);
        bar.setRightBntState(false);
        bar.setConterText(getString(R.string.product_detail));
        bar.setLeftImageViewResources(R.drawable.common_back);
        bar.setmOnTopBarEvent(new BaseLinearlayout.OnTopBarEvent() {
            
            @Override
            public void OnTopBarRightBntEvent() {
                
            }
            
            @Override
            public void OnTopBarLeftBntEvent() {
                onBackPressed();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
    }
    
    /**
     * Copies info into the layout's views; it runs after every reply, so each setter replaces
     * whatever the previous product showed.
     */
    private void setData() {
        TextView tv_name = (TextView) findViewById(R.id.txt1);
        tv_name.setText(info.name);
        setServiceStar();
        try {
            // serviceInfo and productInfo hold JSON array text; if either fails to parse, the
            // service rows are skipped but the rest of setData still runs.
            JSONArray service = new JSONArray(info.serviceInfo);
            JSONArray product = new JSONArray(info.productInfo);
            // Rows are rebuilt only when both arrays have items; otherwise the two layouts are
            // left untouched.
            if(service != null && service.length() > 0 && product != null && product.length()>0){
                setServiceInfo(service, product);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The label and the time are set afresh, so a reload in place does not repeat the time.
        TextView tv_time = (TextView) findViewById(R.id.txt3);
        tv_time.setText(getString(R.string.lbl_mt_service_time) + info.serviceTime);
        TextView tv_oldPrice = (TextView) findViewById(R.id.txt4);
        TextView tv_price = (TextView) findViewById(R.id.txt5);
        // Prices are shown as stored after their fixed prefixes, e.g. price 88 shows 活动价￥88.
        tv_oldPrice.setText("原价￥"+info.oldPrice);
        tv_price.setText("活动价￥"+info.price);
        // The order button gets its listener here, so it does nothing until a product has loaded.
        findViewById(R.id.btn1).setOnClickListener(this);
        try {
            // otherInfo is JSON array text for the grid; text that fails to parse leaves the grid
            // as it was.
            JSONArray otherInfos = new JSONArray(info.otherInfo);
            GridView gridView = (GridView) findViewById(R.id.otherInfoGridView);
            gridView.setAdapter(new ActiveOtherInfoAdapter(otherInfos, true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView tv_sold = (TextView) findViewById(R.id.txt6);
        tv_sold.setText("已售出"+info.soldCount+"次");
        TextView tv_shopName = (TextView) findViewById(R.id.txt7);
        tv_shopName.setText(info.shopName);
        TextView tv_shopAdd = (TextView) findViewById(R.id.txt8);
        tv_shopAdd.setText(info.shopAddress);
        Button bt_phone = (Button) findViewById(R.id.btn2);
        // With no phone number the call button is hidden, so onClick's call case only runs when
        // phoneNum has text.
        if(TextUtils.isEmpty(info.phoneNum)){
            bt_phone.setVisibility(View.GONE);
        }else{
            bt_phone.setText(info.phoneNum);
            bt_phone.setOnClickListener(this);
        }
        TextView tv_other = (TextView) findViewById(R.id.txt9);
        // Html.fromHtml renders the summary's markup as styled text.
        tv_other.setText(Html.fromHtml(info.summary));
    }
    
    /**
     * Lays out the two arrays as parallel columns, item i of each side by side. The loop follows
     * service's length: a shorter product array yields empty strings, since optString returns ""
     * past the end, and extra product items are not shown.
     */
    private void setServiceInfo(JSONArray service,JSONArray product){
        LinearLayout serviceLayout = (LinearLayout) findViewById(R.id.layout1);
        LinearLayout productLayout = (LinearLayout) findViewById(R.id.layout2);
        // Clearing first keeps a reload in place from stacking a second set of rows.
        serviceLayout.removeAllViews();
        productLayout.removeAllViews();
        for(int i = 0;i<service.length();i++){
            String serviceStr = service.optString(i);
            String productStr = product.optString(i);
            TextView serviceTv = (TextView) View.inflate(this, R.layout.serviceinfo_item, null);
            TextView productTv = (TextView) View.inflate(this, R.layout.serviceinfo_item, null);
            serviceTv.setText(serviceStr);
            productTv.setText(productStr);
            serviceLayout.addView(serviceTv);
            productLayout.addView(productTv);
            ((LinearLayout.LayoutParams)serviceTv.getLayoutParams()).topMargin = CommonUtil.dip2px(this, 1);
            ((LinearLayout.LayoutParams)productTv.getLayoutParams()).topMargin = CommonUtil.dip2px(this, 1);
        }
    }
    
    /**
     * Shows the label and maps info.star to five images of full, half or empty stars. Only exact
     * half steps from 0.0 to 5.0 match; e.g. 3.5 gives three full, one half and one empty star,
     * and any other value leaves the images as they were.
     */
    private void setServiceStar() {
        TextView tv_lab = (TextView) findViewById(R.id.txt2);
        tv_lab.setText(info.label);
        StarHolder holder = new StarHolder();
        holder.iv_star1 = (ImageView) findViewById(R.id.img1);
        holder.iv_star2 = (ImageView) findViewById(R.id.img2);
        holder.iv_star3 = (ImageView) findViewById(R.id.img3);
        holder.iv_star4 = (ImageView) findViewById(R.id.img4);
        holder.iv_star5 = (ImageView) findViewById(R.id.img5);

        if (info.star == 5.0) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_full,
                    holder);
        } else if (info.star == 4.5) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_half,
                    holder);
        } else if (info.star == 4.0) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 3.5) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_half, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 3.0) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_full, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 2.5) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_half, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 2.0) {
            setStarStaus(R.drawable.star_full, R.drawable.star_full, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 1.5) {
            setStarStaus(R.drawable.star_full, R.drawable.star_half, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 1.0) {
            setStarStaus(R.drawable.star_full, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 0.5) {
            setStarStaus(R.drawable.star_half, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        } else if (info.star == 0.0) {
            setStarStaus(R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal, R.drawable.star_nomal,
                    holder);
        }
    }

    /**
     * Carries the five star views so setStarStaus takes them as one argument; setServiceStar fills
     * a new one on each call.
     */
    private static class StarHolder {
        private ImageView iv_star1, iv_star2, iv_star3, iv_star4, iv_star5;
    }

    /**
     * Applies the five drawables left to right, one per star view.
     */
    private void setStarStaus(int res1, int res2, int res3, int res4, int res5, StarHolder holder) {
        holder.iv_star1.setImageResource(res1);
        holder.iv_star2.setImageResource(res2);
        holder.iv_star3.setImageResource(res3);
        holder.iv_star4.setImageResource(res4);
        holder.iv_star5.setImageResource(res5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn1:
            // Hands the whole loaded product to the order screen, with onlyShow false.
            Intent intent2 = new Intent(this, ProductOrderActivity.class);
            intent2.putExtra("productInfo", info);
            intent2.putExtra("onlyShow", false);
            startActivity(intent2);
            break;

        case R.id.btn2:
            // Dashes are stripped before dialing, e.g. 12-34-56 becomes tel:123456; ACTION_CALL
            // places the call directly and needs the call-phone permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +info.phoneNum.replaceAll("-", "")));
            startActivity(intent);
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list only ever holds a ProductOtherAdapter, set in the reply handler.
        ProductOtherAdapter adapter = (ProductOtherAdapter) parent.getAdapter();
		// Opened from the product list, reloadInPlace is false. The first related tap opens one new
		// copy with it true, and later taps reload that copy. At most two detail screens stack.
		if(reloadInPlace){
			getProductInfo(adapter.getItem(position).id);
		}else{
	        Intent intent = new Intent(this, getClass());
	        intent.putExtra("flag", true);
	        intent.putExtra("productinfo", adapter.getItem(position).id);
	        startActivity(intent);
		}
    }
}
