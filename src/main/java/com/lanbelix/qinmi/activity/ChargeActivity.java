/*
 * Recharge screen where the user picks WeChat or Alipay and one of three amount tiles (6, 30 or
 * 99). Picking a payment method swaps both icons so the pair shows which one is chosen. Every
 * choice only shows a toast, and this class starts no payment request.
 */
package com.lanbelix.qinmi.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.utils.ToastUtil;

/**
 *充值
 */

public class ChargeActivity extends BaseActivity {
    TextView tv_title_bar_title;
    ImageView iv_wx;
    ImageView iv_zfb;
    RelativeLayout rl_6;
    RelativeLayout rl_30;
    RelativeLayout rl_99;
    @Override
    protected int getLyoutResID() {
        return R.layout.activity_chongzhi;
    }

    @Override
    protected void initView() {
        tv_title_bar_title = (TextView)findViewById(R.id.tv_title_bar_title);
        iv_wx = (ImageView)findViewById(R.id.iv_wx);
        iv_zfb = (ImageView)findViewById(R.id.iv_zfb);
        rl_6 = (RelativeLayout)findViewById(R.id.rl_6);
        rl_30= (RelativeLayout)findViewById(R.id.rl_30);
        rl_99 = (RelativeLayout)findViewById(R.id.rl_99);
    }

    @Override
    protected void initListener() {
        iv_wx.setOnClickListener(this);
        iv_zfb.setOnClickListener(this);
        rl_6.setOnClickListener(this);
        rl_30.setOnClickListener(this);
        rl_99.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        tv_title_bar_title.setText("充值");
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()){
            // The two payment icons work as a radio pair: each click calls ImagePic, which redraws
            // both icons.
            case R.id.iv_wx:
                ImagePic(true);
                ToastUtil.showNormalShortToast(this,"微信支付");
                break;
            case R.id.iv_zfb:
                ImagePic(false);
                ToastUtil.showNormalShortToast(this,"支付宝支付");
                break;
            // Amount tiles only confirm the choice with a toast; the chosen amount is not stored
            // in any field.
            case R.id.rl_6:
                ToastUtil.showNormalShortToast(this,"充值6元");

                break;
            case R.id.rl_30:
                ToastUtil.showNormalShortToast(this,"充值30元");
                break;
            case R.id.rl_99:
                ToastUtil.showNormalShortToast(this,"充值99元");
                break;
        }
    }
    /**
     * Sets both images on every call so neither icon keeps a stale state: true gives wx1 with
     * zfb2, and false gives wx2 with zfb1.
     */
    private void ImagePic(boolean wechat){
        if(wechat){
            iv_wx.setImageResource(R.drawable.wx1);
            iv_zfb.setImageResource(R.drawable.zfb2);
        }else{
            iv_wx.setImageResource(R.drawable.wx2);
            iv_zfb.setImageResource(R.drawable.zfb1);
        }
    }
}
