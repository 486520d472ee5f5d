/*
 * Main screen: a ViewPager with four tabs, three live lists built by FragmentFactory and a profile
 * page, bound to a PagerSlidingTabStrip. A search icon opens SearchActivity. It extends
 * BaseBasicActivity, so it is registered with the application like the other screens.
 */
package com.lanbelix.qinmi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.fragment.FragmentFactory;
import com.lanbelix.qinmi.fragment.FragmentProfile_1;
import com.lzy.widget.tab.PagerSlidingTabStrip;

/**
 * 主界面：关注、热门、最新三个直播列表和"我"
 */
public class HomeActivity extends BaseBasicActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabs;
    private View iv_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        iv_search = findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        // 4个页面都保留，每个fragment的视图只创建一次
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new HomeAdapter(getSupportFragmentManager()));
        // Tabs stretch to share the strip width evenly instead of scrolling.
        tabs.setShouldExpand(true);
        // The strip reads titles and count from the adapter, so it must be bound after setAdapter.
        tabs.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // 搜索
                startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                break;
        }
    }

    private class HomeAdapter extends FragmentPagerAdapter {
        // FragmentFactory: 0 关注("2")，1 热门("0")，2 最新("1")
        private String[] titles = new String[]{"关注", "热门", "最新", "我"};

        public HomeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 come from the factory, and position 3, the last of the four titles,
            // is the profile page. FragmentPagerAdapter calls getItem only when no fragment exists
            // yet for a position.
            if (position < 3) {
                return FragmentFactory.create(position);
            }
            return new FragmentProfile_1();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The title array length fixes the page count at 4. Any position from 3 upward returns
            // another profile page.
            return titles.length;
        }
    }
}
