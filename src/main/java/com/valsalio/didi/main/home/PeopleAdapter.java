/*
 * RecyclerView adapter that always shows seven item_people rows, each with an avatar, a text and a
 * jump icon that its ViewHolder looks up once. Binding loads an image into the avatar through
 * Glide, with a placeholder and rounded corners. Item ids equal positions, which stable ids need
 * to be unique.
 */
package com.valsalio.didi.main.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valsalio.didi.R;
import com.valsalio.didi.view.CircleImageView;

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.ViewHolder> {
    private Activity activity;
    private String currenryType;

    public PeopleAdapter() {
        super();
        // Stable ids let RecyclerView match rows across notifications by getItemId rather than by
        // position alone.
        setHasStableIds(true);
    }

    public PeopleAdapter(Activity activity) {
        super();
        this.activity = activity;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public PeopleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are built for it.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_people, parent, false);

        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull PeopleAdapter.ViewHolder holder, int position) {

        // A fresh options object is built on every bind, so settings never carry over between
        // rows.
        RequestOptions mOption = new RequestOptions();
        mOption.placeholder(R.drawable.ic_launcher_background);  //占位图
        RequestOptions.circleCropTransform();
        // transforms replaces any transformation set earlier on these options, so the only one
        // applied is rounding the corners with a radius of 30 pixels.
        mOption.transforms(new RoundedCorners(30));  //圆角裁剪
        // Glide ties the request to the image view's context, and loading into a recycled view
        // cancels any earlier request still running for it.
        Glide.with(holder.mCivFriendIcon.getContext())
                .load("")
                .apply(mOption)
                .into(holder.mCivFriendIcon);
    }

    /**
     * Holds the three row views found once per inflated row, so binds do not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView mCivFriendIcon;
        private TextView mTvContent;
        private ImageView mIvJump;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            mCivFriendIcon = (CircleImageView) itemView.findViewById(R.id.civ_friend_icon);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            mIvJump = (ImageView) itemView.findViewById(R.id.iv_jump);
        }

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id and stays unique because the row count never changes.
        return position;
    }

    @Override
    public int getItemCount() {
        // The count is the constant seven, independent of any data, so exactly seven rows are laid
        // out.
        return 7;
    }
}
