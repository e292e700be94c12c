/*
 * Shows one row per shop with its name, address and distance, plus a call button and a send
 * button. With no photos, a send goes straight to ApplyRescue. With photos, uploadFile uploads
 * them one at a time in path order, keeps the desc field of each response in uploadDesc, and calls
 * sendRescueData only after the last one. sendRescueData joins the descriptions with commas into
 * photoList. The index field tracks upload progress across clicks, so once a set is finished, the
 * next send starts again from the first photo.
 */
package com.raltelix.cheyixing.ui.rescue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.SystemParams;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.model.Rescue;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.ui.abs.AbsDataAdapter;
import com.raltelix.cheyixing.util.DLog;
import com.raltelix.cheyixing.util.FileUpload;
import com.raltelix.cheyixing.util.ProgressUtil;
import com.raltelix.cheyixing.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RescueSearchAdapter extends AbsDataAdapter<Rescue> implements View.OnClickListener {
    /**
     * Paths from the search screen; null when no photos were passed.
     */
    private ArrayList<String> filePathes;
    /**
     * Position of the next photo to upload; it equals filePathes.size() once the whole set is
     * done.
     */
    private int index;
    /**
     * Descriptions in path order, since uploads run one at a time; created only by setFilePathes,
     * so it stays null when there are no photos.
     */
    private ArrayList<String> uploadDesc;

    public void setFilePathes(ArrayList<String> filePathes) {
        this.filePathes = filePathes;
        uploadDesc = new ArrayList<String>();
    }

    public RescueSearchAdapter(Context context, ArrayList<Rescue> dataArray) {
        super(context, dataArray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A holder is built only for a newly inflated row; recycled rows reuse the holder kept in
        // the view's tag.
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_search_rescue, null);
            holder.tv_shopName = (TextView) view.findViewById(R.id.txt1);
            holder.tv_address = (TextView) view.findViewById(R.id.txt2);
            holder.tv_sendLocation = (TextView) view.findViewById(R.id.txt3);
            holder.tv_long = (TextView) view.findViewById(R.id.txt4);
            holder.phoneView = view.findViewById(R.id.layout1);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Each button carries its row's Rescue as its tag so onClick knows which shop was chosen;
        // the tags are set again on every bind because rows are recycled.
        holder.tv_sendLocation.setTag(getItem(position));
        holder.tv_sendLocation.setOnClickListener(this);
        holder.phoneView.setOnClickListener(this);
        holder.phoneView.setTag(getItem(position));
        holder.tv_address.setText(getItem(position).address);
        holder.tv_shopName.setText(getItem(position).name);
        holder.tv_long.setText("距离该店:" + getItem(position).distance + "KM");

        return view;
    }

    @Override
    public void onClick(View v) {
        final Rescue info = ((Rescue) v.getTag());
        switch (v.getId()) {
            case R.id.txt3:
                if (filePathes == null || filePathes.isEmpty()) {
                    sendRescueData( info.id , info.address);
                } else {
                    // all photos were already uploaded once; start over for this request
                    if (index >= filePathes.size()) {
                        index = 0;
                        uploadDesc.clear();
                    }
                    ProgressUtil.showProgress(mContext , "图片上传中...");
                        // Resumes from index, so after a failed upload the next tap retries the
                        // same photo and keeps the descriptions already collected.
                        uploadFile(index, info.id, info.address);
                }
                break;
            case R.id.layout1:
                // Dashes are removed from the shop's number before dialing; ACTION_CALL places the
                // call directly and needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+info.tel.replaceAll("-","")));
                mContext.startActivity(intent);
                break;
        }
    }

    private class ViewHolder {
        TextView tv_shopName, tv_address, tv_sendLocation, tv_long;
        View phoneView;
    }

    private void sendRescueData(int shopId , String address) {
        // Only a logged-in user can send; for a guest this method does nothing.
        if (LoginUserEntityManager.getInstance().isLogined()) {
            User user = LoginUserEntityManager.getInstance().getData();
            ProgressUtil.showProgress(mContext, "请求发送中...");
            HashMap<String, Object> params = new HashMap<String, Object>();
            Map<String, String> reqParams = new HashMap<String, String>();
            reqParams.put("uid", user.getId() + "");
            reqParams.put("longitude", SystemParams.getLongitude(mContext));
            reqParams.put("latitude", SystemParams.getLatitude(mContext));
            reqParams.put("targetId", shopId + "");
            reqParams.put("address", address);
            // cid is the id of the first car, or 0 when the user has no car.
            reqParams.put("cid", user.getCars() == null || user.getCars().isEmpty() ? "0" : user.getCars().get(0).getId() + "");
            // 图片列表
            if (uploadDesc != null && !uploadDesc.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (String desc : uploadDesc) {
                    sb.append(desc).append(",");
                }
                // Removes the trailing comma the loop leaves, so descriptions a and b become a,b;
                // the non-empty check guarantees there is a character to delete.
                reqParams.put("photoList", sb.deleteCharAt(sb.length() - 1).toString());
            }

            params.put("params", reqParams);
            params.put("url", HttpCaller.base_url + "ApplyRescue");
            params.put("method", "GET");
            params.put("callback", new AbstractHttpHandler() {
                @Override
                public void handleResult(Object result) {
                    ProgressUtil.dismissProgerss();
                    JSONObject jsonObject = (JSONObject) result;
                    DLog.e("RescueSearchAdapter", result.toString());
                    // The toast appears only when the response's success flag is true; any other
                    // response just closes the progress dialog.
                    if (jsonObject.optBoolean("success")) {
                        ToastUtils.showToastWithOutTitle(mContext , "发送成功");
                    }
                }
            });

            HttpCaller.getInstance().service(params);
        }
    }

    /**
     * The parameter hides the field of the same name; the callback advances the field and passes
     * it to the next call, so each call uploads exactly the photo at its position.
     */
    private void uploadFile(final int index, final int shopId, final String address) {

        FileUpload.formUploadImage(new File(filePathes.get(index)),
                HttpCaller.base_url + "FileUpload?type=SOS", new FileUpload.OnUploadStateChanged() {
                    @Override
                    public void onUploadProgressChanged(File file, long totalSize, long uploadedSize) {

                    }

                    @Override
                    public void onUploadLost(File file, String error) {
                        // A failure stops the chain at the current photo and leaves index
                        // unchanged.
                        ProgressUtil.dismissProgerss();
                        ToastUtils.showToastWithOutTitle(mContext, "上传失败，请重试!");
                    }

                    @Override
                    public void onUploadFinish(File file, String result) {
                        DLog.e("RescueSearchAdapter", result);
                        try {
                            JSONObject object = new JSONObject(result);
                            // A response that is not JSON adds no description, but the chain still
                            // goes on to the next photo.
                            uploadDesc.add(object.optString("desc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RescueSearchAdapter.this.index++;
                        // Each completion starts the next upload, so uploads never overlap: with
                        // three paths, uploads 0, 1 and 2 run in turn, and the third completion
                        // sends the request.
                        if (RescueSearchAdapter.this.index < filePathes.size())
                            uploadFile(RescueSearchAdapter.this.index, shopId, address);
                        else {
                            ProgressUtil.dismissProgerss();
                            sendRescueData(shopId , address) ;
                        }
                    }
                });

    }
}
