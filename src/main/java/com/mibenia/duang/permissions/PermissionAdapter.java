/*
 * Shows a RecyclerView list of permission rows and reports row clicks to one Callback.
 * onCreateViewHolder inflates item_permission and creates a ButtonVH. The ButtonVH looks up its
 * title, tip and icon views once and registers itself as the row's click listener.
 * onBindViewHolder fills those views from the PermissionInfo at the same position, using its
 * title, tip and icon resource ids. A click travels from ButtonVH back through its adapter
 * reference to the adapter's Callback, so setCallback must be called before any row can be
 * clicked.
 */
package com.mibenia.duang.permissions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.R;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.ButtonVH> {

    private List<PermissionInfo> permissionInfoList;

    private Callback mCallback;
    private TextDrawable mDotDrawable;

    public List<PermissionInfo> getItems() {
        return permissionInfoList;
    }


    public PermissionAdapter(Context context, List<PermissionInfo> permissionChooseList) {
        this(permissionChooseList);
    }

    /**
     * The list is held by reference, not copied, so getItems returns the caller's own list and
     * binding reads its current contents.
     */
    private PermissionAdapter(List<PermissionInfo> permissionChooseList) {
        this.permissionInfoList = permissionChooseList;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }


    @Override
    public ButtonVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission, parent, false);
        return new ButtonVH(view, this);
    }

    @Override
    public void onBindViewHolder(ButtonVH holder, int position) {
        holder.tvTitle.setText(permissionInfoList.get(position).titleResId);
        holder.tvTip.setText(permissionInfoList.get(position).permissionTipRes);
        holder.ivImg.setImageResource(permissionInfoList.get(position).iconResId);

    }


    @Override
    public int getItemCount() {
        return permissionInfoList.size();
    }

    public interface Callback {
        void onItemClicked(int position);
    }


    public static class ButtonVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTitle;
        private TextView tvTip;
        private ImageView ivImg;
        private PermissionAdapter adapter;

        public ButtonVH(View itemView, PermissionAdapter adapter) {
            super(itemView);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            this.ivImg = (ImageView) itemView.findViewById(R.id.iv_img);
            this.tvTip = (TextView) itemView.findViewById(R.id.tv_tip);
            this.adapter = adapter;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
            // removed, and the callback receives that value unchanged.
            this.adapter.mCallback.onItemClicked(getAdapterPosition());
        }
    }
}
