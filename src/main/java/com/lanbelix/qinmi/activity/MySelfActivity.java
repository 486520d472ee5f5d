/*
 * Shows another user's profile page. The launching Intent supplies the name, avatar URL, sex,
 * level, id, uid and host flag, and the avatar is drawn as a circle with Glide. Below the header,
 * a tabbed ViewPager sits inside a HeaderViewPager, and the scroll container follows the selected
 * tab. initData fetches the follow and fan counts from the server. The bottom input bar sends a
 * comment through saveMessage, which posts a MessageEvent on EventBus. The uid field is shared by
 * the adapter's fragment arguments and both network calls, so it must be read from the Intent
 * before either runs.
 */
package com.lanbelix.qinmi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.base.bean.UserBean;
import com.lanbelix.qinmi.fragment.HeaderViewPagerFragment;
import com.lanbelix.qinmi.fragment.ListViewFragment;
import com.lanbelix.qinmi.fragment.ListViewFragment_2;
import com.lanbelix.qinmi.model.MessageEvent;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.CommonUtils;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.lanbelix.qinmi.utils.Utils;
import com.lanbelix.qinmi.views.CancelCopyEdittext;
import com.lzy.widget.HeaderViewPager;
import com.lzy.widget.tab.PagerSlidingTabStrip;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfActivity extends BaseBasicActivity {
	private String username;
	private String headImage;
	private TextView tv_guanzhu;
	private TextView tv_fensi;
    private HeaderViewPager scrollableLayout;
	private View titleBar;
	private TextView titleBar_title;
	private View titleBar_Bg;
	LinearLayout back;
	private View status_bar_fix;
	/**
	 * Read from the Intent extra "uid". It is sent as "userphone" by initData, as "uid" by
	 * saveMessage, and handed to each tab fragment through its arguments.
	 */
	public String uid;
	private UserBean userBean;
	/**
	 * Index 0 is the interaction tab (ListViewFragment_2) and index 1 the works tab, in the same
	 * order as ContentAdapter.titles. The page-change listener also indexes this list by position.
	 */
	public List<HeaderViewPagerFragment> fragments;
	ListViewFragment_2 listViewFragment_2;
	ListViewFragment listViewFragment;
	RelativeLayout shuru_kuang;
	CancelCopyEdittext et_comment_rich_text_text;
	private Button btn_comment_send;
	/**
	 * Passed unchanged to each tab fragment in the Bundle built by ContentAdapter.getItem.
	 */
	private boolean is_Host = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 加上这句 view自动上移 底部view不会被键盘挡住
		 */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_myself);
		// The list must be filled before the adapter is set and before
		// setCurrentScrollableContainer(fragments.get(0)), because both read it by index.
		fragments = new ArrayList<>();
		listViewFragment_2 = ListViewFragment_2.newInstance();
		listViewFragment = ListViewFragment.newInstance();
		fragments.add(listViewFragment_2);
		fragments.add(listViewFragment);

		scrollableLayout = (HeaderViewPager) findViewById(R.id.scrollableLayout);
		shuru_kuang = (RelativeLayout) findViewById(R.id.shuru_kuang);
		et_comment_rich_text_text = (CancelCopyEdittext) findViewById(R.id.et_comment_rich_text_text);
		btn_comment_send = (Button) findViewById(R.id.btn_comment_send);
		btn_comment_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text only shows a toast. Otherwise the comment is sent with the current
				// user's nickname and avatar from MySelfInfo, addressed to the profile's uid. The
				// field is cleared at once, not after the server replies.
				String toString = et_comment_rich_text_text.getText().toString();
				if (TextUtils.isEmpty(toString)){
					ToastUtil.showNormalShortToast(getApplicationContext(),"评论不能为空");
				}else {
					saveMessage(MySelfInfo.getInstance().getNickName(),toString,MySelfInfo.getInstance().getAvatar(),uid);
					closeInputWindow(et_comment_rich_text_text);
					et_comment_rich_text_text.setText("");
				}

			}
		});
        titleBar = findViewById(R.id.titleBar);
		titleBar_Bg = titleBar.findViewById(R.id.bg);
		back = (LinearLayout) findViewById(R.id.back);
		status_bar_fix = titleBar.findViewById(R.id.status_bar_fix);
		// Gives the spacer the status bar's height so the title text sits below the status bar.
		status_bar_fix.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getStatusHeight(this)));
		titleBar_title = (TextView) titleBar.findViewById(R.id.title);
		// Both the title background and the spacer start fully opaque. The scroll listener below
		// only resets the title text and never changes alpha.
		titleBar_Bg.setAlpha(1);
		status_bar_fix.setAlpha(1);
		titleBar_title.setText("个人空间");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		final ImageView iv_head = (ImageView) findViewById(R.id.iv_head);

		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		ImageView iv_sex = (ImageView) findViewById(R.id.iv_sex);
		TextView tv_tag_level = (TextView) findViewById(R.id.tv_tag_level);
		TextView tv_id = (TextView) findViewById(R.id.tv_id);
		tv_fensi = (TextView) findViewById(R.id.tv_fensi);
		tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
		Intent intent = getIntent();
		headImage = intent.getStringExtra("headImage");
		username = intent.getStringExtra("username");
		// A missing extra defaults to 0, which picks the nan icon. Any other value picks nv.
		int sex = intent.getIntExtra("sex", 0);
		final int qinmiId = intent.getIntExtra("qinmiId",0);
		intent.getIntExtra("payattention", 0);
		intent.getIntExtra("fensi", 0);
		is_Host = intent.getBooleanExtra("is_Host" , false);
		String lv = intent.getStringExtra("lv");
		uid = intent.getStringExtra("uid");
		tv_name.setText(username);
		tv_id.setText("ID:" + qinmiId);
		if (sex == 0) {
			iv_sex.setImageResource(R.drawable.nan);
		}else{
			iv_sex.setImageResource(R.drawable.nv);
		}
		tv_tag_level.setText("Lv " + lv);
        // A null or empty URL falls back to default_avatar. Otherwise Glide decodes a
        // center-cropped bitmap, and setResource wraps it in a RoundedBitmapDrawable with
        // setCircular(true) so the head image is drawn round.
        if (TextUtils.isEmpty(headImage)){
            iv_head.setImageResource(R.drawable.default_avatar);
        }else {
           Glide.with(getApplicationContext())
					.load(headImage)
                    .asBitmap().centerCrop()
                    .into(new BitmapImageViewTarget(iv_head) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            iv_head.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }


		// init view pager
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
    	ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Stretches the tabs to share the strip's full width.
        tabs.setShouldExpand(true);
    	viewPager.setAdapter(new ContentAdapter(getSupportFragmentManager()));
    	tabs.setViewPager(viewPager);

		// onPageSelected does not fire for the page shown first, so the header is bound to page
		// 0's list here.
		scrollableLayout.setCurrentScrollableContainer(fragments.get(0));
    	viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The comment input bar only belongs to the interaction tab at position 0. It is
				// hidden for every other page.
				if (position == 0){
					shuru_kuang.setVisibility(View.VISIBLE);
				}else {
					shuru_kuang.setVisibility(View.GONE);
				}
				// Rebinds the header to the selected tab's fragment, so header scrolling follows
				// the list that is visible.
				scrollableLayout.setCurrentScrollableContainer(fragments.get(position));
			}
		});

		scrollableLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
			@Override
			public void onScroll(int currentY, int maxY) {
				titleBar_title.setText("个人空间");
			}
		});

    	viewPager.setCurrentItem(0);
		// Runs after tv_guanzhu and tv_fensi are bound, because the response callback writes to
		// them.
		initData();
	}

	/**
	 * Pages come from the prebuilt fragments list and titles come from a parallel array. getCount
	 * returns fragments.size(), which is 2, so positions 0 and 1 line up with both titles.
	 */
	private class ContentAdapter extends FragmentPagerAdapter {

		public String[] titles = new String[]{"互动区","作品集"};

    	public ContentAdapter(FragmentManager fm) {
    		super(fm);
    	}

    	@Override
    	public CharSequence getPageTitle(int position) {
    		return titles[position];
    	}

    	@Override
    	public Fragment getItem(int position) {
			// Returns the existing instance rather than a new one. Each call overwrites its
			// arguments with the current uid and is_Host.
			HeaderViewPagerFragment fragment = fragments.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putBoolean("is_Host", is_Host);
			fragment.setArguments(bundle);
			return fragment;
    	}

    	@Override
    	public int getCount() {
    		return fragments.size();
    	}
    }

	/**
	 * Sends {"userphone": uid} as the "data" query parameter. Only a reply whose code is 200 is
	 * used: its "result" object is mapped by Gson into userBean, and the follow and fan counts are
	 * shown. A network error, another code or bad JSON leaves both labels unchanged.
	 */
	private void initData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userphone", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttpUtils.get()
				.url(OKhttpHelper.GET_INFO)
				.addParams("data", jo.toString())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							if (code == 200) {
								JSONObject result = jsonObject.getJSONObject("result");
								Log.i("devlog", "onResponse: -------------------------" + result);
								Gson gson = new Gson();
								userBean = gson.fromJson(result.toString(), UserBean.class);
								// The TextViews are updated inside runOnUIThread so the change
								// happens on the main thread, whichever thread delivers the
								// response.
								CommonUtils.runOnUIThread(new Runnable() {
									@Override
									public void run() {
										tv_guanzhu.setText("关注 " + userBean.getPayattentions());
										tv_fensi.setText("粉丝 " + userBean.getGetattentions());
									}
								});
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				});

	}

	/**
	 * The uid parameter shadows the field and is final so the callback can post it. Any response,
	 * whatever its body, posts MessageEvent(uid) on EventBus. A network failure shows a toast
	 * instead.
	 */
	private void saveMessage(String username, String content, String headimagepath, final String uid){
		JSONObject req = new JSONObject();
		try {
			req.put("uid",uid);
			req.put("username",username);
			req.put("content",content);
			req.put("headimagepath",headimagepath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttpUtils.get().url(OKhttpHelper.SAVEMESSAGEBOARD)
				.addParams("data",req.toString())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						ToastUtil.showNormalShortToast(MySelfActivity.this, "网络错误");
					}

					@Override
					public void onResponse(String response) {
						Log.d("devlog", "onResponse: ---000000000000000000---" + response);
						EventBus.getDefault().post(new MessageEvent(uid));
					}
				});
	}

	/**
	 * 激活输入框
	 * @param editor 焦点
	 */
	protected void showInputWindow(EditText editor) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 requests the keyboard with no extra show flags.
		imm.showSoftInput(editor, 0);
	}
	/**
	 * 关闭输入框
	 * @param editor 焦点
	 */
	protected void closeInputWindow(EditText editor){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the editor's window token to hide the keyboard attached to that window.
		imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// titleBar has no measured height until layout is done, so the offset is set here. It is
		// recomputed on every focus change, which keeps the header from scrolling up under the
		// title bar.
		scrollableLayout.setTopOffset(titleBar.getHeight());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
