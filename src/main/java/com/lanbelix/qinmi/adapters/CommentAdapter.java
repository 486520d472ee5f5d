/*
 * Binds comment records to list rows, each showing the poster's name, the comment text, a time cut
 * to hours and minutes, and a circular avatar. getView reuses recycled row views through
 * CommentHolder, which caches the child views in the row's tag. When the adapter is built for a
 * host, each row shows a delete control whose btClick listener passes that record's mid to the
 * registered ButtonCallBack; otherwise the control is hidden.
 */
package com.lanbelix.qinmi.adapters;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.model.MessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentAdapter extends BasicAdapter<MessageBean.RecordListBean> {
    private CommentHolder infoHolder;
    public static Map<Integer,Boolean> hashMap;

    /**
     * The map gets one false key for each index below size, whatever the list's length; a size of
     * 0 leaves it empty, and since the map is static, each new instance replaces it for all
     * instances.
     */
    public CommentAdapter(ArrayList<MessageBean.RecordListBean> list, int size, boolean is_Host) {
        super(list);
        this.is_Host = is_Host;
        Log.d("wulafu","------------------------ViewerAdapter: --------------------");
        hashMap=new HashMap<>();
        for (int i=0;i<size;i++)
        {
            hashMap.put(i,false);
            Log.d("wulafu","------------------------ViewerAdapter: --------------------"+i);
        }
    }
    /**
     * Stays null until setCallBack is called; btClick checks for null, so delete clicks before
     * then do nothing.
     */
    public ButtonCallBack callBack;
    public void setCallBack(ButtonCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean is_Host;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //item的显示
        if (convertView==null){
            convertView=View.inflate(QinMiApplication.getContext(), R.layout.hudong_item,null);
        }
        // The holder is stored in a field that every call overwrites, so it only refers to the row
        // currently being bound.
        infoHolder= CommentHolder.getHolder(convertView);
        MessageBean.RecordListBean messageBean=list.get(position);
        infoHolder.tv_people.setText(messageBean.getUsername());
        infoHolder.tv_comment_content.setText(messageBean.getContent());
        // Keeps the text before the second colon, so a time like "12:30:45" shows as "12:30"; a
        // time with no colon throws ArrayIndexOutOfBoundsException.
        infoHolder.tv_comment_date.setText(messageBean.getTime().split(":")[0]+":"+messageBean.getTime().split(":")[1]);
        if (is_Host) {
            // A fresh listener is set on every bind so a recycled row never keeps the position of
            // the item it showed before.
            infoHolder.tv_delete.setOnClickListener(new btClick(position));
            infoHolder.tv_delete.setVisibility(View.VISIBLE);
        }else
        {
            infoHolder.tv_delete.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(messageBean.getHeadimagepath())) {
            // Clearing cancels any avatar load still pending for this recycled view, which could
            // otherwise replace the default image with another row's avatar.
            Glide.clear(infoHolder.iv_people);
            infoHolder.iv_people.setImageResource(R.drawable.default_avatar);
        } else {
            Glide.with(QinMiApplication.getContext()).load(messageBean.getHeadimagepath()).asBitmap().centerCrop().into(new BitmapImageViewTarget(infoHolder.iv_people) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(QinMiApplication.getContext().getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    // Uses the target's own view, not the infoHolder field, because that field may
                    // point at a different row by the time the load finishes.
                    getView().setImageDrawable(circularBitmapDrawable);
                }
            });
        }

        return convertView;
    }



    //内部类可以直接访问包裹它的外部类的属性和方法
    class btClick implements View.OnClickListener {
        private int position;

        public btClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
            if (callBack != null) {
                // The mid is read at click time, so it comes from whatever record sits at this
                // index in the list at that moment.
                callBack.clickOk(list.get(position).getMid());
            }
        }

    }

    static class CommentHolder {
        ImageView iv_people;
        TextView tv_people;
        TextView tv_comment_date;
        TextView tv_comment_content;
        TextView tv_delete;


        public CommentHolder(View convertView) {
            iv_people = (ImageView) convertView.findViewById(R.id.iv_people);
            tv_people = (TextView) convertView.findViewById(R.id.tv_people);
            tv_comment_date = (TextView) convertView.findViewById(R.id.tv_comment_date);
            tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);

        }

        public static CommentHolder getHolder(View convertView) {
            // The tag must be null or a CommentHolder; any other tag throws ClassCastException.
            CommentHolder homeHolder = (CommentHolder) convertView.getTag();
            if (homeHolder == null) {
                homeHolder = new CommentHolder(convertView);
                convertView.setTag(homeHolder);
            }
            return homeHolder;
        }
    }

    public interface ButtonCallBack {
        void clickOk(int mid);
    }
}
