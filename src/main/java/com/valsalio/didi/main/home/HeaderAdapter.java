/*
 * RecyclerView adapter that always shows three cells, each a third of the parent's width. Each
 * cell has an image loaded through Glide with a placeholder and rounded corners. The holder looks
 * up the image and two text views, but binding fills only the image.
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

public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.ViewHolder> {


    private Activity activity;

    private String currenryType;



    public HeaderAdapter() {
        super();
        setHasStableIds(true);
    }

    public HeaderAdapter(Activity activity) {
        super();
        this.activity = activity;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comm, parent, false);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Width is fixed when the holder is created: a parent measured at 1080 px gives 360 px
        // cells, so three fill the row.
        lp.width = parent.getMeasuredWidth() / 3;
        view.setLayoutParams(lp);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The placeholder drawable shows until the load completes; corners are rounded with a 30
        // px radius.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_launcher_background);
        RequestOptions.circleCropTransform();
        options.transforms(new RoundedCorners(30));

        Glide.with(holder.mImage.getContext())
                .load("")
                .apply(options)
                .into(holder.mImage);


    }

    @Override
    public int getItemCount() {

        // The count does not depend on any data, so three cells always appear.
        return 3;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mTvPeople;
        private TextView mTvName;

        private ViewHolder(View itemView) {
            super(itemView);

            mImage = itemView.findViewById(R.id._image);
            mTvPeople = itemView.findViewById(R.id.tv_people);
            mTvName = itemView.findViewById(com.icctoro.xasq.R.id.tv_name);
        }
    }
}
