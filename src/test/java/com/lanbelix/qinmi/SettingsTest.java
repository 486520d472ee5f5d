/*
 * Tests the settings screen (cache size and clearing, screen links, the share sheet, logout) and
 * the charge, feedback, real-name and about screens. It also exercises the ID-card validators, the
 * OKhttpHelper calls against the backend, CancelCopyEdittext, and the bill, stream and toast
 * utilities. click idles the main looper after each tap, so work posted by a handler is done
 * before the assertions. stored reads the server's lists that no backend call returns, by
 * reflection.
 */
package com.lanbelix.qinmi;

import static com.lanbelix.qinmi.utils.IdCardCheckUtil.validateIdCard15;
import static com.lanbelix.qinmi.utils.IdCardCheckUtil.validateIdCard18;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanbelix.qinmi.activity.AboutUsActivity;
import com.lanbelix.qinmi.activity.AuthActiivty;
import com.lanbelix.qinmi.activity.ChargeActivity;
import com.lanbelix.qinmi.activity.FeedBackActivity;
import com.lanbelix.qinmi.activity.LoginActivity;
import com.lanbelix.qinmi.activity.SettingActivity;
import com.lanbelix.qinmi.model.MySelfInfo;
import com.lanbelix.qinmi.presenters.OKhttpHelper;
import com.lanbelix.qinmi.utils.BillUtils;
import com.lanbelix.qinmi.utils.SharePrefUtil;
import com.lanbelix.qinmi.utils.StreamUtil;
import com.lanbelix.qinmi.utils.ToastUtil;
import com.lanbelix.qinmi.views.CancelCopyEdittext;
import com.tencent.TIMManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTestBase {
    /**
     * The signed-in user; OTHER is the target of follow and report calls.
     */
    private static final String ME = "13800000020";
    private static final String OTHER = "13800000021";

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs posted main-thread work so that toasts and dialogs raised by the click can be
        // checked.
        idle();
    }

    private static void clickShows(Activity activity, int id, String toast) {
        click(activity, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills the feedback text box that the counter and the submit action read.
     */
    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.mine_setting_inputBack)).setText(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity activity) {
        // Consumes the next started intent, so each call checks a different start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** What the backend stored in one of its lists that no call reads back (feedbacks, complaints). */
    private List<JsonObject> stored(String field) {
        // The list is copied while holding the server's monitor, so the caller iterates a
        // snapshot.
        synchronized (server) {
            return new ArrayList<>(ReflectionHelpers.<List<JsonObject>>getField(server, field));
        }
    }

    private JsonArray lives() throws Exception {
        JsonObject answer = backend("liveList", "{\"type\":\"1\",\"uid\":\"" + ME + "\"}");
        // Any answer that isn't 200 becomes an empty array, so polling loops can compare sizes
        // without failing on an error answer.
        return answer.get("code").getAsInt() == 200
                ? answer.getAsJsonObject("result").getAsJsonArray("recordList") : new JsonArray();
    }

    @Test
    public void settingsClearCacheOpenScreensShareAndLogOut() throws Exception {
        signIn(ME);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes is displayed as 2.00KB.
            out.write(new byte[2048]);
        }
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.00KB", text(activity, R.id.tv_cachesize));
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1024 * 1024]);
        }
        // After a rewrite to 1 MiB, a freshly built settings screen reads 1.00MB.
        assertEquals("1.00MB", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.tv_cachesize));
        click(activity, R.id.rl_clear_cache);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定清除缓存？", ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
        // Confirming the dialog deletes the cached file and resets the label to 0.00KB on the same
        // screen.
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        assertFalse(cached.exists());
        assertEquals("0.00KB", text(activity, R.id.tv_cachesize));

        click(activity, R.id.rl_fankui);
        assertEquals(FeedBackActivity.class.getName(), started(activity));
        click(activity, R.id.rl_about_us);
        assertEquals(AboutUsActivity.class.getName(), started(activity));

        int[] ids = {R.id.share_wechat, R.id.share_wechat_moments, R.id.share_qq, R.id.share_sina};
        String[] toasts = {"微信分享成功", "朋友圈分享成功", "QQ分享成功", "微博分享成功"};
        for (int i = 0; i < ids.length; i++) {
            // The share dialog is reopened for each target. Each target has its own success toast.
            click(activity, R.id.rl_soft);
            ShadowDialog.getLatestDialog().findViewById(ids[i]).performClick();
            idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }

        click(activity, R.id.rl_logout);
        assertEquals(LoginActivity.class.getName(), started(activity));
        // Logout opens the login screen, finishes settings, and clears both the in-memory id and
        // the IM user.
        assertTrue(activity.isFinishing());
        assertNull(MySelfInfo.getInstance().getId());
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void chargeSwitchesTheMethodImagesAndToastsTheAmount() throws Exception {
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // Choosing Alipay switches it to zfb1 and WeChat to wx2. Choosing WeChat swaps them back
        // to wx1 and zfb2.
        clickShows(activity, R.id.iv_zfb, "支付宝支付");
        assertEquals(R.drawable.wx2, imageOf(activity, R.id.iv_wx));
        assertEquals(R.drawable.zfb1, imageOf(activity, R.id.iv_zfb));
        clickShows(activity, R.id.iv_wx, "微信支付");
        assertEquals(R.drawable.wx1, imageOf(activity, R.id.iv_wx));
        assertEquals(R.drawable.zfb2, imageOf(activity, R.id.iv_zfb));
        clickShows(activity, R.id.rl_6, "充值6元");
        clickShows(activity, R.id.rl_30, "充值30元");
        clickShows(activity, R.id.rl_99, "充值99元");
    }

    @Test
    public void feedbackIsSentAndConfirmed() throws Exception {
        signIn(ME);
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(activity, "很好用");
        // The counter counts characters, so three Chinese characters read 3/500.
        assertEquals("3/500", text(activity, R.id.mine_detail_signature_num));
        click(activity, R.id.register_text_confirm);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交成功", shadowOf(dialog).getTitle().toString());
        List<JsonObject> sent = stored("feedbacks");
        assertEquals(1, sent.size());
        assertEquals(ME, sent.get(0).get("userphone").getAsString());
        assertEquals("很好用", sent.get(0).get("content").getAsString());
        // The dialog's negative button closes the feedback screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackRefusesEmptyTextAndShowsTheError() throws Exception {
        signIn(ME);
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        clickShows(activity, R.id.register_text_confirm, "请您留下宝贵的建议");
        // Exactly 500 characters fills the counter and shows the maximum-length toast.
        type(activity, new String(new char[500]).replace('\0', 'a'));
        assertEquals("500/500", text(activity, R.id.mine_detail_signature_num));
        assertEquals("昵称最大长度为500", ShadowToast.getTextOfLatestToast());

        activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Spaces pass the local emptiness check but are rejected by the backend, and nothing is
        // stored.
        type(activity, "   ");
        click(activity, R.id.register_text_confirm);
        waitForToast("提交失败，请稍后再试");
        assertTrue(stored("feedbacks").isEmpty());
    }

    @Test
    public void realNameCheckValidatesAndSavesTheIdCard() throws Exception {
        signIn(ME);
        AuthActiivty activity = Robolectric.buildActivity(AuthActiivty.class).setup().get();
        EditText name = activity.findViewById(R.id.et_name);
        EditText id = activity.findViewById(R.id.et_idcard);
        // Checks run in order: name, then ID present, then ID valid.
        clickShows(activity, R.id.register_text_confirm, "姓名不能为空");
        name.setText("张三");
        clickShows(activity, R.id.register_text_confirm, "身份证不能为空");
        // This ID's last character fails the validator, so the screen stays open.
        id.setText("110105194912310021");
        clickShows(activity, R.id.register_text_confirm, "身份证号不合法");
        assertFalse(activity.isFinishing());

        id.setText("11010519491231002X");
        click(activity, R.id.register_text_confirm);
        // The screen finishes at once. The success toast arrives later, after the backend reply.
        assertTrue(activity.isFinishing());
        waitForToast("认证成功");
        // Registering the phone again returns its userinfo, which is used here to read back the
        // saved name and ID.
        JsonObject info = register(ME).getAsJsonObject("userinfo");
        assertEquals("张三", info.get("realName").getAsString());
        assertEquals("11010519491231002X", info.get("idCard").getAsString());
        assertEquals("张三", SharePrefUtil.getString(activity, "realName", null));
        assertEquals("11010519491231002X", SharePrefUtil.getString(activity, "idCard", null));

        // Switching to an unregistered phone makes the backend refuse the same valid ID.
        MySelfInfo.getInstance().setId("13900009999");
        activity = Robolectric.buildActivity(AuthActiivty.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("李四");
        ((EditText) activity.findViewById(R.id.et_idcard)).setText("11010519491231002X");
        click(activity, R.id.register_text_confirm);
        waitForToast("认证失败");
    }

    @Test
    public void idCardChecksFollowTheRealRules() {
        assertTrue(validateIdCard18("11010519491231002X"));
        assertTrue(validateIdCard18("11010519491231002x"));
        assertTrue(validateIdCard18("440304200002290014"));
        assertFalse(validateIdCard18("110105194912310021"));
        assertFalse(validateIdCard18("110105200102290010"));
        assertFalse(validateIdCard18("110105209912310010"));
        assertFalse(validateIdCard18("1101051949123100X2"));
        assertFalse(validateIdCard18("11010519491231002"));
        assertTrue(validateIdCard15("110105491231002"));
        assertFalse(validateIdCard15("110105490230002"));
        assertFalse(validateIdCard15("11010549123100X"));
        assertFalse(validateIdCard15("11010519491231002X"));
    }

    @Test
    public void aboutUsLoadsItsPageAndKnowsTheVersion() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("http://company.example/mobile/about_v2.0.0.html",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        // getAppVersionCode must match the build's own version code.
        assertEquals(BuildConfig.VERSION_CODE, AboutUsActivity.getAppVersionCode(activity));
    }

    @Test
    public void liveCallsReachTheBackend() throws Exception {
        signIn(ME);
        OKhttpHelper http = OKhttpHelper.getInstance();
        // Fills MySelfInfo's room number from the backend. The wait then compares it to a direct
        // query.
        http.getMyRoomId(RuntimeEnvironment.getApplication(), ME);
        int room = backend("userAvRoomId", "{\"uid\":\"" + ME + "\"}")
                .getAsJsonObject("result").get("avRoomId").getAsInt();
        waitUntil(() -> MySelfInfo.getInstance().getMyRoomNum() == room);

        http.notifyServerNewLiveInfo(new JSONObject().put("uid", ME).put("title", "直播").put("lock", 0));
        // The new live appears in the backend's list for ME.
        waitUntil(() -> lives().size() == 1);
        JsonObject live = lives().get(0).getAsJsonObject();
        assertEquals("直播", live.get("title").getAsString());
        // After the heartbeat, the live's watch count reads 5 and its admire count reads 7.
        http.sendHeartBeat(ME, 5, 7, 60);
        waitUntil(() -> lives().get(0).getAsJsonObject().get("admireCount").getAsInt() == 7);
        assertEquals(5, lives().get(0).getAsJsonObject().get("watchCount").getAsInt());
        http.savePlayBack("rec1", ME);
        waitUntil(() -> backend("queryPlayBack", "{\"uid\":\"" + ME + "\"}").getAsJsonObject("result")
                .getAsJsonArray("recordList").size() == 1);
        // Leaving the room removes the live from the list.
        http.exitRoom(ME);
        waitUntil(() -> lives().size() == 0);
    }

    @Test
    public void userCallsReachTheBackend() throws Exception {
        signIn(ME);
        register(OTHER);
        Context context = RuntimeEnvironment.getApplication();
        OKhttpHelper http = OKhttpHelper.getInstance();
        String lid = backend("liveStart", "{\"uid\":\"" + OTHER + "\"}").getAsJsonObject("result").get("lid").getAsString();
        // isPayAttention returns its status directly: 400 before ME follows OTHER, 100 after.
        assertEquals(400, http.isPayAttention(context, OTHER, ME, lid, "0", 0));
        http.payAttention(context, OTHER, ME);
        // Following and unfollowing show up as OTHER's attention count going to 1 and back to 0.
        waitUntil(() -> fansOfOther() == 1);
        assertEquals(100, http.isPayAttention(context, OTHER, ME, lid, "0", 0));
        http.cancelAttention(context, OTHER, ME);
        waitUntil(() -> fansOfOther() == 0);

        http.reportMessage(context, ME, OTHER, "广告");
        // A report is stored as a complaint against OTHER, with the given text as its remark.
        waitUntil(() -> stored("complaints").size() == 1);
        JsonObject complaint = stored("complaints").get(0);
        assertEquals(OTHER, complaint.get("defendant").getAsString());
        assertEquals("广告", complaint.get("remark").getAsString());

        // post returns the raw response body, parsed here to check the user it names.
        String answer = http.post("http://203.0.113.10:8080/qinmi/queryUser", "{\"userphone\":\"" + OTHER + "\"}");
        assertEquals(OTHER, new JSONObject(answer).getJSONObject("result").getString("userphone"));
    }

    private int fansOfOther() throws Exception {
        // OTHER's getattentions field, the count that follow and unfollow change.
        return backend("queryUser", "{\"userphone\":\"" + OTHER + "\"}").getAsJsonObject("result")
                .get("getattentions").getAsInt();
    }

    @Test
    public void cancelCopyEdittextDropsLongInsertsAndPastes() {
        Context context = RuntimeEnvironment.getApplication();
        CancelCopyEdittext edit = new CancelCopyEdittext(context);
        // An 11-character insert into empty text is dropped. A 10-character insert is kept.
        edit.getText().insert(0, "12345678901");
        assertEquals("", edit.getText().toString());
        edit.getText().insert(0, "1234567890");
        // Inserting more text into the 10-character content leaves it unchanged.
        edit.getText().insert(5, "abcdefghijk");
        assertEquals("1234567890", edit.getText().toString());
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText("abc");
        edit.setSelection(10);
        // A paste at the end also leaves the text unchanged.
        edit.onTextContextMenuItem(android.R.id.paste);
        assertEquals("1234567890", edit.getText().toString());
    }

    @Test
    public void billNumberStreamAndToastParts() throws Exception {
        String bill = BillUtils.genBillNum();
        assertTrue(bill, bill.matches("\\d{17}"));
        // The 17 digits parse as yyyyMMddHHmmssSSS, so a new bill number is a timestamp that must
        // fall within a minute of now.
        long made = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).parse(bill).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - made) < 60000);
        String big = new String(new char[1500]).replace('\0', 'q') + "end";
        // A 1503-character string survives the round trip through stream2String. A null stream
        // gives null.
        assertEquals(big, StreamUtil.stream2String(new ByteArrayInputStream(big.getBytes())));
        assertNull(StreamUtil.stream2String(null));
        ToastUtil.showNormalShortToast(RuntimeEnvironment.getApplication(), "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }
}
