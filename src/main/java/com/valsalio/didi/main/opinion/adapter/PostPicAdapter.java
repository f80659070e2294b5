package com.valsalio.didi.main.opinion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valsalio.didi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures chosen for a post or a report, in their order; PicDragHelperCallback moves and
 * deletes them. With maxCount above 0 an add cell follows the pictures while there are fewer than
 * maxCount; with 0 there is none, the screen having its own add button.
 */
public class PostPicAdapter extends RecyclerView.Adapter<PostPicAdapter.PicHolder> {

    private static final int TYPE_PIC = 0;
    private static final int TYPE_ADD = 1;

    private Context context;
    private int maxCount;
    private List<File> list = new ArrayList<>();
    private PicClickListener picClickListener;

    public interface PicClickListener {
        void onAddClick(View view);

        void onPicClick(View view, int pos);
    }

    public PostPicAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    /**
     * Shows this list and keeps it: moves and deletions made by dragging change it in place.
     */
    public void setList(List<File> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<File> getList() {
        return list;
    }

    public void setPicClickListener(PicClickListener picClickListener) {
        this.picClickListener = picClickListener;
    }

    /**
     * Whether the cell at this position holds a picture (the add cell does not).
     */
    public boolean isPic(int position) {
        return position >= 0 && position < list.size();
    }

    /**
     * Moves the picture at from to to; the ones between shift by one.
     */
    public void move(int from, int to) {
        list.add(to, list.remove(from));
        notifyItemMoved(from, to);
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size() < maxCount ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isPic(position) ? TYPE_PIC : TYPE_ADD;
    }

    @NonNull
    @Override
    public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PicHolder(LayoutInflater.from(context).inflate(R.layout.item_post_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PicHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            Glide.with(context).clear(holder.image);
            holder.image.setImageResource(R.mipmap.ic_cheat_add);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (picClickListener != null) {
                        picClickListener.onAddClick(v);
                    }
                }
            });
        } else {
            Glide.with(context).load(list.get(position)).centerCrop().into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, because dragging moves the cells.
                    int pos = holder.getAdapterPosition();
                    if (picClickListener != null && pos != RecyclerView.NO_POSITION) {
                        picClickListener.onPicClick(v, pos);
                    }
                }
            });
        }
    }

    static class PicHolder extends RecyclerView.ViewHolder {
        ImageView image;

        PicHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_post_pic);
        }
    }
}
