package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for TUIKit's conversation list, built in code: avatar, title, last message and unread count per row; pinned rows shaded. */
public class ConversationListLayout extends RecyclerView {
    private final ConversationListAdapter adapter = new ConversationListAdapter();
    private final Runnable refresh = this::refresh;
    private List<TIMConversation> items = new ArrayList<>();
    private boolean roundIcon;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public ConversationListLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    void refresh() {
        items = TIMManager.getInstance().getConversationList();
        adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ConversationListAdapter getAdapter() {
        return adapter;
    }

    public void enableItemRoundIcon(boolean enable) {
        roundIcon = enable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TIMManager.getInstance().addMessageListener(refresh);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        TIMManager.getInstance().removeMessageListener(refresh);
        super.onDetachedFromWindow();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo conversationInfo);
    }

    public class ConversationListAdapter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new LinearLayout(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TIMConversation c = items.get(position);
            ConversationInfo info = new ConversationInfo(c);
            LinearLayout row = (LinearLayout) holder.itemView;
            row.removeAllViews();
            int p = (int) (10 * getResources().getDisplayMetrics().density);
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.setPadding(p, p, p, p);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(c.top ? 0xFFEEEEEE : Color.WHITE);
            ImageView avatar = new ImageView(getContext());
            avatar.setBackgroundColor(Color.LTGRAY);
            if (!TextUtils.isEmpty(c.faceUrl)) {
                Glide.with(avatar).load(c.faceUrl).transform(roundIcon ? new CircleCrop() : new RoundedCorners(1)).into(avatar);
            }
            row.addView(avatar, new LinearLayout.LayoutParams(5 * p, 5 * p));
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(p, 0, p, 0);
            TextView title = new TextView(getContext());
            title.setText(info.getTitle());
            title.setTextColor(Color.BLACK);
            texts.addView(title);
            TextView last = new TextView(getContext());
            last.setText(MessageLayout.textOf(c.messages.get(c.messages.size() - 1)));
            last.setSingleLine();
            texts.addView(last);
            row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            TextView unread = new TextView(getContext());
            unread.setText(String.valueOf(c.unread));
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(Color.RED);
            unread.setPadding(p / 2, 0, p / 2, 0);
            unread.setVisibility(c.unread > 0 ? VISIBLE : GONE);
            row.addView(unread);
            row.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(v, holder.getAdapterPosition(), info);
                }
            });
            row.setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    longClickListener.OnItemLongClick(v, holder.getAdapterPosition(), info);
                }
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
