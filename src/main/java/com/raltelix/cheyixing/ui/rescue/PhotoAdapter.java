/*
 * Shows a row of photo thumbnails backed by a list of PhotoInfo that the caller owns: an entry
 * with an empty path draws as a gray placeholder, and any other entry draws as a small bitmap from
 * ImageUtil.getSmallBitmap. Each bound ImageView carries its PhotoInfo as its tag. The adapter is
 * itself the view's long-click listener and forwards the view to the handler set through
 * setOnItemLongClickListener, which reads the tag to find the entry.
 */
package com.raltelix.cheyixing.ui.rescue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.model.photo.PhotoInfo;
import com.raltelix.cheyixing.util.ImageUtil;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> implements View.OnLongClickListener {
    private LayoutInflater mInflater;
    /**
     * Held by reference, so changes the owner makes appear after it calls notifyDataSetChanged.
     */
    private ArrayList<PhotoInfo> arrayList;
    private OnItemLongClickListener listener;

    public PhotoAdapter(Context context, ArrayList<PhotoInfo> arrayList) {
        mInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size() ;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        PhotoInfo info = arrayList.get(position);
        // The long-click handler only receives the View, so the tag is how it finds the entry.
        holder.mImageView.setTag(info);

        if (listener != null) {
            holder.mImageView.setOnLongClickListener(this);
        }
        // A null or empty path marks a slot with no photo yet.
        if (TextUtils.isEmpty(info.photoPath)) {
            holder.mImageView.setImageResource(R.color.gray);
        } else {
            holder.mImageView.setImageBitmap(ImageUtil.getSmallBitmap(info.photoPath));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_image, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public boolean onLongClick(View v) {
        return listener.onLongClick(v) ;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemLongClickListener {
        boolean onLongClick(View v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;

        public ViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.img1);
        }
    }
}
