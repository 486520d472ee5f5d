/*
 * Binds FenSiBean items into item_guanzhu rows with name, level, sex icon, circular avatar and a
 * follow toggle. The toggle state lives only in the static hashMap keyed by position, not on the
 * bean. The constructor replaces that map, and getView reads it to paint the toggle and attaches a
 * btClick for the row's position. btClick flips the entry, calls OKhttpHelper, repaints through
 * the infoHolder field and asks the list to redraw, which repaints every visible row from the map.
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
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewerAdapter extends BasicAdapter<FenSiBean> {

    /**
     * 初始化hashmap，确认点击状态
     */
    public static Map<Integer, Boolean> hashMap;

    public ViewerAdapter(ArrayList<FenSiBean> list, int pageIndex) {
        super(list);
        Log.d("ViewerAdapter", "------------------------ViewerAdapter: --------------------");
        hashMap = new HashMap<>();
        // Positions 0 to 999 start as false ("不在关注"); getView adds a false entry for any later
        // position before the lookups in getView and btClick read it.
        for (int i = 0; i < 1000; i++) {
            hashMap.put(i, false);
            Log.d("ViewerAdapter", "------------------------ViewerAdapter: --------------------" + i);
        }
    }

    /**
     * Reassigned on each getView call, so it holds the holder of whichever row was bound most
     * recently; btClick writes label and background through it.
     */
    private FenSiHolder infoHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(QinMiApplication.getContext(),
                    R.layout.item_guanzhu, null);
        }
        infoHolder = FenSiHolder.getHolder(convertView);

        FenSiBean fenSiBean = list.get(position);
        /**
         * name,level,status
         */
        infoHolder.tv_name.setText(fenSiBean.getUsername());

        infoHolder.tv_level.setText("lv " + fenSiBean.getGrade());
        // After the constructor the map holds 1000 entries, so this check passes; the toggle label
        // is set only when the map exists and is non-empty.
        if (hashMap != null && hashMap.size() != 0) {

            if (!hashMap.containsKey(position)) hashMap.put(position, false);
            // true shows "关注" and false shows "不在关注"; nothing from the bean feeds this toggle.
            if (hashMap.get(position)) {
                infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_buguanzhu);
                infoHolder.tv_status.setText("关注");
            } else {
                infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_guanzhu_1);
                infoHolder.tv_status.setText("不在关注");
            }
        }
        // A new listener per bind captures this call's position, replacing the one a recycled row
        // kept for its previous position.
        infoHolder.tv_status.setOnClickListener(new btClick(position));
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
            // Cancels any avatar request still pending on this recycled view before the default is
            // shown, so an earlier row's image cannot arrive later.
            Glide.clear(infoHolder.user_header_img);
            infoHolder.user_header_img.setImageResource(R.drawable.default_avatar);
        } else {
            // the image loads asynchronously, so keep this row's holder rather than the shared field
            final FenSiHolder rowHolder = infoHolder;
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
                            rowHolder.user_header_img.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        return convertView;
    }

    /**
     * Click handler tied to one list position; it reads and writes that position's map entry and
     * takes the phone number sent to the server from list.get(position).
     */
    class btClick implements View.OnClickListener {
        private int position;

        public btClick(int postion) {
            this.position = postion;
        }

        @Override
        public void onClick(View v) {
            // Only clicks on tv_status are handled; any other view id leaves the switch without
            // effect.
            switch (v.getId()) {
                case R.id.tv_status:
                    // false means cancelAttention, then the entry becomes true and the label "关注";
                    // true means payAttention and the entry false. Example: position 3 starts
                    // false, the first click cancels and stores true, the second follows and
                    // stores false. The entry exists because getView put it before attaching this
                    // listener.
                    if (!hashMap.get(position)) {
                        ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "不在关注");
                        OKhttpHelper.getInstance().cancelAttention(QinMiApplication.getContext(),
                                list.get(position).getUserphone(),
                                MySelfInfo.getInstance().getId());
                        hashMap.put(position, true);
                        infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_buguanzhu);
                        infoHolder.tv_status.setText("关注");
                    } else if (hashMap.get(position)) {
                        hashMap.put(position, false);
                        infoHolder.tv_status.setBackgroundResource(R.drawable.btn_background_guanzhu_1);
                        infoHolder.tv_status.setText("不在关注");
                        ToastUtil.showNormalShortToast(QinMiApplication.getContext(), "关注");
                        OKhttpHelper.getInstance().payAttention(QinMiApplication.getContext(),
                                list.get(position).getUserphone(),
                                MySelfInfo.getInstance().getId());
                    }
                    // Repaints every visible row's label from the map, so each row ends up
                    // matching its stored entry.
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    static class FenSiHolder {
        ImageView iv_sex, user_header_img;
        TextView tv_name, tv_level, tv_status;

        public FenSiHolder(View convertView) {
            iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            user_header_img = (ImageView) convertView.findViewById(R.id.user_header_img);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_level = (TextView) convertView.findViewById(R.id.tv_level);
            tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        }

        /**
         * Builds the holder once per row view and caches it in the tag, so recycled views skip the
         * findViewById lookups.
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
