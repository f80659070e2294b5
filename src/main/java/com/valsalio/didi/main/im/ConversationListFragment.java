/*
 * Shows the recent conversations in a RecyclerView fed by a ConversationListViewModel scoped to
 * the host activity. initView finds the RecyclerView, and onActivityCreated then builds the
 * adapter and subscribes to the conversation-list and connection-status LiveData with the view's
 * lifecycle. Reloads run when the fragment becomes visible after the adapter exists, or on a
 * resume while the inherited lazy-load flag is set. Before the adapter gets a list, the first
 * conversation whose last message came from the super admin is removed from it.
 */
package com.valsalio.didi.main.im;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.valsalio.didi.base.BaseFragment;
import com.valsalio.didi.main.im.adapter.ConversationListAdapter;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.im.message.ConversationListViewModel;
import com.valsalio.didi.main.im.message.notification.ConnectionStatusNotification;
import com.valsalio.didi.model.ConversationInfo;
import com.icctoro.xasq.R;

import java.util.Objects;

// 会话列表(最近)
public class ConversationListFragment extends BaseFragment {

    /**
     * Set in initView and dereferenced in init, so initView must get a non-null view before
     * onActivityCreated runs.
     */
    private RecyclerView recyclerView;
    private ConversationListAdapter adapter;
    private ConversationListViewModel conversationListViewModel;

    @Override
    public int getLayoutResId() {
        return com.valsalio.didi.R.layout.fragment_message_list;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        if (null != view) {
            recyclerView = view.findViewById(R.id.recyclerView);
        }
    }

    @Override
    public void initData(){}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null adapter means init has not run and conversationListViewModel is still null, so no
        // reload is attempted yet.
        if (adapter == null) {
        } else if (isVisibleToUser) {
            reloadConversations();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once, then clears the flag so later resumes skip the reload.
        if(isLazyLoad()){
            reloadConversations();
            setLazyLoad(false);
        }
    }

    private void init() {
        // Change animations are turned off below, so updated rows redraw in place; requireNonNull
        // fails fast if the RecyclerView has no item animator.
        adapter = new ConversationListAdapter(this);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        // Activity scope means any other component asking this activity's provider receives the
        // same view model instance.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        conversationListViewModel = provider.get(ConversationListViewModel.class);
        conversationListViewModel.queryLastMessage();
        conversationListViewModel.conversationListLiveData()
                .observe(getViewLifecycleOwner(), conversationInfos -> {
                    // The loop stops at the first match, so only one admin conversation is
                    // dropped: for [A(admin), B(admin), C] the adapter gets [B, C]. The removal
                    // changes the delivered list itself.
                    for(int i=0;i<conversationInfos.size();i++){
                        ConversationInfo conversationInfo = conversationInfos.get(i);
                        if (conversationInfo.lastMessage.senderId == ChatManager.Instance().getSuperAdmin()){
                            conversationInfos.remove(conversationInfo);
                            break;
                        }
                    }
                    adapter.setConversationInfos(conversationInfos);
                });


        ChatManager.Instance().queryGroupList();


        // Each status produces a fresh notification, so a status outside the switch replaces any
        // earlier text with none.
        conversationListViewModel.connectionStatusLiveData()
                .observe(getViewLifecycleOwner(), connectionStatus -> {
                    ConnectionStatusNotification notification = new ConnectionStatusNotification();
                    // Only statuses 0 and -1 get a text. Any other status leaves the notification
                    // without one, which takes the status row away.
                    switch (connectionStatus) {
                        case 0:
                            notification.setValue("正在连接...");
                            break;
                        case -1:
                            notification.setValue("连接失败");
                            break;
                        default:
                            break;

                    }
                    adapter.showStatusNotification(notification);
                });
    }


    /**
     * Needs init to have run, since conversationListViewModel is assigned there; it requests both
     * the list and the unread status.
     */
    private void reloadConversations() {
        conversationListViewModel.reloadConversationList();
        conversationListViewModel.reloadConversationUnreadStatus();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
