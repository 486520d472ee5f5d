/*
 * Lists users with name, level, sex icon, circular avatar and a status button that toggles between
 * "邀请" and "取消". The toggle state is kept per row position in the static hashMap, which getView
 * reads to style the button and the button's click listener flips. Each click first reports the
 * user's phone and the state before the flip to the ButtonCallBack, then updates the button and
 * the map, and calls notifyDataSetChanged so visible rows are rebound from the map.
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
import com.lanbelix.qinmi.model.FenSiBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FenSiAdapter extends BasicAdapter<FenSiBean> {
    private boolean is_flag=false;
    /**
     * Maps a row position, not a user, to whether its button is in the "取消" state; because it is
     * static, the map from the most recently constructed FenSiAdapter is the one every instance
     * reads.
     */
    public static Map<Integer,Boolean> hashMap;

    public ButtonCallBack callBack;
    public void setCallBack(ButtonCallBack callBack) {
        this.callBack = callBack;
    }
    public FenSiAdapter(ArrayList<FenSiBean> list) {
        super(list);
        hashMap=new HashMap<>();
        // Only positions 0 to 999 get a key here; getView adds a false key for any later position
        // before reading it.
        for (int i=0;i<1000;i++)
        {
            hashMap.put(i,false);
            Log.d("wulafu","------------------------ViewerAdapter: --------------------"+i);
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //item的显示
        if (convertView==null){
            convertView=View.inflate(QinMiApplication.getContext(), R.layout.item_fensi,null);
        }
        // Declared final so the click listener and the image target below can capture it.
        final FenSiHolder infoHolder= FenSiHolder.getHolder(convertView);
        final FenSiBean fenSiBean=list.get(position);
        infoHolder.tv_name.setText(fenSiBean.getUsername());
        infoHolder.tv_level.setText("lv "+fenSiBean.getGrade());

        // Guards the unboxing on the next line, which throws NullPointerException for a position
        // with no key.
        if (!hashMap.containsKey(position)) hashMap.put(position, false);
        if (hashMap.get(position)) {
            infoHolder.tv_status.setText("取消");
            infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_guanzhu_1);
        }else {
            infoHolder.tv_status.setText("邀请");
            infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_buguanzhu);
        }

        infoHolder.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a row at position 3 holding false sends clickOk(phone, false), then
                // shows "取消" and stores true; a second click sends clickOk(phone, true), restores
                // "邀请" and stores false.
                if (hashMap.get(position)) {
                    if (callBack != null) {
                        callBack.clickOk(fenSiBean.getUserphone(), hashMap.get(position));
                    }
                    infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_buguanzhu);
                    infoHolder.tv_status.setText("邀请");
                    hashMap.put(position, false);

                } else {
                    if (callBack != null) {
                        callBack.clickOk(fenSiBean.getUserphone(), hashMap.get(position));
                    }
                    infoHolder.tv_status.setText("取消");
                    infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_guanzhu_1);
                    hashMap.put(position, true);
                }
                // Rebinding every row brings each recycled view back in line with the map, since
                // the listener changed the views it captured at bind time.
                notifyDataSetChanged();
            }
        });
        // Only 0 selects the nan icon; every other value shows nv.
        if (fenSiBean.getSex()==0)
        {
            infoHolder.iv_sex.setImageResource(R.drawable.nan);
        }else
        {
            infoHolder.iv_sex.setImageResource(R.drawable.nv);
        }

        if (TextUtils.isEmpty(fenSiBean.getHeadimagepath())) {
            // Clearing cancels any avatar load still pending for this recycled view, so the
            // default image is not later replaced by another row's avatar.
            Glide.clear(infoHolder.user_header_img);
            infoHolder.user_header_img.setImageResource(R.drawable.default_avatar);
        } else {
            Glide.with(QinMiApplication.getContext()).load(fenSiBean.getHeadimagepath()).asBitmap().centerCrop().into(new BitmapImageViewTarget(infoHolder.user_header_img){
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(QinMiApplication.getContext().getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    // Sets the circular drawable on the captured holder's avatar, the same view
                    // the target was built with.
                    infoHolder.user_header_img.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
        return convertView;
    }
    static class FenSiHolder {
        ImageView iv_sex;
        ImageView user_header_img;
        TextView tv_name;
        TextView tv_level;
        TextView tv_status;

        public FenSiHolder(View convertView) {
            iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            user_header_img = (ImageView) convertView.findViewById(R.id.user_header_img);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_level = (TextView) convertView.findViewById(R.id.tv_level);
            tv_status = (TextView) convertView.findViewById(R.id.tv_status);

        }

        public static FenSiHolder getHolder(View convertView) {
            FenSiHolder homeHolder = (FenSiHolder) convertView.getTag();
            if (homeHolder == null) {
                homeHolder = new FenSiHolder(convertView);
                convertView.setTag(homeHolder);
            }
            return homeHolder;
        }
    }
    public interface ButtonCallBack {
        /**
         * Receives the user's phone and the button's state as it was before the click.
         */
        void clickOk(String phone,boolean is_ );
    }

}
