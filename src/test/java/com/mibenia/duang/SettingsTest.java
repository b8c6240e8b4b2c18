/*
 * Robolectric tests that drive the settings screen and the screens it leads to: theme choice,
 * enabling, using and disabling the PIN lock, the memo widget and its later updates, the privacy,
 * donation and contact entries, the code screen, the permission builder and EqWeakReference. The
 * helpers do the shared work. settings() and typePin() idle the main looper so posted work has run
 * before the tests look. click() taps a preference directly. find() and startedMain() search the
 * view tree and the queue of started activities. Activities and services that Robolectric only
 * records are built and run by hand from the recorded intents.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.core.EqWeakReference;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.manager.MemoDbManager;
import com.mibenia.duang.fragment.SettingFragment;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.permissions.PermissionsManager;
import com.mibenia.duang.permissions.SimplePermissionsResultCallBack;
import com.mibenia.duang.widget.MemoWidgetConfigureActivity;
import com.mibenia.duang.widget.MemoWidgetProvider;
import com.mibenia.duang.widget.MemoWidgetUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /**
     * The fragment transaction is posted to the main looper, so it is idled first; otherwise
     * findFragmentById could still return null. The framework manager is used because the fragment
     * sits in R.id.container of the activity's framework FragmentManager.
     */
    private SettingFragment settings(DuangSettingActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingFragment) screen.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Calls the preference-tree handler as a real tap would, passing the preference found by its
     * key; an unknown key passes null as the preference.
     */
    private static void click(PreferenceFragment fragment, String key) {
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(key));
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, which may be the root
     * itself; for example, a dialog's decor view yields the first GridView nested anywhere below
     * it, and a tree without one yields null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean startedMain(Activity activity) {
        // Each call consumes recorded intents, so a later call only sees activities started after
        // this one; it stops at the first MainActivity intent and leaves any later intents queued.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Types a PIN on LolliPin's keyboard: each key is pressed, clicked and released. */
    private static void typePin(Activity pin, String code) {
        for (char digit : code.toCharArray()) {
            // Key ids are looked up by name at run time, so digit '4' resolves "pin_code_button_4"
            // in the app's package; a name with no id gives 0 and a null view.
            int id = pin.getResources().getIdentifier("pin_code_button_" + digit, "id", pin.getPackageName());
            View key = pin.findViewById(id);
            key.setPressed(true);
            key.performClick();
            key.setPressed(false);
            // Idling after each digit lets the keyboard's posted handling run, including the check
            // after the last digit, before the next key is pressed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Picking the second colour stores theme 1 and finishes the settings screen; a newly built
     * MainActivity must then report 0xFF4CAF50 as its primary colour.
     */
    @Test
    public void chosenThemeColoursTheScreens() {
        DuangSettingActivity screen = Robolectric.buildActivity(DuangSettingActivity.class).setup().get();
        click(settings(screen), "change_theme");
        GridView colours = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        // Position 1 and id 1 select the second grid item; no item view is passed.
        colours.performItemClick(null, 1, 1);
        assertEquals(1, new PreferenceManager(screen).getTheme());
        assertTrue(screen.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xFF4CAF50, main.getColorPrimary());
    }

    @Test
    public void pinLockOpensOnlyWithTheRightPin() throws Exception {
        DuangSettingActivity screen = Robolectric.buildActivity(DuangSettingActivity.class).setup().get();
        SettingFragment fragment = settings(screen);
        click(fragment, "pin_code");
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity pin = Robolectric.buildActivity(DuangCustomPinActivity.class, enable).setup().get();
        // The PIN is typed twice because enabling the lock asks for the code and then for its
        // confirmation; only after both does the activity set RESULT_OK.
        typePin(pin, "1234");
        typePin(pin, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // The result is handed to the fragment by hand, because the PIN activity built here is not
        // the one the settings screen started and nothing routes its result back.
        fragment.onActivityResult(11, Activity.RESULT_OK, null);
        PreferenceManager pm = new PreferenceManager(screen);
        assertTrue(pm.getPinOpen());
        // These flags are set so that SplashActivity starts the unlock screen, as asserted next,
        // rather than any first-run flow.
        pm.setIsShowPrivacy(true);
        pm.setFirstUse(false);
        pm.setFirstHasTodo(false);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent unlock = shadowOf(splash).getNextStartedActivity();
        assertEquals(DuangCustomPinActivity.class.getName(), unlock.getComponent().getClassName());
        Activity lock = Robolectric.buildActivity(DuangCustomPinActivity.class, unlock).setup().get();
        // A wrong PIN must neither start MainActivity nor finish the lock screen, so the right PIN
        // can still be typed on the same screen afterwards.
        typePin(lock, "9999");
        assertFalse(startedMain(lock));
        assertFalse(lock.isFinishing());
        typePin(lock, "1234");
        assertTrue(startedMain(lock));

        // A fresh settings screen reads the saved lock state, so the same "pin_code" tap now
        // starts the disabling flow, which needs the code only once.
        DuangSettingActivity again = Robolectric.buildActivity(DuangSettingActivity.class).setup().get();
        SettingFragment turnOff = settings(again);
        click(turnOff, "pin_code");
        Activity disable = Robolectric.buildActivity(DuangCustomPinActivity.class, shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
        typePin(disable, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(disable).getResultCode());
        turnOff.onActivityResult(12, Activity.RESULT_OK, null);
        assertFalse(pm.getPinOpen());
    }

    /**
     * Reads the text of the content view in the RemoteViews the shadow manager last applied to
     * this widget.
     */
    private static String widgetText(int widgetId) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.content)).getText().toString();
    }

    /**
     * Takes the next recorded service intent, checks it is the widget update action and runs
     * MemoWidgetUpdateService's start command by hand, since Robolectric only records started
     * services.
     */
    private static void runUpdateService(Activity activity) {
        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals("com.mibenia.memo.ACTION_UPDATE", update.getAction());
        Robolectric.buildService(MemoWidgetUpdateService.class, update).create().startCommand(0, 1);
    }

    /**
     * A memo chosen in the widget configuration screen must appear in the widget, follow later
     * edits to the memo and switch the widget layout when a different memo style is picked.
     */
    @Test
    public void widgetShowsTheChosenMemoAndFollowsItsEditsAndStyle() throws Exception {
        Memo memo = new Memo();
        // Memo content is stored as HTML, so the plain text is converted the same way the editor
        // stores it.
        memo.setMContent(android.text.Html.toHtml(new android.text.SpannableString("买牛奶")));
        MemoDbManager.getInstance().insertMemo(memo);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widgetId = widgets.createWidget(MemoWidgetProvider.class, R.layout.memo_widget_item);

        MemoWidgetConfigureActivity configure = Robolectric.buildActivity(MemoWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        RecyclerView memos = configure.findViewById(R.id.rv_memos);
        // The configuration list loads its memos asynchronously, so the test waits until the
        // single inserted memo is there.
        waitFor(() -> memos.getAdapter().getItemCount() == 1);
        // The RecyclerView creates its row views only when laid out; without this, getChildAt(0)
        // would return null.
        layout(configure.getWindow().getDecorView());
        memos.getChildAt(0).findViewById(R.id.hover).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals("买牛奶", widgetText(widgetId));

        DuangMemoActivity editor = Robolectric.buildActivity(DuangMemoActivity.class, new Intent().putExtra(DuangMemoActivity.MEMO, memo.id)).setup().get();
        ((EditText) editor.findViewById(R.id.content)).setText("买酸奶");
        // Pressing back is what saves the edit and finishes the editor; the save then starts the
        // update service that runUpdateService runs.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(editor::isFinishing);
        runUpdateService(editor);
        assertEquals("买酸奶", widgetText(widgetId));

        DuangSetMemoViewTypeActivity style = Robolectric.buildActivity(DuangSetMemoViewTypeActivity.class).setup().get();
        // Discards the service intent recorded while the style screen was set up, so
        // runUpdateService sees the one caused by the click.
        shadowOf(style).getNextStartedService();
        style.findViewById(R.id.view_type2).performClick();
        runUpdateService(style);
        // The widget must now be inflated from the clear layout instead of the layout it was
        // created with.
        assertEquals(R.layout.memo_widget_item_clear, widgets.getViewFor(widgetId).getSourceLayoutResId());
    }

    @Test
    public void pagesDonationAndContact() {
        DuangSettingActivity screen = Robolectric.buildActivity(DuangSettingActivity.class).setup().get();
        SettingFragment fragment = settings(screen);
        click(fragment, "privacy");
        Intent page = shadowOf(screen).getNextStartedActivity();
        DuangWebViewActivity web = Robolectric.buildActivity(DuangWebViewActivity.class, page).setup().get();
        assertEquals("file:///android_asset/jishiben_privacy.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        click(fragment, "action_donate");
        Activity donate = Robolectric.buildActivity(DuangDonateActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        donate.findViewById(R.id.iv_zfb).performClick();
        ClipboardManager clipboard = (ClipboardManager) donate.getSystemService(Context.CLIPBOARD_SERVICE);
        // The donation screen copies an account string to the clipboard when its image is clicked;
        // the first clip item must hold that exact text.
        assertEquals("donor@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(fragment, "question_contact");
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void themeDialogChecksOnlyTheChosenColour() {
        DuangSettingActivity screen = Robolectric.buildActivity(DuangSettingActivity.class).setup().get();
        click(settings(screen), "change_theme");
        GridView colours = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        View row = colours.getAdapter().getView(0, null, colours);
        row = colours.getAdapter().getView(1, row, colours);
        assertNull(((ImageView) row.findViewById(R.id.img_2)).getDrawable());
    }

    @Test
    public void codeScreenTurnsOnlyNumbersIntoCodes() {
        Activity code = Robolectric.buildActivity(DuangOpenCodeGetActivity.class).setup().get();
        ((EditText) code.findViewById(R.id.et_edit)).setText("abc");
        code.findViewById(R.id.btn_get).performClick();
        assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
        ((EditText) code.findViewById(R.id.et_edit)).setText("23");
        code.findViewById(R.id.btn_get).performClick();
        assertEquals("1232", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Records whether the permission manager reported overall success; the other callbacks keep
     * the base class behaviour.
     */
    private static class Outcome extends SimplePermissionsResultCallBack {
        boolean granted;

        @Override
        public void onGrantedSuccess() {
            granted = true;
        }
    }

    @Test
    public void permissionRequestsWithoutListsOrWithAnOptionalRefusalSucceed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Outcome plain = new Outcome();
        new PermissionsManager.Builder().requestPermissions(Manifest.permission.RECORD_AUDIO)
                .setPermissionsResultCallBack(plain).buildAndRequest(activity);
        assertTrue(plain.granted);

        Outcome optional = new Outcome();
        new PermissionsManager.Builder().requestPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                .setNecessityPermissions(Manifest.permission.RECORD_AUDIO)
                .setPermissionsResultCallBack(optional).buildAndRequest(activity);
        Fragment request = activity.getSupportFragmentManager().findFragmentByTag("RxPermissions");
        request.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(optional.granted);
    }

    @Test
    public void clearedEqWeakReferenceKeepsItsHashAndEqualsOnlyItself() {
        Object referent = new Object();
        EqWeakReference<Object> reference = new EqWeakReference<>(referent);
        int hash = reference.hashCode();
        reference.clear();
        assertEquals(hash, reference.hashCode());
        assertTrue(reference.equals(reference));
        assertFalse(reference.equals(new EqWeakReference<>(referent)));
    }
}
