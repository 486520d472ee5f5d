/*
 * Shows the current user's followers as a paged list, ten entries per request. initData triggers
 * the first page load and wires three listeners: pull-to-refresh, load-more at the list end, and
 * item taps. Each page is fetched by getDatas, which is a GET with a JSON "data" parameter. The
 * callback appends the parsed beans to fenSiList, which the adapter was built on, and then
 * refreshes the adapter. The pageIndex field is the shared page cursor: load-more advances it and
 * a failed request rolls it back.
 */
package com.lanbelix.qinmi.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.adapters.FenSiAdapter_1;
import com.lanbelix.qinmi.model.FenSiBean;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.CommonUtils;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.lanbelix.qinmi.views.LoadMoreListView;
import com.lanbelix.qinmi.views.RefreshAndLoadMoreView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenSiActivity_1 extends BaseActivity {

	private LoadMoreListView mLoadMoreListView;
	private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
	/**
	 * Zero-based page cursor. It grows by one on each load-more and is taken back by one when a
	 * later page fails, so a retry asks for the same page again.
	 */
	private int pageIndex = 0;
	/**
	 * Backing list handed to the adapter below. Pages are appended to it in place and a
	 * notifyDataSetChanged call follows, so it must not be replaced by a new list.
	 */
	ArrayList<FenSiBean> fenSiList = new ArrayList<>();
	private FenSiAdapter_1 fenSiAdapter;
	TextView tv_title_bar_title;
	private TextView tv_empty;

	@Override
	protected int getLyoutResID() {
		return R.layout.activity_fensi;
	}

	@Override
	protected void initView() {
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// 下拉刷新
		mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_and_load_more);
		mRefreshAndLoadMoreView.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// The adapter must exist before initData runs, because the response callback checks it for
		// null before notifying it.
		fenSiAdapter = new FenSiAdapter_1(fenSiList);
		mLoadMoreListView.setAdapter(fenSiAdapter);
		
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		tv_title_bar_title.setText("粉丝");
		// Page 0 clears fenSiList first, then fetches the first ten entries.
		loadData(0);
		// 监听
		mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
		mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
		mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh only stops the spinner; it issues no new request.
						mRefreshAndLoadMoreView.setRefreshing(false);
					}
				});

		// 加载更多的监听
		mLoadMoreListView
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					public void onLoadMore() {
						// The field is advanced before the request; onError takes it back if this
						// page fails.
						pageIndex++;
						Log.d("devlog", "onLoadMore: ======================"+pageIndex);
						loadData(pageIndex);
					}
				});

		mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), MySelfActivity.class);
				
				// The row position indexes straight into fenSiList, so the tapped bean's fields
				// are copied into the extras for MySelfActivity.
				intent.putExtra("headImage", fenSiList.get(position).getHeadimagepath());
				intent.putExtra("uid",fenSiList.get(position).getUserphone());
				intent.putExtra("username",fenSiList.get(position).getUsername());
				intent.putExtra("sex",fenSiList.get(position).getSex());
				intent.putExtra("lv",fenSiList.get(position).getGrade());
				intent.putExtra("qinmiId",fenSiList.get(position).getQinmiId());
				
				intent.putExtra("is_Host",false);

				startActivity(intent);
			}
		});

	}

	/**
	 * The parameter shadows the pageIndex field. Only a 0 value clears the accumulated list, so
	 * later pages are appended after the earlier ones.
	 */
	private void loadData(int pageIndex) {
		if (pageIndex == 0) {
			fenSiList.clear();
		}
		getDatas(pageIndex);
	}

	/**
	 * Builds the request body from the cached user id plus paging values. Example: page 2 sends
	 * pageIndex 2 and pageSize 10, which is entries 21–30 if the server counts from zero.
	 */
	private void getDatas(final int tempPageIndex) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userphone", MySelfInfo.getInstance().getId());
			jo.put("isTest", 1);
			jo.put("pageIndex", tempPageIndex);
			jo.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole JSON object is sent as a single query parameter named "data" on the
		// follower-list endpoint.
		OkHttpUtils.get().url(OKhttpHelper.VIEW_FEN).addParams("data", jo.toString()).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// Only load-more requests (page > 0) roll the cursor back. A failed first
						// page leaves it at 0.
						if (tempPageIndex > 0) {
							pageIndex--;
						}
						mRefreshAndLoadMoreView.setRefreshing(false);
						mLoadMoreListView.onLoadComplete();
						ToastUtil.showNormalShortToast(FenSiActivity_1.this, "网络错误");
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Any code other than 200 leaves the list and the loading indicators
							// unchanged.
							if (jsonObject.getInt("code") == 200) {
								JSONObject result = jsonObject.getJSONObject("result");
								JSONArray userList1 = result.getJSONArray("userList");
								Type listType = new TypeToken<ArrayList<FenSiBean>>() {
								}.getType();
								Gson gson = new Gson();
								final ArrayList<FenSiBean> feList = gson.fromJson(userList1.toString(), listType);
								Log.d("devlog", "onResponse: ======================"+feList.size());
								// New entries are added after the existing ones, so the empty
								// check below looks at the total, not just this page.
								fenSiList.addAll(feList);
								// With no followers at all, the empty-state text replaces the
								// list.
								if (fenSiList.size() == 0) {
									tv_empty.setVisibility(View.VISIBLE);
									mLoadMoreListView.setVisibility(View.GONE);
								} else {
									Log.d("devlog", "onResponse: ==-=-=---------------=-=-");
									tv_empty.setVisibility(View.GONE);
									mLoadMoreListView.setVisibility(View.VISIBLE);
									
									// A short page marks the end of the data. Example: 7 entries
									// turns load-more off, while exactly 10 keeps it on, so the
									// next scroll asks for the following page even if that page
									// turns out empty.
									if(feList.size()<10){
										Log.d("devlog", "onResponse: ==-=-=---------------=-=-<");
										CommonUtils.runOnUIThread(new Runnable() {
											@Override
											public void run() {
												mLoadMoreListView.setHaveMoreData(false);
											}
										});
									}else{
										Log.d("devlog", "onResponse: ==-=-=---------------=-=-？");
										CommonUtils.runOnUIThread(new Runnable() {
											@Override
											public void run() {
												mLoadMoreListView.setHaveMoreData(true);
											}
										});
									}
									Log.d("devlog", "onResponse: --------------"+fenSiList.size());
									// The list is redrawn and both the pull spinner and the
									// load-more footer are reset in one UI-thread task, after the
									// adapter check.
									CommonUtils.runOnUIThread(new Runnable() {
										@Override
										public void run() {
											if (fenSiAdapter != null) {
												fenSiAdapter.notifyDataSetChanged();
												mRefreshAndLoadMoreView.setRefreshing(false);
												mLoadMoreListView.onLoadComplete();
											}
										}
									});
									
									Log.d("devlog", "onResponse: =======================" + response);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
			
			default:
				break;
		}
	}
}
