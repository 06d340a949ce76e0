/*
 * Binds a list of MessageReply comments to rows. Each row shows the replier's avatar, loaded by
 * Glide into a circular image, their name and the message text. getItem and getItemId return null
 * and 0, so callers work by position only.
 */
package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.model.MessageReply;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StatusCommentAdapter extends BaseAdapter {

    Context context;
    List<MessageReply> messageReplyList;

    public StatusCommentAdapter(Context context, List<MessageReply> messageReplyList) {

        this.context = context;
        this.messageReplyList = messageReplyList;

    }

    @Override
    public int getCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return messageReplyList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is passed in; every field is set again
        // below, so a reused row shows nothing of its earlier comment.
        if(view==null){
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.status_comment_item_lay,null);
        }
        CircleImageView user_image = view.findViewById(R.id.user_image);
        TextView user_name = view.findViewById(R.id.user_name);
        TextView user_comment_txt = view.findViewById(R.id.user_comment_txt);
        // Each MessageReply must have a GoogleUser, because the avatar and the name both come from
        // it.
        Glide.with(context).load(messageReplyList.get(i).getGoogleUser().getUser_image()).into(user_image);
        user_name.setText(messageReplyList.get(i).getGoogleUser().getUser_name());
        user_comment_txt.setText(messageReplyList.get(i).getMesssage());
        return view;
    }
}
