/*
 * Drives the account screens as a user would, through the Bmob SDK: it fills fields, presses
 * buttons and confirms dialogs, then waits for the asynchronous outcome. Before each test the
 * bmob.store property is set to a new temporary folder and the SDK is initialised again. register
 * and login fill the same fields the screens show, and user() reads who is logged in. The tests
 * cover login with right and wrong passwords, a password change, saving the profile and removing
 * the account, the ll_qq_login button, a payment that ends unpaid, and how VIP status follows type
 * and end date.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.ui.login.ChangePasswordActivity;
import com.mibenia.duang.ui.login.DuangLoginActivity;
import com.mibenia.duang.ui.login.DuangOpenVipActivity;
import com.mibenia.duang.ui.login.DuangRegistorActivity;
import com.mibenia.duang.ui.login.UserInfoDetailActivity;
import com.mibenia.duang.util.VipUtils;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import cn.bmob.v3.BmobUser;

public class AccountTest extends AppTest {

    @Before
    public void cloud() throws Exception {
        // Set before initSDK so that the SDK starts with this test's own new folder.
        System.setProperty("bmob.store", Files.createTempDirectory("bmob").toString());
        BaseApplication.getInstance().initSDK(RuntimeEnvironment.getApplication());
    }

    private static MemoUserBean user() {
        // Null when nobody is logged in; the tests use that to detect logout and failed logins.
        return BmobUser.getCurrentUser(MemoUserBean.class);
    }

    private static void register(String name, String password) throws Exception {
        // setup() takes the screen through create, start and resume so that its views exist and
        // can be filled.
        DuangRegistorActivity screen = Robolectric.buildActivity(DuangRegistorActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_repassword)).setText(password);
        ((CheckBox) screen.findViewById(R.id.cb_privacy)).setChecked(true);
        // Registration completes in the background; the wait ends once a current user exists,
        // meaning the new account is also logged in.
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(() -> user() != null);
    }

    private static void login(String name, String password) {
        DuangLoginActivity screen = Robolectric.buildActivity(DuangLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.cb_privacy)).setChecked(true);
        // Does not wait: the caller waits for either the failure toast or a current user,
        // depending on what it expects.
        screen.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Presses the given button on the most recently shown dialog, which must be a MaterialDialog.
     */
    private static void confirm(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    @Test
    public void registeredUserLogsInOnlyWithTheRightPassword() throws Exception {
        register("xiaoming", "secret1");
        assertEquals("xiaoming", user().getUsername());
        // A new account starts with 2 backup times.
        assertEquals(Integer.valueOf(2), user().getBackUpTimes());

        // Logging out from the VIP screen clears the current user at once, with no wait.
        Robolectric.buildActivity(VipActivity.class).setup().get().findViewById(R.id.btn_logout).performClick();
        assertNull(user());

        login("xiaoming", "wrong12");
        // A failed login shows only as a toast beginning with 登录失败 (login failed); String.valueOf
        // turns a missing toast into "null" so the check does not throw.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"));
        assertNull(user());
        login("xiaoming", "secret1");
        waitFor(() -> user() != null);
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        register("xiaohong", "secret1");
        // On this screen et_name takes the old password and et_password the new one.
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.et_name)).setText("secret1");
        ((EditText) change.findViewById(R.id.et_password)).setText("secret2");
        change.findViewById(R.id.btn_registor).performClick();
        waitFor(change::isFinishing);
        // A successful change ends with the user logged out, so the following logins are checked
        // afresh.
        assertNull(user());

        login("xiaohong", "secret1");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"));
        login("xiaohong", "secret2");
        waitFor(() -> user() != null);
    }

    @Test
    public void profileIsSavedAvatarIsForVipAndAccountIsDeleted() throws Exception {
        register("xiaogang", "secret1");
        UserInfoDetailActivity info = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
        ((EditText) info.findViewById(R.id.et_nickname)).setText("小刚");
        ((EditText) info.findViewById(R.id.et_email)).setText("gang@mail.example");
        // For a user without VIP, tapping the avatar opens the 会员专享 (members only) dialog instead
        // of picking an image.
        info.findViewById(R.id.ll_head).performClick();
        assertEquals("会员专享", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // Saving goes through the options menu item, which the test invokes directly.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(info::isFinishing);
        assertEquals("小刚", user().getNickname());

        DuangLoginActivity forgot = Robolectric.buildActivity(DuangLoginActivity.class).setup().get();
        // The forgotten-password dialog receives the address saved above; the wait ends once the
        // latest toast does not begin with 出错 (error).
        forgot.findViewById(R.id.tv_forget_password).performClick();
        MaterialDialog mail = (MaterialDialog) ShadowDialog.getLatestDialog();
        mail.getInputEditText().setText("gang@mail.example");
        mail.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("出错"));

        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // Removing the account asks for confirmation twice, so both dialogs are confirmed before
        // waiting for the logout; afterwards the old credentials fail.
        vip.findViewById(R.id.btn_logoff).performClick();
        confirm(DialogAction.POSITIVE);
        confirm(DialogAction.POSITIVE);
        waitFor(() -> user() == null);
        login("xiaogang", "secret1");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"));
    }

    @Test
    public void qqLoginEndsLoggedIn() throws Exception {
        DuangLoginActivity screen = Robolectric.buildActivity(DuangLoginActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.cb_privacy)).setChecked(true);
        screen.findViewById(R.id.ll_qq_login).performClick();
        waitFor(() -> user() != null);
        // An account created this way gets a nickname beginning with QQ用户.
        assertTrue(user().getNickname().startsWith("QQ用户"));
    }

    @Test
    public void paymentEndsUnpaidAndUnknownCodeIsRefused() throws Exception {
        server.PayServer.start();
        register("xiaoli", "secret1");
        DuangOpenVipActivity buy = Robolectric.buildActivity(DuangOpenVipActivity.class).setup().get();
        RecyclerView goods = buy.findViewById(R.id.payCl);
        // The goods load asynchronously; all five must be present before the first row can be laid
        // out and tapped.
        waitFor(() -> goods.getAdapter().getItemCount() == 5);
        // Without a layout pass the RecyclerView has no child rows, and getChildAt(0) would return
        // null.
        layout(buy.getWindow().getDecorView());
        goods.getChildAt(0).performClick();
        // Commits the pending fragment transaction now so that findFragmentByTag("pay") finds the
        // dialog.
        buy.getFragmentManager().executePendingTransactions();
        ((android.app.DialogFragment) buy.getFragmentManager().findFragmentByTag("pay")).getDialog().findViewById(R.id.ali).performClick();
        Intent[] pay = new Intent[1];
        // Polls until the screen has started an activity for result, keeping the intent in a
        // one-slot array because the lambda cannot assign a local.
        waitFor(() -> (pay[0] = nextStarted(buy)) != null);
        assertEquals(PaymentActivity.class.getName(), pay[0].getComponent().getClassName());
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, pay[0]).setup().get();
        // The payment screen is built from that intent, and its result is handed back to the shop
        // screen the way Android would deliver it.
        shadowOf(buy).receiveResult(pay[0], shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        // After that result the user still has no VIP type and is still offered VIP.
        assertNull(user().getVipType());
        assertTrue(VipUtils.needShowOpenVip());

        buy.findViewById(R.id.tv_open_buy_code).performClick();
        MaterialDialog code = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The service does not know this code: the test only waits for a non-empty toast, and the
        // VIP type must stay unset.
        code.getInputEditText().setText("0123456789abcdef0123456789abcdef");
        code.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().isEmpty());
        assertNull(user().getVipType());
    }

    private static Intent nextStarted(Activity activity) {
        // Returns null while nothing has been started, which keeps waitFor polling.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** What VipUtils decides for the logged-in user with this VIP state. */
    private static Boolean vip(Integer type, Integer endInDays) throws Exception {
        // Writes the type and an end date endInDays days from now to the logged-in user, waits for
        // the update callback, then asks VipUtils.
        MemoUserBean user = user();
        user.setVipType(type);
        java.util.Calendar end = java.util.Calendar.getInstance();
        if (endInDays != null) {
            end.add(java.util.Calendar.DATE, endInDays);
        }
        // A null endInDays stores an empty text rather than null.
        user.setVipEndDate(endInDays == null ? "" : com.mibenia.duang.util.StringUtil.converToString(end.getTime()));
        boolean[] done = new boolean[1];
        user.update(new cn.bmob.v3.listener.UpdateListener() {
            @Override
            public void done(cn.bmob.v3.exception.BmobException e) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        Boolean[] decision = new Boolean[1];
        // The decision is read right after the call returns, so this helper depends on checkIsVip
        // calling back before it returns.
        VipUtils.checkIsVip(RuntimeEnvironment.getApplication(), null, isVip -> decision[0] = isVip);
        return decision[0];
    }

    @Test
    public void vipIsDecidedByTypeAndEndDate() throws Exception {
        register("xiaowang", "secret1");
        assertFalse(vip(null, null));
        // Type 0 is not VIP even with 30 days left, while type 5 counts as VIP with no end date at
        // all.
        assertFalse(vip(0, 30));
        assertTrue(vip(5, null));
        // For type 6 the date decides: ending today still counts, with 0 days left, while ending
        // yesterday means expired.
        assertTrue(vip(6, 0));
        assertEquals("会员：剩余0天", VipUtils.getTempVipRemainDay());
        assertFalse(vip(6, -1));
        assertEquals("会员：已到期", VipUtils.getTempVipRemainDay());
    }
}
