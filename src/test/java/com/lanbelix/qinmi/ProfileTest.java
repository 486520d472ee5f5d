/*
 * Covers the profile tab on the home screen, profile editing, the following and fans lists, the
 * invite-fans picker, user search, and the empty-list view. Each test seeds users and follow links
 * through backend calls, signs in as ME, builds the screen with Robolectric, and polls adapter
 * counts or list children until the asynchronous loads have landed. The helpers at the end wrap
 * those backend calls and the view lookups. row turns an adapter position into a child index,
 * because a ListView only holds children for the rows currently on screen.
 */
package com.lanbelix.qinmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanbelix.qinmi.activity.ChargeActivity;
import com.lanbelix.qinmi.activity.EditProfileActivity;
import com.lanbelix.qinmi.activity.FenSiActivity;
import com.lanbelix.qinmi.activity.FenSiActivity_1;
import com.lanbelix.qinmi.activity.HomeActivity;
import com.lanbelix.qinmi.activity.MarketActivity;
import com.lanbelix.qinmi.activity.MySelfActivity;
import com.lanbelix.qinmi.activity.SearchActivity;
import com.lanbelix.qinmi.activity.SettingActivity;
import com.lanbelix.qinmi.activity.ViewerActivity;
import com.lanbelix.qinmi.adapters.FenSiAdapter;
import com.lanbelix.qinmi.adapters.ViewerAdapter;
import com.lanbelix.qinmi.model.FenSiBean;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.views.SearchBarLayout;
import com.tencent.TIMFriendshipManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

public class ProfileTest extends AppTestBase {
    /**
     * The phone the tests sign in as; the other users are created around it.
     */
    private static final String ME = "13900000001";

    /**
     * Gives ME one fan and one followed user, so both counters should read 1.
     */
    @Test
    public void profileTabShowsTheUserCachesTheImNameAndOpensItsScreens() throws Exception {
        String fan = user("13900000002", "阿花", 0);
        String idol = user("13900000003", "阿草", 0);
        signIn(ME);
        backend("saveUser", "{\"userphone\":\"" + ME + "\",\"username\":\"小明\",\"sex\":1,\"shopUrl\":\"http://shop.example/1\"}");
        follow(fan, ME);
        follow(ME, idol);
        // The IM nickname is set to differ from the backend name. The later cache read can then
        // tell which source the home screen stored.
        TIMFriendshipManager.getInstance().setNickName("明明", IGNORE);
        try {
            final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The name is filled in asynchronously, so every other field is checked only once it
            // has appeared.
            waitUntil(() -> "小明".equals(text(home, R.id.tv_name)));
            int qinmiId = queryUser(ME).get("qinmiId").getAsInt();
            assertEquals("ID:" + qinmiId, text(home, R.id.tv_id));
            assertEquals("Lv 1", text(home, R.id.tv_tag_level));
            assertEquals("关注 1", text(home, R.id.tv_guanzhu));
            assertEquals("粉丝 1", text(home, R.id.tv_fensi));
            // Sex 1 was saved, and the tab shows the nv drawable for it.
            assertEquals(R.drawable.nv, imageRes(home, R.id.iv_sex));
            // The nickname is cleared in memory, then reloaded from the cache. It comes back as
            // the IM nickname, not the backend name.
            MySelfInfo.getInstance().setNickName(null);
            MySelfInfo.getInstance().getCache(home);
            assertEquals("明明", MySelfInfo.getInstance().getNickName());

            // tap both consumes the started intent and checks its target, so each screen is
            // verified in turn.
            Intent edit = tap(home, R.id.img_head, EditProfileActivity.class);
            assertEquals("小明", edit.getStringExtra("nickName"));
            assertEquals(1, edit.getIntExtra("sex", -1));
            Intent space = tap(home, R.id.rl_myself, MySelfActivity.class);
            assertEquals(ME, space.getStringExtra("uid"));
            assertEquals("小明", space.getStringExtra("username"));
            assertEquals(1, space.getIntExtra("fensi", 0));
            // Opening one's own space passes is_Host as true.
            assertTrue(space.getBooleanExtra("is_Host", false));
            assertEquals("http://shop.example/1", tap(home, R.id.ll_shopmarket, MarketActivity.class).getStringExtra("shopUrl"));
            tap(home, R.id.tv_fensi, FenSiActivity_1.class);
            tap(home, R.id.tv_guanzhu, ViewerActivity.class);
            tap(home, R.id.rl_charge, ChargeActivity.class);
            tap(home, R.id.rl_setting, SettingActivity.class);
            for (int id : new int[]{R.id.rl_yu, R.id.rl_mibi}) {
                // The toast is reset for each button so the check cannot pass on the previous
                // toast.
                ShadowToast.reset();
                home.findViewById(id).performClick();
                assertEquals("正在努力开发中", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(home).getNextStartedActivity());
            }
        } finally {
            // Puts the IM nickname back even if an assertion failed, so later tests don't see it.
            TIMFriendshipManager.getInstance().setNickName("", IGNORE);
        }
    }

    @Test
    public void profileTabIgnoresTapsWithoutTheProfileAndALateReply() throws Exception {
        signIn(ME);
        backend("login3rd", "{\"userphone\":\"" + ME + "\",\"headimagepath\":\"http://img.example/1.png\"}");
        // Going offline before the home screen builds means the profile never arrives. The three
        // profile taps should then start nothing.
        offline(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        for (int id : new int[]{R.id.img_head, R.id.rl_myself, R.id.ll_shopmarket}) {
            home.findViewById(id).performClick();
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        offline(false);
        // A second home screen runs its whole lifecycle through destroy while online. settle then
        // delivers its pending reply, and the test passes as long as nothing throws.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().resume().pause().stop().destroy();
        settle();
    }

    @Test
    public void editProfileSavesNameAndSexToTheBackend() throws Exception {
        signIn(ME);
        final EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent().putExtra("imgUrl", "").putExtra("nickName", "小明").putExtra("sex", 1)).setup().get();
        EditText name = activity.findViewById(R.id.et_nickname);
        assertEquals("小明", name.getText().toString());
        // Sex 1 prefills the nv button as checked.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_nv)).isChecked());
        name.setText("大明");
        // Choosing rb_nan saves sex 0, as the backend check below shows.
        activity.findViewById(R.id.rb_nan).performClick();
        activity.findViewById(R.id.register_text_confirm).performClick();
        waitForToast("保存成功");
        assertTrue(activity.isFinishing());
        assertEquals("大明", queryUser(ME).get("username").getAsString());
        assertEquals(0, queryUser(ME).get("sex").getAsInt());
        assertEquals("大明", MySelfInfo.getInstance().getNickName());
        // A newly built home screen, once settled, still holds the new name in MySelfInfo.
        Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        assertEquals("大明", MySelfInfo.getInstance().getNickName());
        // Clears the IM nickname so later tests start without it.
        TIMFriendshipManager.getInstance().setNickName("", IGNORE);
    }

    @Test
    public void editProfileRefusesAnEmptyNameAndReportsABackendRefusal() throws Exception {
        signIn(ME);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent().putExtra("nickName", "小明").putExtra("sex", 0)).setup().get();
        ((EditText) activity.findViewById(R.id.et_nickname)).setText("   ");
        activity.findViewById(R.id.register_text_confirm).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // The id now points at a phone the backend does not know, so the save is refused.
        MySelfInfo.getInstance().setId("13900000099");
        ((EditText) activity.findViewById(R.id.et_nickname)).setText("大明");
        activity.findViewById(R.id.register_text_confirm).performClick();
        waitForToast("保存失败");
        assertFalse(activity.isFinishing());
        // ME's stored name is unchanged by the refused save.
        assertEquals(ME, queryUser(ME).get("username").getAsString());
    }

    @Test
    public void followingListUnfollowsAndFollowsAgainOnlyTheTappedRow() throws Exception {
        String a = user("13900000002", "阿花", 0);
        String b = user("13900000003", "阿草", 1);
        signIn(ME);
        follow(ME, a);
        follow(ME, b);
        final ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.load_more_list);
        // More than two children means both followed users' rows have been laid out.
        waitUntil(() -> list.getChildCount() > 2);
        assertEquals("阿花", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("不在关注", status(list, 0));
        // Tapping row 0's status unfollows only that user. Row 1 and the backend link to b stay
        // unchanged.
        row(list, 0).findViewById(R.id.tv_status).performClick();
        waitUntil(() -> !follows(ME, a));
        assertEquals("关注", status(list, 0));
        assertEquals("不在关注", status(list, 1));
        assertTrue(follows(ME, b));
        row(list, 0).findViewById(R.id.tv_status).performClick();
        waitUntil(() -> follows(ME, a));
        assertEquals("不在关注", status(list, 0));
        // An adapter with 1001 identical items is built with second argument 0, and its last row
        // is drawn. That row still shows the followed label.
        View last = new ViewerAdapter(new ArrayList<>(Collections.nCopies(1001, new FenSiBean())), 0)
                .getView(1000, null, list);
        assertEquals("不在关注", ((TextView) last.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void fansListLoadsMorePastTenAndOpensAFansSpace() throws Exception {
        signIn(ME);
        // Creates twelve fans, 13900000010 to 13900000021, with sex alternating by i % 2. The last
        // one gets sex 1.
        for (int i = 10; i < 22; i++) {
            follow(user("139000000" + i, "粉丝" + i, i % 2), ME);
        }
        FenSiActivity_1 activity = Robolectric.buildActivity(FenSiActivity_1.class).setup().get();
        final ListView list = activity.findViewById(R.id.load_more_list);
        // The first page leaves the adapter count at 11.
        waitUntil(() -> list.getAdapter().getCount() == 11);
        offline(true);
        // Scrolling to row 9 triggers loading more. With the network off, that load fails with the
        // network-error toast.
        list.setSelection(9);
        waitForToast("网络错误");
        offline(false);
        // Scrolling away and back retriggers the load. Online, it raises the count to 13.
        list.setSelection(0);
        list.setSelection(9);
        waitUntil(() -> list.getAdapter().getCount() == 13);
        list.setSelection(11);
        waitUntil(() -> list.getLastVisiblePosition() >= 11);
        assertEquals("粉丝21", ((TextView) row(list, 11).findViewById(R.id.tv_name)).getText().toString());
        // The status control is hidden in the fans list.
        assertEquals(View.GONE, row(list, 11).findViewById(R.id.tv_status).getVisibility());
        shadowOf(list).performItemClick(11);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MySelfActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13900000021", intent.getStringExtra("uid"));
        assertEquals("粉丝21", intent.getStringExtra("username"));
        assertEquals(1, intent.getIntExtra("sex", 0));
        // A fan's space opens with is_Host false, since the viewer is not that user.
        assertFalse(intent.getBooleanExtra("is_Host", true));
    }

    @Test
    public void inviteFansReturnsTheChosenPhones() throws Exception {
        signIn(ME);
        for (int i = 2; i < 5; i++) {
            follow(user("1390000000" + i, "粉丝" + i, 0), ME);
        }
        // The first picker is built offline only to check its load-failure toast. The second one,
        // online, is the one tested.
        offline(true);
        Robolectric.buildActivity(FenSiActivity.class).setup();
        waitForToast("网络错误");
        offline(false);
        FenSiActivity activity = Robolectric.buildActivity(FenSiActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.load_more_list);
        waitUntil(() -> list.getChildCount() > 3);
        assertEquals("邀请", status(list, 0));
        // Row 0 is tapped twice, so it returns to the invite state. Rows 1 and 2 stay chosen.
        for (int position : new int[]{0, 1, 2, 0}) {
            row(list, position).findViewById(R.id.tv_status).performClick();
        }
        assertEquals("邀请", status(list, 0));
        assertEquals("取消", status(list, 1));
        activity.findViewById(R.id.register_text_confirm).performClick();
        assertTrue(activity.isFinishing());
        // Chosen phones are joined in row order, each followed by a comma, including the last.
        assertEquals("13900000003,13900000004,", shadowOf(activity).getResultIntent().getStringExtra("ids"));
        // A 1001-item adapter draws its last row in the invite state. It notifies no data-set
        // observer while doing so.
        FenSiAdapter many = new FenSiAdapter(new ArrayList<>(Collections.nCopies(1001, new FenSiBean())));
        final int[] refreshes = {0};
        many.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        View last = many.getView(1000, null, list);
        assertEquals("邀请", ((TextView) last.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(0, refreshes[0]);
    }

    @Test
    public void searchFindsUsersFollowsUnfollowsAndOpensTheirSpace() throws Exception {
        String a = user("13900000002", "阿花", 1);
        String b = user("13900000003", "阿草", 0);
        user("13900000004", "别人", 0);
        signIn(ME);
        follow(ME, a);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.load_more_list);
        ((SearchBarLayout) activity.findViewById(R.id.searchBarlayout)).getEditor().setText("阿");
        // Two users match the prefix, but the adapter reports 3. The wait also needs the rows to
        // be laid out before their status is read.
        waitUntil(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 2);
        // Row 0 is a, already followed. Row 1 is b, not followed. One tap each swaps both.
        assertEquals("不在关注", status(list, 0));
        assertEquals("关注", status(list, 1));
        row(list, 0).findViewById(R.id.tv_status).performClick();
        row(list, 1).findViewById(R.id.tv_status).performClick();
        waitUntil(() -> !follows(ME, a) && follows(ME, b));
        assertEquals("关注", status(list, 0));
        assertEquals("不在关注", status(list, 1));
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MySelfActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(b, intent.getStringExtra("uid"));
        // Opening a search result's space passes is_Host false.
        assertFalse(intent.getBooleanExtra("is_Host", true));
    }

    @Test
    public void searchBarEmptyTextClearsOrToastsAndCancelCloses() throws Exception {
        user("13900000002", "阿花", 1);
        signIn(ME);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.load_more_list);
        SearchBarLayout bar = activity.findViewById(R.id.searchBarlayout);
        bar.getEditor().setText("阿");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Repeating the same text and then narrowing it to 阿花 leaves the count at 2 once settled.
        bar.getEditor().setText("阿");
        bar.getEditor().setText("阿花");
        settle();
        assertEquals(2, list.getAdapter().getCount());
        offline(true);
        // A search typed while offline leaves just one child in the list.
        bar.getEditor().setText("阿花花");
        settle();
        assertEquals(1, list.getChildCount());
        offline(false);
        // Emptying the text drops the adapter count to 1 without any wait.
        bar.getEditor().setText("");
        assertEquals(1, list.getAdapter().getCount());
        // Starting a search with empty text is refused with a toast rather than sent.
        bar.getEditor().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        // The bar's second child is the cancel control, and tapping it closes the screen.
        bar.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFollowingAndFansListsShowTheirEmptyView() throws Exception {
        signIn(ME);
        // With no follow links, both list screens hide the list and show the empty view.
        for (Class<? extends Activity> type : new Class[]{ViewerActivity.class, FenSiActivity_1.class}) {
            final Activity activity = Robolectric.buildActivity(type).setup().get();
            waitUntil(() -> activity.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.load_more_list).getVisibility());
        }
    }

    /**
     * Registers the phone and saves its name and sex. It returns the phone so a call can be nested
     * inside follow.
     */
    private String user(String phone, String name, int sex) throws Exception {
        register(phone);
        backend("saveUser", "{\"userphone\":\"" + phone + "\",\"username\":\"" + name + "\",\"sex\":" + sex + "}");
        return phone;
    }

    private JsonObject queryUser(String phone) throws Exception {
        return backend("queryUser", "{\"userphone\":\"" + phone + "\"}").getAsJsonObject("result");
    }

    /**
     * Makes fan follow anchor.
     */
    private void follow(String fan, String anchor) throws Exception {
        backend("payAttention", "{\"anchor\":\"" + anchor + "\",\"fans\":\"" + fan + "\"}");
    }

    /**
     * Scans up to 100 rows of fan's userList, sent with isTest 0. It is true only when anchor's
     * phone is among them.
     */
    private boolean follows(String fan, String anchor) throws Exception {
        for (JsonElement row : backend("userList", "{\"userphone\":\"" + fan + "\",\"isTest\":0,\"pageSize\":100}")
                .getAsJsonObject("result").getAsJsonArray("userList")) {
            if (anchor.equals(row.getAsJsonObject().get("userphone").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks the view and consumes the intent it started. It fails unless that intent targets the
     * expected class.
     */
    private static Intent tap(Activity activity, int id, Class<?> expected) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageRes(Activity activity, int id) {
        // Robolectric's shadow keeps the resource id a drawable was built from, so the image can
        // be compared to an R.drawable value.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        // ListView children are indexed from the first visible row. With first visible position 9,
        // for example, position 11 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String status(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_status)).getText().toString();
    }
}
