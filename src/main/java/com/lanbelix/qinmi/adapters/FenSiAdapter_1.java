/*
 * Shows a read-only list of users in the same item_fensi layout that FenSiAdapter uses: name, "lv
 * " plus grade, a sex icon and a circular avatar. getView reuses recycled rows through its own
 * FenSiHolder cached in the view's tag, and hides the status button, so this adapter keeps no
 * toggle state and has no callback.
 */
package com.lanbelix.qinmi.adapters;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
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

public class FenSiAdapter_1 extends BasicAdapter<FenSiBean> {
    public FenSiAdapter_1(ArrayList<FenSiBean> list) {
        super(list);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //item的显示
        if (convertView==null){
            convertView=View.inflate(QinMiApplication.getContext(), R.layout.item_fensi,null);
        }
        final FenSiHolder infoHolder= FenSiHolder.getHolder(convertView);
        final FenSiBean fenSiBean=list.get(position);
        infoHolder.tv_name.setText(fenSiBean.getUsername());
        infoHolder.tv_level.setText("lv "+fenSiBean.getGrade());
        // The layout's status button is hidden on every bind, leaving rows with no click action.
        infoHolder.tv_status.setVisibility(View.GONE);

        // Only 0 selects the nan icon; every other value shows nv.
        if (fenSiBean.getSex()==0)
        {
            infoHolder.iv_sex.setImageResource(R.drawable.nan);
        }else
        {
            infoHolder.iv_sex.setImageResource(R.drawable.nv);
        }
        if (TextUtils.isEmpty(fenSiBean.getHeadimagepath())) {
            // Cancels any pending load for this recycled view so it cannot overwrite the default
            // avatar with another row's image.
            Glide.clear(infoHolder.user_header_img);
            infoHolder.user_header_img.setImageResource(R.drawable.default_avatar);
        } else {
            Glide.with(QinMiApplication.getContext()).load(fenSiBean.getHeadimagepath()).asBitmap().centerCrop().into(new BitmapImageViewTarget(infoHolder.user_header_img){
                @Override
                protected void setResource(Bitmap resource) {
                    // Wraps the center-cropped bitmap in a drawable drawn as a circle before it is
                    // shown.
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(QinMiApplication.getContext().getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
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
            // A view whose tag holds any other type, including FenSiAdapter's nested holder,
            // throws ClassCastException on this cast.
            FenSiHolder homeHolder = (FenSiHolder) convertView.getTag();
            if (homeHolder == null) {
                homeHolder = new FenSiHolder(convertView);
                convertView.setTag(homeHolder);
            }
            return homeHolder;
        }
    }


}
