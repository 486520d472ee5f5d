/*
 * Robolectric tests of the home screen's list pages, room entry rules, the live room, the host
 * card and payment, each against the fresh loopback backend that AppTestBase starts. Private
 * helpers build backend state: live registers a host and publishes through the app's HTTP helper,
 * follow records a follow, and enterCode reads a room's entry code. page finds a ViewPager
 * fragment by tag, titles reads the rows behind the list's footer wrapper, and enter taps a row
 * and waits for a started activity or a toast. Backend answers arrive on other threads, so every
 * check depending on them goes through waitUntil or settle.
 */
package com.lanbelix.qinmi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanbelix.qinmi.activity.HomeActivity;
import com.lanbelix.qinmi.activity.LiveActivity;
import com.lanbelix.qinmi.activity.PayActivity_1;
import com.lanbelix.qinmi.activity.SearchActivity;
import com.lanbelix.qinmi.fragment.FragmentLiveList_3;
import com.lanbelix.qinmi.fragment.FragmentProfile_1;
import com.lanbelix.qinmi.model.CurLiveInfo;
import com.lanbelix.qinmi.model.LiveInfoJson;
import com.lanbelix.qinmi.presenters.LiveListViewHelper;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.views.LoadMoreListView;

import cn.beecloud.BCPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * ME is the signed-in viewer in every test; HOST and the other numbers are registered by live
 * before they publish.
 */
public class LiveTest extends AppTestBase {
    private static final String ME = "13800000001";
    private static final String HOST = "13900000001";

    @After
    public void resetPay() {
        // Clears the result forced in payOpensTheRoomOnlyWhenThePaymentIsPaid so it does not carry
        // into later tests.
        BCPay.setNextPayResult(null);
    }

    @Test
    public void homeShowsTheThreeListsTheProfileAndSearch() throws Exception {
        signIn(ME);
        live(HOST, "热门的", 0, 0, "");
        live("13900000002", "关注的", 0, 0, "");
        // Gives HOST's live a watch count of 9; page 1 is then expected to list it ahead of the
        // newer followed live, while page 2 lists newest first.
        backend("liveHostHeartBeat", "{\"uid\":\"" + HOST + "\",\"watchCount\":9}");
        follow("13900000002");
        HomeActivity home = home();
        assertEquals(asList("关注的"), titles(page(home, 0)));
        assertEquals(asList("热门的", "关注的"), titles(page(home, 1)));
        assertEquals(asList("关注的", "热门的"), titles(page(home, 2)));
        assertTrue(page(home, 3) instanceof FragmentProfile_1);
        home.findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsLoadMoreRefreshAndShowTheEmptyView() throws Exception {
        signIn(ME);
        // Hosts 13900000011 to 13900000021 publish 直播1 to 直播11 in that order, one more than a page
        // of 10.
        for (int i = 1; i <= 11; i++) {
            live("139000000" + (10 + i), "直播" + i, 0, 0, "");
        }
        HomeActivity home = home();
        // ME follows nobody yet, so page 0 shows the empty view and hides the list.
        assertEquals(View.VISIBLE, empty(page(home, 0)).getVisibility());
        assertEquals(View.GONE, listView(page(home, 0)).getVisibility());

        Fragment latest = page(home, 2);
        assertEquals(10, titles(latest).size());
        LoadMoreListView list = listView(latest);
        // Row 9 is the last of the first 10 rows; showing it makes LoadMoreListView ask for the
        // next page, which holds only the oldest live, 直播1.
        list.setSelection(9);
        waitUntil(() -> titles(latest).size() == 11);
        assertEquals("直播1", titles(latest).get(10));

        live("13900000030", "新直播", 0, 0, "");
        list.setSelection(0);
        settle();
        refresh(latest);
        // A refresh reloads only the first page, so the list drops back to 10 rows with the newest
        // live on top.
        assertEquals(10, titles(latest).size());
        assertEquals("新直播", titles(latest).get(0));

        // 13900000011 is 直播1's host, so after a refresh page 0 shows just that live.
        follow("13900000011");
        refresh(page(home, 0));
        assertEquals(View.VISIBLE, listView(page(home, 0)).getVisibility());
        assertEquals(View.GONE, empty(page(home, 0)).getVisibility());
        assertEquals(asList("直播1"), titles(page(home, 0)));
    }

    @Test
    public void listsEndEveryLoadAndIgnoreAnswersAfterTheScreenIsLeft() throws Exception {
        signIn(ME);
        HomeActivity home = home();
        // For each page, a refresh with no lives ends on the empty view and a refresh while
        // offline ends with the network error toast; refresh returning at all shows that each load
        // turns the indicator off.
        for (int i = 0; i < 3; i++) {
            refresh(page(home, i));
            assertEquals(View.VISIBLE, empty(page(home, i)).getVisibility());
            offline(true);
            // Reset so the assertion sees only the toast from this failed refresh.
            ShadowToast.reset();
            refresh(page(home, i));
            assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
            offline(false);
        }
        for (int i = 1; i <= 11; i++) {
            live("139000000" + (10 + i), "直播" + i, 0, 0, "");
        }
        Fragment latest = page(home, 2);
        refresh(latest);
        LoadMoreListView list = listView(latest);
        offline(true);   // the failed page 1 is asked again
        ShadowToast.reset();
        list.setSelection(9);
        waitForToast("网络错误");
        offline(false);
        // The failed page load still ended, so showing row 9 again asks for the same page once the
        // backend is reachable.
        list.setSelection(9);
        waitUntil(() -> titles(latest).size() == 11);
        assertEquals("直播1", titles(latest).get(10));

        SwipeRefreshLayout swipe = latest.getView().findViewById(R.id.refresh_and_load_more);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals(list.getAdapter().getCount(), list.getCount());   // told of the cleared rows
        waitUntil(() -> titles(latest).size() == 10);

        follow("13900000011");
        // A second home screen whose three pages each load rows; page 0 has one because of the
        // follow just above.
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
        List<Fragment> lists = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Fragment page = page(left.get(), i);
            waitUntil(() -> !titles(page).isEmpty());
            lists.add(page);
        }
        for (Fragment page : lists) {
            // Taps the first row of each page, which starts that room's entry check on the
            // backend.
            listView(page).performItemClick(null, 0, 0);
        }
        left.pause().stop().destroy();
        for (Fragment page : lists) {
            Handler handler = ReflectionHelpers.getField(page, "handler");
            // Polls up to 250 times 20 ms, about 5 s, per page until its handler holds a message
            // with what 0; the loop ends quietly if none arrives.
            for (int k = 0; k < 250 && !handler.hasMessages(0); k++) {
                Thread.sleep(20);   // the room checks answer after the screen was left
            }
        }
        // Runs the posted answers on the main looper; no assertion follows, so the test passes
        // when handling them on a destroyed screen throws nothing.
        settle();
    }

    /**
     * Starts a refresh the way a pull does: the indicator is turned on, then the private mListener
     * is called directly since only a touch gesture would call it. Waiting for the indicator to go
     * off waits for the page's load to end, whether it succeeded or failed.
     */
    private static void refresh(Fragment list) throws Exception {
        SwipeRefreshLayout swipe = list.getView().findViewById(R.id.refresh_and_load_more);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void liveListViewHelperShowsThePageOrTheEmptyView() throws Exception {
        signIn(ME);
        live(HOST, "一个直播", 0, 0, "");
        HomeActivity home = home();
        FragmentLiveList_3 view = page(home, 2);
        LiveListViewHelper helper = new LiveListViewHelper(home, view);
        // With type "2" the page gets no rows for ME here and shows the empty view; with type "1"
        // the same helper fills the list with the one live and hides the empty view.
        helper.getPageData(0, 10, "2", ME);
        waitUntil(() -> empty(view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, listView(view).getVisibility());
        helper.getPageData(0, 10, "1", ME);
        waitUntil(() -> listView(view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty(view).getVisibility());
        assertEquals(asList("一个直播"), titles(view));
    }

    @Test
    public void followedFreeRoomOpensTheLiveRoom() throws Exception {
        signIn(ME);
        live(HOST, "免费", 0, 0, "");
        follow(HOST);
        // Followed and free: the room opens at once with viewStatus true.
        assertStarts(LiveActivity.class, true, enter(page(home(), 0), "免费"));
        assertEquals(HOST, CurLiveInfo.getHostID());
    }

    @Test
    public void roomEntryFollowsTheCodeTables() throws Exception {
        signIn(ME);
        // One live per case: ME's own, locked, free, invite-only without ME among the invited, a
        // fee of 5, a fee with the host followed, and a fee of 3 already paid.
        live(ME, "自己的", 0, 0, "");
        live(HOST, "加锁", 0, 1, "");
        live("13900000002", "免费", 0, 0, "");
        live("13900000003", "邀请", -1, 0, "13900000009");
        live("13900000004", "收费", 5, 0, "");
        live("13900000005", "关注收费", 8, 0, "");
        live("13900000006", "已付", 3, 0, "");
        follow("13900000005");
        follow("13900000006");
        // Records ME's payment of 3 for lid 7; the test expects that to be the 已付 live, the
        // seventh one created.
        backend("pay", "{\"uid\":\"" + ME + "\",\"lid\":7,\"dealmoney\":3}");
        HomeActivity home = home();
        Fragment hot = page(home, 1);
        Fragment latest = page(home, 2);
        // Hot and latest pages are used for hosts ME does not follow, so rooms opened from them
        // carry viewStatus false; page 0 holds the followed ones.
        assertToast("这个房间不存在", enter(hot, "自己的"));
        assertToast("主播已加锁", enter(hot, "加锁"));
        assertStarts(LiveActivity.class, false, enter(hot, "免费"));

        assertToast("主播未邀请您进入", enter(latest, "邀请"));
        Intent intent = enter(latest, "收费");
        assertStarts(PayActivity_1.class, false, intent);
        // The fee reaches the payment screen as a double extra; the default of 0 makes a missing
        // extra fail.
        assertEquals(5.0, intent.getDoubleExtra("fee", 0), 0);

        assertStarts(PayActivity_1.class, true, enter(page(home, 0), "关注收费"));
        assertStarts(LiveActivity.class, true, enter(page(home, 0), "已付"));
    }

    @Test
    public void liveRoomShowsTheHostFollowsAndListsMembers() throws Exception {
        signIn(ME);
        live(HOST, "房间", 0, 0, "");
        backend("saveUser", "{\"userphone\":\"" + HOST + "\",\"username\":\"小美\"}");
        // Gives the host a watch count of 4 and an admire count of 7 before ME enters.
        backend("liveHostHeartBeat", "{\"uid\":\"" + HOST + "\",\"watchCount\":4,\"admireCount\":7}");
        LiveActivity room = Robolectric.buildActivity(LiveActivity.class, enter(page(home(), 1), "房间"))
                .setup().get();
        assertEquals("小美", text(room, R.id.tv_host_name));
        // Expected one above the heartbeat's 4 once ME is in the room.
        assertEquals("观众 5", text(room, R.id.tv_members));
        assertEquals("点赞 7", text(room, R.id.tv_admires));
        assertEquals("杭州", text(room, R.id.tv_address));

        room.findViewById(R.id.tv_follow).performClick();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, room.findViewById(R.id.tv_follow).getVisibility());
        // Polls ME's follow list on the backend until it contains HOST.
        waitUntil(() -> backend("userList", "{\"userphone\":\"" + ME + "\",\"isTest\":0}").toString()
                .contains(HOST));

        room.findViewById(R.id.tv_members).performClick();
        ListView memberList = ShadowDialog.getLatestDialog().findViewById(R.id.member_list);
        assertEquals(1, memberList.getAdapter().getCount());
        View row = memberList.getAdapter().getView(0, null, memberList);
        assertEquals(ME, ((TextView) row.findViewById(R.id.tv_member_name)).getText().toString());
    }

    @Test
    public void hostCardShowsTheHostAndReportsThem() throws Exception {
        signIn(ME);
        live(HOST, "房间", 0, 0, "");
        LiveActivity room = Robolectric.buildActivity(LiveActivity.class, enter(page(home(), 2), "房间"))
                .setup().get();
        room.findViewById(R.id.tv_host_name).performClick();
        View card = room.findViewById(R.id.fl_host_card);
        waitUntil(() -> card.findViewById(R.id.tv_name) != null
                && HOST.equals(((TextView) card.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("ID:100002", ((TextView) card.findViewById(R.id.tv_qnmiid)).getText().toString());

        card.findViewById(R.id.iv_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // Picking rb_2 is expected to file the complaint with the remark 政治敏感.
        report.findViewById(R.id.rb_2).performClick();
        report.findViewById(R.id.tv_queding).performClick();
        // Reads the backend's private complaints list to check what the report sent.
        List<JsonObject> complaints = ReflectionHelpers.getField(server, "complaints");
        waitUntil(() -> complaints.size() == 1);
        assertEquals(ME, complaints.get(0).get("plaintiff").getAsString());
        assertEquals(HOST, complaints.get(0).get("defendant").getAsString());
        assertEquals("政治敏感", complaints.get(0).get("remark").getAsString());

        // After HOST gets an avatar path, the card is opened again, pending fragment transactions
        // run and the name is clicked once more; with no assertion after, the test checks only
        // that none of this throws.
        backend("login3rd", "{\"userphone\":\"" + HOST + "\",\"headimagepath\":\"http://img.example/2.png\"}");
        room.findViewById(R.id.tv_host_name).performClick();
        room.getFragmentManager().executePendingTransactions();
        room.findViewById(R.id.tv_host_name).performClick();
        settle();
    }

    @Test
    public void payOpensTheRoomOnlyWhenThePaymentIsPaid() throws Exception {
        signIn(ME);
        live(HOST, "收费", 5, 0, "");
        PayActivity_1 pay = Robolectric.buildActivity(PayActivity_1.class, enter(page(home(), 2), "收费"))
                .setup().get();
        // The price shows the live's fee of 5; WeChat is the default method, marked by the gou
        // drawable.
        assertEquals("￥5.0", text(pay, R.id.tv_price1));
        assertEquals(R.drawable.gou, drawable(pay, R.id.iv_weixin_gou));
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("您尚未安装微信或者安装的微信版本不支持", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.ll_zhifubao).performClick();
        assertEquals(R.drawable.gou, drawable(pay, R.id.iv_zhifubao_gou));
        // Choosing Alipay moves the check mark: its icon becomes gou and WeChat's becomes gou2.
        assertEquals(R.drawable.gou2, drawable(pay, R.id.iv_weixin_gou));
        pay.findViewById(R.id.btn_pay).performClick();
        // With no forced result the payment fails: no room opens and the liveEnter code for this
        // live stays 500.
        waitForToast("支付失败");
        settle();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(500, enterCode(HOST, CurLiveInfo.getLid(), "1"));

        // Forces the next payment to succeed; the room then opens with viewStatus false and the
        // entry code turns 600 once the backend records the payment.
        BCPay.setNextPayResult("SUCCESS");
        pay.findViewById(R.id.btn_pay).performClick();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(pay).getNextStartedActivity()) != null);
        assertStarts(LiveActivity.class, false, started[0]);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> enterCode(HOST, CurLiveInfo.getLid(), "1") == 600);
    }

    /**
     * Registers uid unless it is ME, whom signIn already registered, then publishes through the
     * app's OKhttpHelper and waits until the backend's live count is one higher.
     */
    private void live(String uid, String title, double fee, int lock, String invite) throws Exception {
        int before = liveCount();
        if (!uid.equals(ME)) {
            register(uid);
        }
        OKhttpHelper.getInstance().notifyServerNewLiveInfo(new JSONObject().put("uid", uid).put("title", title)
                .put("cover", "").put("fee", fee).put("lock", lock).put("address", "杭州").put("invite", invite));
        waitUntil(() -> liveCount() == before + 1);
    }

    private int liveCount() throws Exception {
        JsonObject answer = backend("liveList", "{\"type\":\"1\",\"pageSize\":100}");
        // Counts the lives on one page of up to 100 with type "1"; any code but 200 counts as 0.
        return answer.get("code").getAsInt() != 200 ? 0
                : answer.getAsJsonObject("result").getAsJsonArray("recordList").size();
    }

    private void follow(String anchor) throws Exception {
        backend("payAttention", "{\"anchor\":\"" + anchor + "\",\"fans\":\"" + ME + "\"}");
    }

    /**
     * Asks liveEnter as ME for the given host and lid and returns only the answer's code, which
     * the pay test compares with 500 and 600.
     */
    private int enterCode(String anchor, int lid, String lockType) throws Exception {
        return backend("liveEnter", "{\"anchor\":\"" + anchor + "\",\"fans\":\"" + ME + "\",\"lid\":" + lid
                + ",\"lockType\":\"" + lockType + "\",\"lock\":0}").get("code").getAsInt();
    }

    /**
     * Waits until each of the three list pages ends its first load with rows or with the empty
     * view, so tests start from loaded lists.
     */
    private HomeActivity home() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            Fragment list = page(home, i);
            waitUntil(() -> !titles(list).isEmpty() || empty(list).getVisibility() == View.VISIBLE);
        }
        return home;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(HomeActivity home, int position) throws Exception {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>; the
        // fragment may exist only after a looper pass, hence the wait.
        String tag = "android:switcher:" + R.id.viewPager + ":" + position;
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static LoadMoreListView listView(Fragment fragment) {
        return fragment.getView().findViewById(R.id.load_more_list);
    }

    private static View empty(Fragment fragment) {
        return fragment.getView().findViewById(R.id.tv_empty);
    }

    private static List<String> titles(Fragment fragment) {
        // LoadMoreListView adds a footer, so the list wraps its adapter in a
        // HeaderViewListAdapter; titles come from the wrapped adapter and leave the footer out.
        ListAdapter rows = ((HeaderViewListAdapter) listView(fragment).getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((LiveInfoJson) rows.getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps the row; answers the started activity, or null when a toast came instead. */
    private static Intent enter(Fragment list, String title) throws Exception {
        // Counted before the tap so an earlier toast is not taken for this tap's result.
        int toasts = ShadowToast.shownToastCount();
        int position = titles(list).indexOf(title);
        listView(list).performItemClick(null, position, position);
        Intent[] started = new Intent[1];
        // Either outcome ends the wait; after a toast, started[0] stays null.
        waitUntil(() -> (started[0] = shadowOf(list.getActivity()).getNextStartedActivity()) != null
                || ShadowToast.shownToastCount() > toasts);
        return started[0];
    }

    private static void assertStarts(Class<?> activity, boolean viewStatus, Intent started) {
        assertEquals(activity.getName(), started.getComponent().getClassName());
        // Defaulting to the opposite of the expected value makes a missing viewStatus extra fail.
        assertEquals(viewStatus, started.getBooleanExtra("viewStatus", !viewStatus));
    }

    private static void assertToast(String text, Intent started) {
        assertNull(started);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawable(Activity activity, int id) {
        // Compares by the resource id the ImageView's drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
