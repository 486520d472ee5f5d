/*
 * Binds recorded entries to rows showing a title, a time cut to hours and minutes, and a cover
 * image loaded with Glide or a default background. Recycled rows are reused through HuiFangHolder,
 * kept in each view's tag. When the adapter is built for a host, each row's delete control is
 * shown and its btClick listener passes the record's pid to the ButtonCallBack; otherwise the
 * control is hidden.
 */
package com.lanbelix.qinmi.adapters;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbelix.qinmi.QinMiApplication;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.model.HuiFangBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HuiFangAdapter extends BasicAdapter<HuiFangBean.RecordListBean> {
    private HuiFangHolder infoHolder;
    public static Map<Integer,Boolean> hashMap;

    /**
     * Fills the static map with false for each index below size; a size of 0 leaves it empty, and
     * every new instance replaces the map for all instances.
     */
    public HuiFangAdapter(ArrayList<HuiFangBean.RecordListBean> list, int size, boolean is_Host) {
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
    public ButtonCallBack callBack;
    public void setCallBack(ButtonCallBack callBack) {
        this.callBack = callBack;
    }

    private boolean is_Host;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //item的显示
        if (convertView==null){
            convertView=View.inflate(QinMiApplication.getContext(), R.layout.item_huifangshow,null);
        }
        infoHolder= HuiFangHolder.getHolder(convertView);
        HuiFangBean.RecordListBean recordBean=list.get(position);
        infoHolder.host_name.setText(recordBean.getTitle());

        // Keeps the text before the second colon, so "12:30:45" shows as "12:30"; a time with no
        // colon throws ArrayIndexOutOfBoundsException.
        infoHolder.tv_date.setText(recordBean.getTime().split(":")[0]+":"+recordBean.getTime().split(":")[1]);
        if (is_Host) {
            // A new listener on every bind ties a recycled row to its current position.
            infoHolder.tv_delete.setOnClickListener(new btClick(position));
            infoHolder.tv_delete.setVisibility(View.VISIBLE);
        }else
        {
            infoHolder.tv_delete.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(recordBean.getCover())) {
            // Unlike the user adapters, the cover is loaded without circular cropping.
            Glide.with(QinMiApplication.getContext()).load(recordBean.getCover()).into(infoHolder.cover);

        }
        else {
            // Clearing cancels any pending cover load for this recycled view so it cannot replace
            // the default background.
            Glide.clear(infoHolder.cover);
            infoHolder.cover.setImageResource(R.drawable.cover_background);//设置默认的房间背景
        }
        return convertView;
    }

    static class HuiFangHolder {
        ImageView cover;
        TextView host_name;
        TextView tv_date;
        TextView live_members;
        TextView tv_delete;


        public HuiFangHolder(View convertView) {
            cover = (ImageView) convertView.findViewById(R.id.cover);
            host_name = (TextView) convertView.findViewById(R.id.host_name);
            tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            live_members = (TextView) convertView.findViewById(R.id.live_members);
            tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);

        }

        public static HuiFangHolder getHolder(View convertView) {
            HuiFangHolder homeHolder = (HuiFangHolder) convertView.getTag();
            if (homeHolder == null) {
                homeHolder = new HuiFangHolder(convertView);
                convertView.setTag(homeHolder);
            }
            return homeHolder;
        }
    }
    public interface ButtonCallBack {
        void clickOk(int pid);
    }

    //内部类可以直接访问包裹它的外部类的属性和方法
    class btClick implements View.OnClickListener {
        private int position;

        public btClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (callBack != null) {
                // The pid is read when clicked, from whatever record sits at this index in the
                // list then; with no callback set the click does nothing.
                callBack.clickOk(list.get(position).getPid());
            }
        }

    }
}
