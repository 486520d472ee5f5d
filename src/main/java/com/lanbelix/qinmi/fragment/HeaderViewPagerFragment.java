package com.lanbelix.qinmi.fragment;

import android.support.v4.app.Fragment;

import com.lzy.widget.HeaderScrollHelper;

/**
 * 描    述：自定义HeaderViewPager中的Fragment需要继承该类
 */
public abstract class HeaderViewPagerFragment extends Fragment implements HeaderScrollHelper.ScrollableContainer {

}
