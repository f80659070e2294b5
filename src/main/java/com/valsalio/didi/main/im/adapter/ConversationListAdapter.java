/*
 * Presents status notifications and conversations as one run of positions: status rows take the
 * first statusNotifications.size() positions and conversations follow. getItemViewType encodes
 * which holder class a row needs, and onCreateViewHolder decodes it, building each holder by
 * reflection and binding its views with ButterKnife. Every place that turns an adapter position
 * into a conversation index subtracts the current status count. Click and long-press listeners
 * work out the position when they fire. The long-press menu acts through the activity-scoped
 * ConversationListViewModel.
 */
package com.valsalio.didi.main.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.ConversationActivity;
import com.valsalio.didi.main.im.annotation.ConversationInfoType;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.annotation.LayoutRes;
import com.valsalio.didi.main.im.annotation.StatusNotificationType;
import com.valsalio.didi.main.im.message.ConversationListViewModel;
import com.valsalio.didi.main.im.message.notification.ConnectionStatusNotification;
import com.valsalio.didi.main.im.message.notification.StatusNotification;
import com.valsalio.didi.main.im.viewholder.ConnectionNotificationViewHolder;
import com.valsalio.didi.main.im.viewholder.ConversationViewHolder;
import com.valsalio.didi.main.im.viewholder.GroupConversationViewHolder;
import com.valsalio.didi.main.im.viewholder.StatusNotificationViewHolder;
import com.valsalio.didi.model.ConversationInfo;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The conversation list: status rows (such as the connection state) first, then one row per
 * conversation, its holder picked by @ConversationInfoType. A tap opens the chat, a long press
 * offers marking it read or unread and deleting it.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A conversation row's view type is its holder's index in this list. getItemViewType falls
     * back to index 0 when no annotation matches, so the first entry serves as the default holder.
     */
    private static final List<Class<? extends ConversationViewHolder>> CONVERSATION_HOLDERS =
            Arrays.asList(ConversationViewHolder.class, GroupConversationViewHolder.class);
    /**
     * A status row's view type is STATUS_TYPE_BASE plus the holder's index here, so
     * ConnectionNotificationViewHolder at index 0 gets view type 1000.
     */
    private static final List<Class<? extends StatusNotificationViewHolder>> STATUS_HOLDERS =
            Collections.singletonList(ConnectionNotificationViewHolder.class);
    /**
     * View types of status rows start here; below it they index CONVERSATION_HOLDERS.
     */
    private static final int STATUS_TYPE_BASE = 1000;

    private final Fragment fragment;
    /**
     * Not final, because setConversationInfos stores the caller's list itself rather than a copy.
     */
    private List<ConversationInfo> conversationInfos = new ArrayList<>();
    /**
     * Holds at most one notification per concrete class, because showStatusNotification removes a
     * same-class entry before it adds.
     */
    private final List<StatusNotification> statusNotifications = new ArrayList<>();

    public ConversationListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setConversationInfos(List<ConversationInfo> conversationInfos) {
        // A null list becomes an empty one, so getItemCount and the position arithmetic never meet
        // null.
        this.conversationInfos = conversationInfos == null ? new ArrayList<>() : conversationInfos;
        notifyDataSetChanged();
    }

    /**
     * Shows the status row, replacing one of the same kind; a connection state without text
     * removes it.
     */
    public void showStatusNotification(StatusNotification notification) {
        // The match is on the exact runtime class, so an instance of a subclass does not replace
        // its parent class's row.
        for (int i = 0; i < statusNotifications.size(); i++) {
            if (statusNotifications.get(i).getClass() == notification.getClass()) {
                statusNotifications.remove(i);
                break;
            }
        }
        // Only a ConnectionStatusNotification whose value is null counts as a removal. Every other
        // notification is added back after the old one of its class is dropped.
        boolean empty = notification instanceof ConnectionStatusNotification
                && ((ConnectionStatusNotification) notification).getValue() == null;
        if (!empty) {
            // The notification is appended, so a replaced notification moves after the other
            // status rows.
            statusNotifications.add(notification);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 1 status row and 5 conversations give 6 rows: position 0 is the status row,
        // and positions 1 to 5 are conversations 0 to 4.
        return statusNotifications.size() + conversationInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < statusNotifications.size()) {
            StatusNotification notification = statusNotifications.get(position);
            for (int i = 0; i < STATUS_HOLDERS.size(); i++) {
                StatusNotificationType type = STATUS_HOLDERS.get(i).getAnnotation(StatusNotificationType.class);
                // isInstance also accepts subclasses of the annotated type, and the first holder
                // in STATUS_HOLDERS that matches wins.
                if (type != null && type.value().isInstance(notification)) {
                    return STATUS_TYPE_BASE + i;
                }
            }
            // A notification kind with no holder in STATUS_HOLDERS cannot be displayed, so adding
            // a new kind needs a matching holder entry.
            throw new IllegalStateException("no holder for " + notification.getClass());
        }
        // With 1 status row, position 3 maps to conversation index 2.
        ConversationInfo info = conversationInfos.get(position - statusNotifications.size());
        for (int i = 0; i < CONVERSATION_HOLDERS.size(); i++) {
            ConversationInfoType type = CONVERSATION_HOLDERS.get(i).getAnnotation(ConversationInfoType.class);
            // Both type and line must be equal. A conversation that is null or matches no holder
            // gets index 0.
            if (type != null && info.conversation != null
                    && type.type() == info.conversation.type && type.line() == info.conversation.line) {
                return i;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        try {
            // Types at or above 1000 are status rows; this split needs CONVERSATION_HOLDERS to
            // stay below 1000 entries.
            if (viewType >= STATUS_TYPE_BASE) {
                Class<? extends StatusNotificationViewHolder> cls = STATUS_HOLDERS.get(viewType - STATUS_TYPE_BASE);
                // The layout comes from the holder class's @LayoutRes. The class needs a public
                // constructor taking only a Fragment.
                View view = inflater.inflate(cls.getAnnotation(LayoutRes.class).resId(), parent, false);
                StatusNotificationViewHolder statusHolder = cls.getConstructor(Fragment.class).newInstance(fragment);
                ButterKnife.bind(statusHolder, view);
                // The status holder is wrapped in a RecyclerView.ViewHolder so that
                // onBindViewHolder can tell the two row kinds apart with instanceof.
                return new StatusViewHolder(view, statusHolder);
            }
            Class<? extends ConversationViewHolder> cls = CONVERSATION_HOLDERS.get(viewType);
            // All conversation holders share this one layout and differ only in how they bind it.
            View view = inflater.inflate(R.layout.conversationlist_item_conversation, parent, false);
            Constructor<? extends ConversationViewHolder> constructor =
                    cls.getConstructor(Fragment.class, RecyclerView.Adapter.class, View.class);
            ConversationViewHolder holder = constructor.newInstance(fragment, this, view);
            ButterKnife.bind(holder, view);
            view.setOnClickListener(v -> {
                // The position is read when the tap happens, because holders are reused and status
                // rows come and go. A detached holder yields -1, which the range check then
                // rejects.
                int position = holder.getAdapterPosition() - statusNotifications.size();
                if (position >= 0 && position < conversationInfos.size()) {
                    ConversationInfo info = conversationInfos.get(position);
                    fragment.startActivity(ConversationActivity.buildConversationIntent(fragment.requireContext(), info.conversation, null, -1));
                }
            });
            // Only holder classes marked @EnableContextMenu get a long press.
            if (cls.isAnnotationPresent(EnableContextMenu.class)) {
                view.setOnLongClickListener(v -> {
                    int position = holder.getAdapterPosition() - statusNotifications.size();
                    if (position >= 0 && position < conversationInfos.size()) {
                        showContextMenu(conversationInfos.get(position));
                    }
                    // Returns true even when the position is out of range, so the press is
                    // consumed and no click follows it.
                    return true;
                });
            }
            return holder;
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an unchecked exception, since onCreateViewHolder must
            // return a holder.
            throw new IllegalStateException("cannot create holder for view type " + viewType, e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch is decided by the wrapper's class rather than the view type. The conversation
        // index subtracts the status count, just as getItemViewType does.
        if (holder instanceof StatusViewHolder) {
            ((StatusViewHolder) holder).statusHolder.onBind(holder.itemView, statusNotifications.get(position));
        } else {
            ((ConversationViewHolder) holder).onBind(conversationInfos.get(position - statusNotifications.size()), position);
        }
    }

    private void showContextMenu(ConversationInfo info) {
        // The view model is taken from the fragment's activity scope, so it is the same instance
        // any other code asking that activity's provider receives.
        ConversationListViewModel viewModel = new ViewModelProvider(fragment.requireActivity()).get(ConversationListViewModel.class);
        // A missing unreadCount counts as read, so the first item then offers to mark the
        // conversation unread.
        boolean unread = info.unreadCount != null && info.unreadCount.unread > 0;
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(fragment.requireContext());
        builder.setGravityCenter(true)
                .setAllowDrag(false)
                .setNeedRightMark(false)
                .addItem(fragment.getString(unread ? R.string.conv_mark_read : R.string.conv_mark_unread))
                .addItem(fragment.getString(R.string.conv_delete_chat))
                .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                    dialog.dismiss();
                    // Sheet position 0 is the read/unread item and any other position is delete,
                    // following the addItem order above.
                    if (position == 0) {
                        if (unread) {
                            // unread was captured when the sheet was built, so the action matches
                            // the label the user saw.
                            viewModel.clearConversationUnreadCount(info);
                        } else {
                            viewModel.setConversationUnread(info);
                        }
                    } else {
                        // Deleting asks for confirmation first; the cancel action only closes the
                        // dialog.
                        new QMUIDialog.MessageDialogBuilder(fragment.requireContext())
                                .setMessage(fragment.getString(R.string.conv_delete_chat_confirm))
                                .addAction(R.string.cancel, (d, index) -> d.dismiss())
                                .addAction(0, R.string.sure, 0, (d, index) -> {
                                    d.dismiss();
                                    viewModel.removeConversation(info);
                                })
                                .create().show();
                    }
                })
                .build().show();
    }

    private static class StatusViewHolder extends RecyclerView.ViewHolder {
        final StatusNotificationViewHolder statusHolder;

        StatusViewHolder(View itemView, StatusNotificationViewHolder statusHolder) {
            super(itemView);
            this.statusHolder = statusHolder;
        }
    }
}
