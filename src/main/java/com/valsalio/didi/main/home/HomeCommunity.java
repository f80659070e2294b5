/*
 * Compound view that inflates a header with a "more" text above a horizontally scrolling row whose
 * items come from HeaderAdapter. Both constructors end in initView through the two-argument one,
 * so the views are ready right after construction.
 */
package com.valsalio.didi.main.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.HtmlReturnBean;

import java.util.List;

public class HomeCommunity extends LinearLayout {
    private RecyclerView mRecyclerView;
    private Context mContext;
    private HeaderAdapter adapter;
    private TextView mTvMoreComm;

    public HomeCommunity(Context context) {
        // Delegates to the two-argument constructor, which already stores the context and inflates
        // the layout.
        this(context, null);
        mContext = context;
    }

    public HomeCommunity(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    private void initView() {
        View viewContainer = LayoutInflater.from(mContext).inflate(R.layout.home_communi, this, true);
        mTvMoreComm = (TextView) viewContainer.findViewById(R.id.tv_more_comm);
        mRecyclerView = viewContainer.findViewById(com.icctoro.xasq.R.id.recyclerView);
        mRecyclerView.setItemAnimator(null);
        // Horizontal and not reversed, so the first item sits at the left edge; unlike the people
        // list, nested scrolling is left at its default here.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HeaderAdapter();
        mRecyclerView.setAdapter(adapter);

        mTvMoreComm.setOnClickListener(v -> {

        });

    }


    public void setDate(List<HtmlReturnBean.DataBean> mDataBeans) {

    }
}
