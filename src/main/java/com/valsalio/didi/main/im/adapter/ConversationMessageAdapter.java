/*
 * Holds the chat's UiMessage list and maps each message to a holder class and a send or receive
 * layout through one view type per holder and direction. The mutation methods find a row with
 * indexOf, which matches by the same object, uuid or id, and they also refresh the neighbouring
 * row whose look depends on adjacency. onCreateViewHolder builds holders by reflection, binds
 * their views with ButterKnife and installs the long press. showContextMenu gathers the holder's
 * public annotated methods and calls the chosen one by reflection.
 */
package com.valsalio.didi.main.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.annotation.MessageContentType;
import com.valsalio.didi.main.im.annotation.MessageContextMenuItem;
import com.valsalio.didi.main.im.annotation.ReceiveLayoutRes;
import com.valsalio.didi.main.im.annotation.SendLayoutRes;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.message.MessageDirection;
import com.valsalio.didi.main.im.viewholder.AudioMessageContentViewHolder;
import com.valsalio.didi.main.im.viewholder.BusinessCardMessageContentViewHolder;
import com.valsalio.didi.main.im.viewholder.FileMessageContentViewHolder;
import com.valsalio.didi.main.im.viewholder.ImageMessageContentViewHolder;
import com.valsalio.didi.main.im.viewholder.MessageContentViewHolder;
import com.valsalio.didi.main.im.viewholder.NotificationMessageContentViewHolder;
import com.valsalio.didi.main.im.viewholder.RedPacketMessageContentViewHolder;
import com.valsalio.didi.main.im.viewholder.RichTextMessageContentViewHolder;
import com.valsalio.didi.main.im.viewholder.TextMessageContentViewHolder;
import com.valsalio.didi.main.im.viewholder.UnknownMessageContentViewHolder;
import com.valsalio.didi.main.im.viewholder.VideoMessageContentViewHolder;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.MessageContent;
import com.valsalio.didi.model.UiMessage;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The message list of the chat screen. Each row's holder is the one whose @MessageContentType
 * names the content's class (or a superclass of it), inflated from its send or receive layout.
 * A long press lists the holder's @MessageContextMenuItem methods that its filter lets through.
 */
public class ConversationMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The order matters: holderIndex takes the first holder whose annotation names a class, and
     * view types are derived from these indexes.
     */
    private static final List<Class<? extends MessageContentViewHolder>> HOLDERS = Arrays.asList(
            TextMessageContentViewHolder.class,
            ImageMessageContentViewHolder.class,
            VideoMessageContentViewHolder.class,
            AudioMessageContentViewHolder.class,
            FileMessageContentViewHolder.class,
            RedPacketMessageContentViewHolder.class,
            BusinessCardMessageContentViewHolder.class,
            RichTextMessageContentViewHolder.class,
            NotificationMessageContentViewHolder.class,
            UnknownMessageContentViewHolder.class);
    /**
     * Comes to index 9, so unknown content uses view types 18 (sent) and 19 (received).
     */
    private static final int UNKNOWN_HOLDER = HOLDERS.indexOf(UnknownMessageContentViewHolder.class);

    private final ConversationFragment fragment;
    /**
     * setMessages copies its argument, so later changes to the caller's list do not reach the
     * adapter, while the add and remove methods edit this copy in place.
     */
    private List<UiMessage> messages = new ArrayList<>();

    public ConversationMessageAdapter(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    public List<UiMessage> getMessages() {
        // Returns the live list, so changes made to it reach the adapter without any notify call.
        return messages;
    }

    public void setMessages(List<UiMessage> messages) {
        this.messages = messages == null ? new ArrayList<>() : new ArrayList<>(messages);
        notifyDataSetChanged();
    }

    public UiMessage getItem(int position) {
        // An out-of-range position, including RecyclerView's -1 for a detached holder, returns
        // null; the long press relies on this.
        if (position < 0 || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    /**
     * Appends a message, or replaces the row it already has (a sent message coming back, or the
     * same message delivered twice).
     */
    public void addNewMessage(UiMessage message) {
        int index = indexOf(message.message);
        if (index >= 0) {
            // Replacing in place keeps a sent message at its position when the server's copy comes
            // back.
            messages.set(index, message);
            notifyItemChanged(index);
            return;
        }
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
        // the row before may now hide its time
        if (messages.size() > 1) {
            notifyItemChanged(messages.size() - 2);
        }
    }

    /**
     * Puts older messages, oldest first, above the ones shown; messages shown already are skipped.
     */
    public void addMessagesAtHead(List<UiMessage> older) {
        List<UiMessage> toAdd = new ArrayList<>();
        for (UiMessage message : older) {
            if (indexOf(message.message) < 0) {
                toAdd.add(message);
            }
        }
        if (toAdd.isEmpty()) {
            return;
        }
        // The messages are inserted as one block at index 0 in the given order, which is why older
        // must already run oldest first.
        messages.addAll(0, toAdd);
        notifyItemRangeInserted(0, toAdd.size());
        if (messages.size() > toAdd.size()) {
            // toAdd.size() is now the index of the former first row. For example, adding 3
            // messages above 5 refreshes row 3, since the row above it changed.
            notifyItemChanged(toAdd.size());
        }
    }

    public void updateMessage(UiMessage message) {
        // A message that is not shown is ignored; updateMessage never inserts.
        int index = indexOf(message.message);
        if (index >= 0) {
            UiMessage shown = messages.get(index);
            // The row keeps its own state object, so the view model's updates reach it.
            if (shown != message) {
                shown.message = message.message;
                shown.isDownloading = message.isDownloading;
                shown.isPlaying = message.isPlaying;
                shown.progress = message.progress;
            }
            notifyItemChanged(index);
        }
    }

    public void removeMessage(UiMessage message) {
        int index = indexOf(message.message);
        if (index >= 0) {
            messages.remove(index);
            notifyItemRemoved(index);
            // The row now at index is the one that followed the removed one, and it is refreshed
            // because its neighbour changed. Removing the last row skips this step.
            if (index < messages.size()) {
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Position of the message with this message id, or -1.
     */
    public int getMessagePosition(long messageId) {
        for (int i = 0; i < messages.size(); i++) {
            // Unlike indexOf, this treats an id of 0 like any other id.
            if (messages.get(i).message.messageId == messageId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same message is known by its request uuid while being sent, and by its id once the
     * server has one.
     */
    private int indexOf(Message message) {
        if (message == null) {
            return -1;
        }
        // The search runs from the end, so the newest matching row wins.
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message shown = messages.get(i).message;
            if (shown == message) {
                return i;
            }
            // An empty uuid is skipped so that rows which all lack a uuid do not match one
            // another.
            if (!TextUtils.isEmpty(message.msgUuid) && message.msgUuid.equals(shown.msgUuid)) {
                return i;
            }
            // An id of 0 means the message has no id yet, so it is not used for matching.
            if (message.messageId != 0 && message.messageId == shown.messageId) {
                return i;
            }
        }
        return -1;
    }

    private static int holderIndex(MessageContent content) {
        if (content == null) {
            return UNKNOWN_HOLDER;
        }
        // Every holder is checked against one class before moving to its superclass, so an exact
        // match beats a superclass match. A subclass with no holder of its own takes its parent
        // class's holder.
        for (Class<?> cls = content.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (int i = 0; i < HOLDERS.size(); i++) {
                MessageContentType type = HOLDERS.get(i).getAnnotation(MessageContentType.class);
                if (type != null && type.value() == cls) {
                    return i;
                }
            }
        }
        return UNKNOWN_HOLDER;
    }

    /**
     * Two view types per holder: even for messages sent, odd for messages received.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position).message;
        // Anything other than Send, including a null direction, counts as received.
        int direction = message.direction == MessageDirection.Send ? 0 : 1;
        // A received image message gives 1 * 2 + 1 = 3.
        return holderIndex(message.content) * 2 + direction;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 3 gives 3 / 2 = 1, the image holder, and 3 % 2 = 1, the receive layout.
        Class<? extends MessageContentViewHolder> cls = HOLDERS.get(viewType / 2);
        boolean send = viewType % 2 == 0;
        // Every holder class must carry both @SendLayoutRes and @ReceiveLayoutRes.
        int layout = send ? cls.getAnnotation(SendLayoutRes.class).resId() : cls.getAnnotation(ReceiveLayoutRes.class).resId();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        MessageContentViewHolder holder;
        try {
            // Each holder needs a public constructor taking exactly (ConversationFragment,
            // RecyclerView.Adapter, View).
            holder = cls.getConstructor(ConversationFragment.class, RecyclerView.Adapter.class, View.class)
                    .newInstance(fragment, this, itemView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getSimpleName(), e);
        }
        ButterKnife.bind(holder, itemView);
        if (cls.isAnnotationPresent(EnableContextMenu.class)) {
            View.OnLongClickListener longClickListener = v -> {
                // The position is read when the press happens, not when the holder was created.
                UiMessage message = getItem(holder.getAdapterPosition());
                // Returns false when the row is gone or no menu item is left after filtering, so
                // the press is not consumed.
                return message != null && showContextMenu(holder, message);
            };
            setLongClickListener(itemView, longClickListener);
        }
        return holder;
    }

    /**
     * The row and every view of it that takes clicks get the long press, as a clickable view keeps
     * the touch from its parent.
     */
    private static void setLongClickListener(View view, View.OnLongClickListener listener) {
        // The freshly inflated root has no parent yet, so it always gets the listener. Children
        // that are not clickable are skipped but still searched for clickable descendants.
        if (view.isClickable() || view.getParent() == null) {
            view.setOnLongClickListener(listener);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setLongClickListener(group.getChildAt(i), listener);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MessageContentViewHolder) holder).onBind(messages.get(position), position);
    }

    private boolean showContextMenu(MessageContentViewHolder holder, UiMessage message) {
        List<Method> items = new ArrayList<>();
        // getMethods returns only public methods, inherited ones included. Each annotated method
        // must accept (View, UiMessage), as invokeMenuItem calls it that way.
        for (Method method : holder.getClass().getMethods()) {
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            // A filter result of true hides the item for this message.
            if (item != null && !holder.contextMenuItemFilter(message, item.tag())) {
                items.add(method);
            }
        }
        if (items.isEmpty()) {
            return false;
        }
        // Items are sorted by ascending priority. getMethods has no defined order, so items with
        // equal priority may appear in any order.
        Collections.sort(items, (a, b) -> Integer.compare(
                a.getAnnotation(MessageContextMenuItem.class).priority(),
                b.getAnnotation(MessageContextMenuItem.class).priority()));

        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(fragment.requireContext());
        builder.setGravityCenter(true).setAllowDrag(false).setNeedRightMark(false);
        for (Method method : items) {
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            // A titleResId of 0 means the literal title is used instead.
            builder.addItem(item.titleResId() != 0 ? fragment.getString(item.titleResId()) : item.title());
        }
        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            dialog.dismiss();
            // The sheet position indexes items directly, because the titles were added in the same
            // order.
            Method method = items.get(position);
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            if (item.confirm()) {
                new QMUIDialog.MessageDialogBuilder(fragment.requireContext())
                        .setMessage(item.confirmPromptResId() != 0 ? fragment.getString(item.confirmPromptResId()) : item.title())
                        .addAction(com.valsalio.didi.R.string.cancel, (d, index) -> d.dismiss())
                        .addAction(0, com.valsalio.didi.R.string.sure, 0, (d, index) -> {
                            d.dismiss();
                            invokeMenuItem(method, holder, message);
                        })
                        .create().show();
            } else {
                invokeMenuItem(method, holder, message);
            }
        });
        builder.build().show();
        return true;
    }

    private static void invokeMenuItem(Method method, MessageContentViewHolder holder, UiMessage message) {
        try {
            // The menu method receives the row's root view and the message, in that order.
            method.invoke(holder, holder.itemView, message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("menu item " + method.getName(), e);
        }
    }
}
