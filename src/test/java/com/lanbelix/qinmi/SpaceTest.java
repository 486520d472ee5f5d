/*
 * Drives the user space screen (MySelfActivity) and two related screens under Robolectric. Each
 * test first seeds data through backend calls or OKhttpHelper, then launches an activity and polls
 * with waitUntil or waitForToast until the asynchronous loads show up. openSpace builds the launch
 * intent from the queryUser result, and its is_Host flag picks the owner or visitor view. The
 * tests cover the message board in fragment 0 and the replay list in fragment 1, then
 * PlayVideoActivity's handling of its url extra and MarketActivity's shopUrl handling.
 */
package com.lanbelix.qinmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanbelix.qinmi.activity.MarketActivity;
import com.lanbelix.qinmi.activity.MySelfActivity;
import com.lanbelix.qinmi.activity.PlayVideoActivity;
import com.lanbelix.qinmi.adapters.CommentAdapter;
import com.lanbelix.qinmi.model.MessageBean;
import com.lanbelix.qinmi.presenters.OKhttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class SpaceTest extends AppTestBase {
    /**
     * Phone number of the signed-in user; it serves as uid in every request and as the owner of
     * the space under test.
     */
    private static final String ME = "13800000016";

    private MySelfActivity openSpace(String uid, boolean host) throws Exception {
        // Copies username, grade and qinmiId from the queryUser result into extras; headImage is
        // always empty and sex always 0.
        JsonObject user = backend("queryUser", "{\"userphone\":\"" + uid + "\"}").getAsJsonObject("result");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySelfActivity.class)
                .putExtra("headImage", "").putExtra("uid", uid)
                .putExtra("username", user.get("username").getAsString()).putExtra("sex", 0)
                .putExtra("lv", user.get("grade").getAsString()).putExtra("qinmiId", user.get("qinmiId").getAsInt())
                .putExtra("is_Host", host);
        return Robolectric.buildActivity(MySelfActivity.class, intent).setup().get();
    }

    private static int rows(ListView list) {
        // Counts data rows only, so a loading footer is not counted: an adapter count of 11 with
        // one footer gives 10. A missing adapter counts as 0, which lets waitUntil poll before the
        // list is filled.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static void confirmLatestDialog(String text) {
        // Takes the most recent dialog, so it must be called right after the click that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
    }

    @Test
    public void messageBoardShowsPostsAndLetsTheOwnerDelete() throws Exception {
        signIn(ME);
        register("13800000099");
        // 13800000099 follows ME, so ME has one fan and follows no one, which gives "粉丝 1" and "关注
        // 0".
        backend("payAttention", "{\"anchor\":\"" + ME + "\",\"fans\":\"13800000099\"}");
        backend("saveMessageBoard", "{\"uid\":\"" + ME + "\",\"username\":\"x\",\"content\":\"hi\"}");
        final MySelfActivity activity = openSpace(ME, true);
        final TextView fans = activity.findViewById(R.id.tv_fensi);
        waitUntil(() -> "粉丝 1".equals(fans.getText().toString()));
        assertEquals("关注 0", ((TextView) activity.findViewById(R.id.tv_guanzhu)).getText().toString());
        assertEquals("ID:100001", ((TextView) activity.findViewById(R.id.tv_id)).getText().toString());
        final ListView board = (ListView) activity.fragments.get(0).getScrollableView();
        waitUntil(() -> rows(board) == 1);

        // Sending with an empty input must only show a toast and post nothing.
        activity.findViewById(R.id.btn_comment_send).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.et_comment_rich_text_text)).setText("你好");
        activity.findViewById(R.id.btn_comment_send).performClick();
        // The new post raises the count to 2 and appears as row 0, ahead of the seeded "hi".
        waitUntil(() -> rows(board) == 2);
        View row = board.getAdapter().getView(0, null, board);
        assertEquals("你好", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());
        // Builds a separate adapter whose row 1 has an avatar URL on the test server while row 0
        // has none. Row 0 is rendered into the view recycled from row 1. After settle the drawable
        // must still be the default, so a late image load for row 1 must not overwrite the reused
        // view.
        CommentAdapter comments = new CommentAdapter(new Gson().fromJson("{\"recordList\":[{\"time\":\"1:2\"},{\"time\":\"1:2\","
                + "\"headimagepath\":\"http://127.0.0.1:" + server.getPort() + "/a.png\"}]}", MessageBean.class).getRecordList(), 0, false);
        ImageView avatar = comments.getView(0, comments.getView(1, null, board), board).findViewById(R.id.iv_people);
        Drawable defaultAvatar = avatar.getDrawable();
        settle();
        assertSame(defaultAvatar, avatar.getDrawable());

        // Deletes "你好" through the confirmation dialog; both the list and the stored board must
        // drop back to one post.
        row.findViewById(R.id.tv_delete).performClick();
        confirmLatestDialog("确定删除这条留言吗？");
        waitForToast("删除成功");
        assertEquals(1, rows(board));
        assertEquals(1, backend("queryMessageBoard", "{\"uid\":\"" + ME + "\"}").getAsJsonObject("result")
                .getAsJsonArray("recordList").size());

        // The same space opened as a visitor still lists the post but hides its delete control.
        final ListView visitorBoard = (ListView) openSpace(ME, false).fragments.get(0).getScrollableView();
        waitUntil(() -> rows(visitorBoard) == 1);
        assertEquals(View.GONE, visitorBoard.getAdapter().getView(0, null, visitorBoard)
                .findViewById(R.id.tv_delete).getVisibility());
    }

    @Test
    public void replaysPageOpenAndTheOwnerDeletes() throws Exception {
        signIn(ME);
        backend("liveStart", "{\"uid\":\"" + ME + "\",\"title\":\"t\"}");
        // A live is started first, then 11 replays are saved; waitUntil polls because the saves
        // may finish asynchronously.
        for (int i = 0; i < 11; i++) {
            OKhttpHelper.getInstance().savePlayBack("f" + i, ME);
        }
        waitUntil(() -> replays().size() == 11);
        MySelfActivity activity = openSpace(ME, true);
        final ListView list = (ListView) activity.fragments.get(1).getScrollableView();
        // The first load shows 10 rows. Selecting the last row asks for the next page: offline it
        // fails with a toast, and back online the retry brings the eleventh row.
        waitUntil(() -> rows(list) == 10);
        offline(true);
        list.setSelection(9);
        waitForToast("网络错误");
        offline(false);
        list.setSelection(9);
        waitUntil(() -> rows(list) == 11);

        // Clicking row 0 must start PlayVideoActivity with the url of the first entry of the same
        // backend query.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(replays().get(0).getAsJsonObject().get("url").getAsString(), play.getStringExtra("url"));

        // Deleting row 0 leaves 10 rows on screen and 10 stored replays.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        confirmLatestDialog("您要删除这条精彩内容吗？");
        waitForToast("删除成功");
        assertEquals(10, rows(list));
        assertEquals(10, replays().size());
    }

    @Test
    public void playVideoPlaysTheUrlAndClosesWithoutOne() throws Exception {
        String url = "http://vod.example/qinmi/f1.mp4";
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Without extras the activity shows a toast and finishes.
        activity = Robolectric.buildActivity(PlayVideoActivity.class).setup().get();
        assertEquals("视频地址为空", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shopShowsTheShopUrlOrTheEmptyView() throws Exception {
        String url = "http://shop.example/13800000016";
        MarketActivity activity = Robolectric.buildActivity(MarketActivity.class,
                new Intent().putExtra("shopUrl", url)).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty).getVisibility());

        // An empty shopUrl shows the empty view and hides the WebView.
        activity = Robolectric.buildActivity(MarketActivity.class, new Intent().putExtra("shopUrl", "")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
    }

    private JsonArray replays() throws Exception {
        // A pageSize of 20 lets all 11 replays come back in one page.
        return backend("queryPlayBack", "{\"uid\":\"" + ME + "\",\"pageSize\":20}")
                .getAsJsonObject("result").getAsJsonArray("recordList");
    }
}
