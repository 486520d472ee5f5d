/*
 * Binds FenSiBean items into item_search rows showing name, ID, level, sex icon, circular avatar
 * and a follow toggle. getView reuses a FenSiHolder cached in the row's tag and writes each row's
 * toggle state into hashMap from the bean's flag. It then attaches a click listener that flips
 * that state, calls OKhttpHelper, writes the new flag back to the bean and asks the list to
 * redraw. Because the flag is stored on the bean, the redraw rebuilds each visible row's map entry
 * and label from the beans.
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
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAdapter extends BasicAdapter<FenSiBean> {

    /**
     * Per-position toggle state, rewritten on every getView from the bean's flag: false when the
     * flag is "1", true otherwise. The listener reads the entry its own getView call stored just
     * before, and entries are never removed, so a bound row's key is always present.
     */
    HashMap<Integer, Boolean> hashMap = new HashMap<>();

    public SearchAdapter(ArrayList<FenSiBean> list) {
        super(list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row view arrives with a null convertView only when the list has none to recycle; a
        // reused row already carries its holder in its tag.
        if (convertView == null) {
            convertView = View.inflate(QinMiApplication.getContext(),
                    R.layout.item_search, null);
        }
        final FenSiHolder infoHolder = FenSiHolder.getHolder(convertView);

        final FenSiBean fenSiBean = list.get(position);
        /**
         * name,level,status
         */
        infoHolder.tv_name.setText(fenSiBean.getUsername());
        infoHolder.tv_id.setText("ID:" + fenSiBean.getQinmiId());

        infoHolder.tv_level.setText("lv " + fenSiBean.getGrade());


        /**
         * 关注信息的状态
         */
        if ("1".equals(fenSiBean.getFlag())) { //需要判断一下,0为不在关注，1为关注
            infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_guanzhu_1);
            infoHolder.tv_status.setText("不在关注");
            hashMap.put(position, false);
        } else {
            infoHolder.tv_status.setText("关注");
            infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_buguanzhu);
            hashMap.put(position, true);
        }
        infoHolder.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true means the flag was not "1": switch to the "不在关注" look, send payAttention,
                // and store flag "1" so the redraw keeps this state. Example: flag "0", entry
                // true, click, payAttention sent, entry false, flag "1", label 不在关注.
                if (hashMap.get(position)) {
                    ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "不在关注");
                    infoHolder.tv_status.setText("不在关注");
                    infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_guanzhu_1);
                    OKhttpHelper.getInstance().payAttention(QinMiApplication.getContext(), fenSiBean.getUserphone(), MySelfInfo.getInstance().getId());
                    hashMap.put(position, false);
                    fenSiBean.setFlag("1");
                } else {
                    infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_buguanzhu);
                    infoHolder.tv_status.setText("关注");
                    ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "关注");
                    OKhttpHelper.getInstance().cancelAttention(QinMiApplication.getContext(), fenSiBean.getUserphone(), MySelfInfo.getInstance().getId());
                    hashMap.put(position, true);
                    fenSiBean.setFlag("0");
                }
                // The redraw calls getView again for visible rows; because the bean flag was
                // updated first, getView recomputes the same state instead of reverting the
                // toggle.
                notifyDataSetChanged();
            }
        });
        // Sex 0 selects the nan drawable; every other value uses nv.
        if (fenSiBean.getSex() == 0) {
            infoHolder.iv_sex.setImageResource(R.drawable.nan);
        } else {
            infoHolder.iv_sex.setImageResource(R.drawable.nv);
        }
        /**
         * 设置头像
         */
        if (TextUtils.isEmpty(fenSiBean.getHeadimagepath())) {
            // A recycled view may still have an avatar request pending for an earlier row;
            // clearing it stops that image from landing here after the default is set.
            Glide.clear(infoHolder.user_header_img);
            infoHolder.user_header_img.setImageResource(R.drawable.default_avatar);
        } else {
            Glide.with(QinMiApplication.getContext())
                    .load(fenSiBean.getHeadimagepath())
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(infoHolder.user_header_img) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(QinMiApplication.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            infoHolder.user_header_img.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        return convertView;
    }

    static class FenSiHolder {
        ImageView iv_sex, user_header_img;
        TextView tv_name, tv_level, tv_status, tv_id;

        public FenSiHolder(View convertView) {
            iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            user_header_img = (ImageView) convertView.findViewById(R.id.user_header_img);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_level = (TextView) convertView.findViewById(R.id.tv_level);
            tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        }

        /**
         * Builds the holder once per row view and stores it in the tag, so later binds of the same
         * view skip the findViewById lookups.
         */
        public static FenSiHolder getHolder(View convertView) {
            FenSiHolder homeHolder = (FenSiHolder) convertView.getTag();
            if (homeHolder == null) {
                homeHolder = new FenSiHolder(convertView);
                convertView.setTag(homeHolder);
            }
            return homeHolder;
        }
    }
}
