package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TUIKit's message list, built in code. As in the kit, adapter position 0 is the
 * (here empty) loading header, so message i of the conversation is at position i + 1.
 */
public class MessageLayout extends RecyclerView {
    private List<MessageInfo> messages = new ArrayList<>();
    private OnItemClickListener listener;
    private int avatarRadius = 1;

    public MessageLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(new LinearLayout(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                bind((LinearLayout) holder.itemView, holder);
            }

            @Override
            public int getItemCount() {
                return messages.size() + 1;
            }
        });
    }

    /** The text a message shows: its text, or the revoke notice. */
    public static String textOf(MessageInfo m) {
        if (m.getStatus() == MessageInfo.MSG_STATUS_REVOKE) {
            return m.isSelf() ? "你撤回了一条消息" : "对方撤回了一条消息";
        }
        return String.valueOf(m.getExtra());
    }

    private void bind(LinearLayout row, ViewHolder holder) {
        row.removeAllViews();
        int pos = holder.getAdapterPosition();
        if (pos == 0) {
            return;
        }
        MessageInfo m = messages.get(pos - 1);
        int p = (int) (8 * getResources().getDisplayMetrics().density);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setPadding(p, p, p, p);
        TextView text = new TextView(getContext());
        text.setText(textOf(m));
        if (m.getStatus() == MessageInfo.MSG_STATUS_REVOKE) {
            row.setGravity(Gravity.CENTER);
            text.setTextColor(Color.GRAY);
            row.addView(text);
            return;
        }
        row.setGravity(m.isSelf() ? Gravity.END : Gravity.START);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(m.isSelf() ? 0xFF9EEA6A : Color.WHITE);
        text.setPadding(p, p, p, p);
        text.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onMessageLongClick(v, holder.getAdapterPosition(), m);
            }
            return true;
        });
        ImageView avatar = new ImageView(getContext());
        avatar.setBackgroundColor(Color.LTGRAY);
        avatar.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUserIconClick(v, holder.getAdapterPosition(), m);
            }
        });
        if (!TextUtils.isEmpty(m.getFaceUrl())) {
            Glide.with(avatar).load(m.getFaceUrl()).transform(new RoundedCorners(avatarRadius)).into(avatar);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(5 * p, 5 * p);
        lp.setMargins(p, 0, p, 0);
        row.addView(avatar, lp);
        row.addView(text, m.isSelf() ? 0 : 1);
    }

    public void setMessages(List<MessageInfo> list) {
        messages = list;
        getAdapter().notifyDataSetChanged();
        scrollToPosition(list.size());
    }

    public void setAvatarRadius(int radius) {
        avatarRadius = Math.max(1, radius);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }
}
