/*
 * Compound view that inflates a header with a "more" text above a vertical list whose rows come
 * from PeopleAdapter. Both constructors reach initView through the two-argument one, so the child
 * views exist as soon as the object is built.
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

public class HomeAllPeople extends LinearLayout {
    private RecyclerView mRecyclerView;
    private Context mContext;
    private PeopleAdapter adapter;
    private TextView mTvMoreComm;

    public HomeAllPeople(Context context) {
        // Delegates to the two-argument constructor, which already stores the context and runs
        // initView, so the assignment after it sets the same value again.
        this(context, null);
        mContext = context;
    }

    public HomeAllPeople(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    private void initView() {
        View viewContainer = LayoutInflater.from(mContext).inflate(R.layout.home_all_people, this, true);
        mTvMoreComm = (TextView) viewContainer.findViewById(R.id.tv_more_comm);
        mRecyclerView = viewContainer.findViewById(com.icctoro.xasq.R.id.recyclerView);
        // With no item animator, rows are swapped without change animations whenever the adapter
        // is notified.
        mRecyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // With nested scrolling off, the list does not take part in nested scrolling with an
        // enclosing scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        adapter = new PeopleAdapter();
        mRecyclerView.setAdapter(adapter);
        mTvMoreComm.setOnClickListener(v -> {

        });
    }


    public void setDate(List<HtmlReturnBean.DataBean> mDataBeans) {

    }
}
