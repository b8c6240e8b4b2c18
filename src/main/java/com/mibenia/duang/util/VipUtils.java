/*
 * Decides whether the logged-in Bmob user counts as a member, and shows the Material dialogs that
 * lead to the membership screen, the payment app or code entry. Membership comes from the cached
 * current user. A non-null, non-zero vip type counts as membership, and a non-empty end date is
 * turned into a day count where a negative value means expired. An empty end date is treated as no
 * expiry. checkIsVip and checkVipState report through VipStateCallBack, and checkVipState falls
 * back to a backup allowance stored on the user record. Backup redemption codes live in
 * PreferenceManager: showBackupTimesLimitDialog creates one and enterBackUpCodeDialog clears it
 * after a correct entry.
 */
package com.mibenia.duang.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.callback.OnBuyVipListener;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.ui.login.DuangLoginActivity;
import com.mibenia.duang.ui.login.DuangOpenVipActivity;

import java.util.Random;

public class VipUtils {

    /**
     * Reports membership without side effects on the user record. A logged-out user gets a toast
     * and the login screen, and the callback is not called. When vipStateCallBack is null, the
     * logged-in branches do nothing. The pm parameter is not read.
     */
    public static void checkIsVip(Context context, PreferenceManager pm, VipStateCallBack vipStateCallBack) {
        if (BmobUser.isLogin()) {
            if (BmobUser.isLogin()) {
                MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);
                if (user.getVipType() != null && user.getVipType() != 0) {
                    //长期会员或者vip未过期
                    if (!TextUtils.isEmpty(user.getVipEndDate())) {
                        // The end date string is parsed to a Date, converted to a millisecond
                        // interval and then to whole days; only the sign of the result decides
                        // expiry here.
                        int i = DateHelper.dayInterval(DateHelper.millisecondInterval(StringUtil.stringToDate(user.getVipEndDate())));
                        if (i < 0) {
                            //vip过期
                            if (vipStateCallBack != null) {
                                vipStateCallBack.excute(false);
                                return;
                            }
                        } else {
                            //vip未到期
                            if (vipStateCallBack != null) {
                                vipStateCallBack.excute(true);
                                return;
                            }
                        }
                    } else {
                        // A member type with no end date counts as a member with no expiry date.
                        if (vipStateCallBack != null) {
                            vipStateCallBack.excute(true);
                            return;
                        }
                    }
                } else {
                    // A vip type of null or 0 means not a member.
                    if (vipStateCallBack != null) {
                        vipStateCallBack.excute(false);
                        return;
                    }
                }
            }
        } else {
            // The login screen is started with the given context, so the context must be able to
            // start an activity.
            ToastUtils.showToast(context, "请先登录");
            DuangLoginActivity.start(context);
        }
    }

    /**
     * Builds a membership label for display. It returns a label only for type 6, which gives days
     * remaining or expired, and type 5, which gives the lifetime label, and in both cases only
     * when an end date is present. Every other case, and any exception thrown while parsing the
     * date, yields an empty string.
     */
    public static String getTempVipRemainDay() {
        String result = "";
        try {
            if (BmobUser.isLogin()) {
                MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);
                if (user.getVipType() != null && user.getVipType() != 0) {
                    //长期会员或者vip未过期
                    if (!TextUtils.isEmpty(user.getVipEndDate())) {
                        int i = DateHelper.dayInterval(DateHelper.millisecondInterval(StringUtil.stringToDate(user.getVipEndDate())));
                        // For example, an end date three days ahead gives i = 3, so the label
                        // reads remaining 3 days. A negative i gives the expired label instead.
                        if (user.getVipType() == 6) {
                            //临时会员
                            if (i < 0) {
                                //vip过期
                                return "会员：已到期";
                            } else {
                                //vip未到期
                                return "会员：剩余" + i + "天";
                            }
                        } else if (user.getVipType() == 5) {
                            return "终身会员";
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Single-method callback that receives the membership decision; true lets the caller go on
     * with the protected action.
     */
    public interface VipStateCallBack {
        void excute(boolean isVip);
    }

    /**
     * 判断是否为会员
     *
     * @param pm
     * @param vipStateCallBack
     */
    public static void checkVipState(Context context, PreferenceManager pm, VipStateCallBack vipStateCallBack) {
        // Gates a backup action. Members get true, and expired members see the renewal dialog with
        // no callback. A non-member with remaining backups has one backup consumed, and true is
        // reported only after the server update succeeds.
        if (BmobUser.isLogin()) {
            //已登录用户
            MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);
            if (user.getVipType() != null && user.getVipType() != 0) {
                //长期会员或者vip未过期
                if (!TextUtils.isEmpty(user.getVipEndDate())) {
                    int i = DateHelper.dayInterval(DateHelper.millisecondInterval(StringUtil.stringToDate(user.getVipEndDate())));
                    if (i < 0) {
                        //vip过期
                        showVipTimeOutDialog(context);
                        return;
                    } else {
                        //vip未到期
                        if (vipStateCallBack != null) {
                            vipStateCallBack.excute(true);
                            return;
                        }
                    }
                } else {
                    if (vipStateCallBack != null) {
                        vipStateCallBack.excute(true);
                        return;
                    }
                }
            } else {
                //非vip用户，查询剩余备份次数
                Integer backUpTimes = user.getBackUpTimes();
                // A null or zero allowance sends the user to the limit dialog, which may also
                // create a redemption code.
                if (backUpTimes != null && backUpTimes > 0) {
                    // The count is lowered on the cached user before the update call, so the
                    // decrement and the permission are tied to one round trip.
                    user.setBackUpTimes(backUpTimes - 1);
                    user.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            // The callback fires only on success. On failure the user sees the
                            // error message, and the callback is never called with false.
                            if (e == null) {
                                if (vipStateCallBack != null) {
                                    vipStateCallBack.excute(true);
                                }
                            } else {
                                ToastUtils.showToast(context, "出错：" + e.getMessage());
                            }
                        }
                    });
                } else {
                    //备份次数用完
                    showBackupTimesLimitDialog(pm, context);
                }
            }
        } else {
            ToastUtils.showToast(context, "请先登录");
            DuangLoginActivity.start(context);
        }
    }

    /**
     * Vip使用限制对话框
     *
     * @param context
     */
    public static void showVipLimitDialog(PreferenceManager pm, Context context) {
        // Generic members-only notice; the positive button closes the dialog and opens the
        // membership purchase screen.
        new MaterialDialog.Builder(context)
                .title("会员专享")
                .content("该功能为会员专享功能，请先购买or续费会员~")
                .positiveText("了解一下")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        DuangOpenVipActivity.start(context);
                    }
                })
                .show();
    }

    /**
     * 记事本云备份提醒
     *
     * @param context
     */
    public static void showVipCloudBackUpLimitDialog(PreferenceManager pm, Context context) {
        // Same flow as showVipLimitDialog, with text about cloud backup needing paid storage.
        new MaterialDialog.Builder(context)
                .title("会员专享")
                .content("由于数据云备份需要租用数据存储服务器，需要支付较大费用；所以该功能是会员专享功能，请先购买or续费会员~")
                .positiveText("了解一下")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        DuangOpenVipActivity.start(context);
                    }
                })
                .show();
    }

    /**
     * 提醒开启自动本地备份
     *
     * @param context
     */
    public static void showVipLocalBackUpLimitDialog(PreferenceManager pm, Context context) {
        // Same flow again, with text saying that backing up on every exit needs membership while
        // daily local backup does not.
        new MaterialDialog.Builder(context)
                .title("会员专享")
                .content("本地数据备份默认情况下是每天一次，只有会员才可以设置成每次退出都备份（可以更可靠的确保数据不丢失），如有需要请先购买or续费会员~")
                .positiveText("了解一下")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        DuangOpenVipActivity.start(context);
                    }
                })
                .show();
    }

    /**
     * 会员到期提醒
     *
     * @param context
     */
    public static void showVipTimeOutDialog(Context context) {
        // Shown by checkVipState when the end date has passed. Close only dismisses, and the renew
        // button opens the purchase screen.
        new MaterialDialog.Builder(context)
                .title("会员到期")
                .content("您购买的会员已经到期，您可以进行会员续期。")
                .negativeText("关闭")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText("前往续期")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        DuangOpenVipActivity.start(context);
                    }
                })
                .show();
    }

    /**
     * 判断是否需要提示op页面
     *
     * @return
     */
    public static boolean needShowOpenVip() {
        // Returns true when the user is logged out, has no vip type or has an expired end date. A
        // member with no end date gets false, and any exception during the check also gives false.
        try {
            boolean needShow = false;
            if (BmobUser.isLogin()) {
                MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);
                if (user.getVipType() == null || user.getVipType() == 0) {
                    needShow = true;
                } else {
                    //长期会员或者vip未过期
                    if (!TextUtils.isEmpty(user.getVipEndDate())) {
                        int i = DateHelper.dayInterval(DateHelper.millisecondInterval(StringUtil.stringToDate(user.getVipEndDate())));

                        // An end date that is still ahead, or today with i = 0, leaves needShow
                        // false.
                        if (i < 0) {
                            //vip过期
                            needShow = true;
                        }
                    }
                }
            } else {
                needShow = true;
            }
            return needShow;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 表明一个备份功能 vip限制提示
     *
     * @param context
     */
    public static void showBugVipDialog(Context context) {
        // Purchase prompt for the backup trial limit; only the positive button has a handler,
        // which opens the purchase screen.
        new MaterialDialog.Builder(context)
                .title("备份限制")
                .content("非Vip会员备份功能目前仅供试用10次，如需继续使用请前往购买Vip会员。")
                .negativeText("取消")
                .positiveText("前往购买")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        DuangOpenVipActivity.start(context);
                    }
                })
                .show();
    }

    /**
     * 备份次数限制
     *
     * @param context
     */
    public static void showBackupTimesLimitDialog(PreferenceManager pm, Context context) {
        //动态生成兑换码
        if (pm.getBackUpCode() == 0 || pm.getBackUpCode() < 100000) {
            // Creates a six-digit code only when none below the 100000 floor is stored, so the
            // same code stays in place until it is reset to 0. The range is 0..999998 mod 900000
            // plus 100000, giving 100000..999999. For example, a draw of 950000 gives 950000 %
            // 900000 = 50000, so the code is 150000.
            pm.setBackUpCode(new Random().nextInt(999999) % (999999 - 100000 + 1) + 100000);
        }

        // The content goes through Html.fromHtml, although this text has no tags. Buying opens the
        // purchase screen, and cancel only dismisses.
        new MaterialDialog.Builder(context)
                .title("备份限制")
                .content(Html.fromHtml("由于数据备份需要租用数据存储服务器，需要支付较大费用；目前仅供试用2次；如果确实有需要，可以购买记事本会员，会员无备份次数限制。"))
                .negativeText("取消")
                .positiveText("购买会员")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        DuangOpenVipActivity.start(context);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 输入备份拓展次数兑换码
     *
     * @param context
     */
    private static void enterBackUpCodeDialog(PreferenceManager pm, Context context) {
        // The current user is captured when the dialog opens, and the update below writes to that
        // same object.
        MemoUserBean memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
        new MaterialDialog.Builder(context)
                .title("输入兑换码")
                .inputRange(6, 8)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("请输入兑换码", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Empty input keeps the dialog open with a prompt; a wrong code keeps it
                        // open too.
                        if (!TextUtils.isEmpty(input)) {
                            // The typed number is compared against a value derived from the stored
                            // code, as validateCode shows.
                            if (validateCode(pm.getBackUpCode(), input.toString().trim())) {
                                // Resetting to 0 makes the next limit dialog generate a fresh
                                // code, so each code can be redeemed once.
                                pm.setBackUpCode(0);
                                // Sets the allowance to 100 rather than adding to it, so any
                                // remaining count is replaced.
                                memoUserBean.setBackUpTimes(100);
                                memoUserBean.update(new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if (e == null) {
                                            Toast.makeText(context, "恭喜你，兑换成功！", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, "出错：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                // The dialog closes right away; the result of the server update
                                // arrives later as a toast.
                                dialog.dismiss();
                            } else {
                                ToastUtils.showToast(context, "兑换码错误！");
                            }
                        } else {
                            ToastUtils.showToast(context, "请输入兑换码");
                        }
                    }
                })
                .negativeText("取消").show();
    }

    /**
     * 验证兑换码
     *
     * @param backsUpCode
     * @param code
     * @return
     */
    private static boolean validateCode(int backsUpCode, String code) {
        // The expected answer is the stored code times 1.345 plus 123, truncated to an int. For a
        // stored code of 100000 this gives 134500 + 123 = 134623. Input that is not a number makes
        // parseInt throw NumberFormatException.
        return (Integer.parseInt(code) == (int) (1.345 * backsUpCode + 123.0));
    }

    /**
     * 购买Vip会员提示
     *
     * @param context
     */
    public static void showBuyVipCodeDialog(Context context, OnBuyVipListener listener, String price) {
        // The price string is inserted straight into the HTML content. The neutral button opens
        // activation code entry, and the positive button copies the payee account to the clipboard
        // and launches the payment app.
        new MaterialDialog.Builder(context)
                .title("购买会员")
                .content(Html.fromHtml("您可以通过点击<b>[购买激活码]</b>按钮跳转到支付宝进行转账支付<b><font color='#ED6E6E'>" + price + "</font></b>元" +
                        "<br><br><b>跳转支付宝后，会自动复制记事本的支付宝账号 payee@shop.example 到您的剪切板，您需自行完成转账。</b>" +
                        "<br><br>转账后记事本将很快通过支付宝发送激活码给您。<br><br><b>您也可以联系我，我的微信号是 <font color='#ED6E6E'>memo_helper</font></b><br><br>记事本因您的支持而能不断更新、完善，非常感谢您的支持！"))
                .neutralText("已有激活码")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The activation dialog is built from the same context before this one is
                        // dismissed.
                        enterActicationCode(context, listener);
                        dialog.dismiss();
                    }
                })
                .positiveText("购买激活码")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        //检测是否安装支付宝，如果没有空指针咯
                        boolean installed = hasInstalledAlipayClient(context);
                        // Copying and launching happen only when the payment app package is found;
                        // otherwise a toast says it is missing.
                        if (installed) {
                            try {
                                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData mClipData = ClipData.newPlainText("text", "payee@shop.example");
                                cm.setPrimaryClip(mClipData);
                                // gotoAlipay catches its own exceptions, so the success toast
                                // below still shows even if the launch fails.
                                gotoAlipay(context);
                                Toast.makeText(context, "支付宝账号复制成功，请进行转账操作~", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, "您还未安装支付宝~", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * 输入vip激活码
     *
     * @param context
     */
    public static void enterActicationCode(Context context, OnBuyVipListener listener) {
        // The input range is fixed to exactly 32 characters. Non-empty input is handed untrimmed
        // to listener.onCodeEnter, which does the activation, so listener must not be null.
        new MaterialDialog.Builder(context)
                .title("激活会员")
                .inputRange(32, 32)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("请输入会员激活码", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            dialog.dismiss();
                            listener.onCodeEnter(input.toString());
                        } else {
                            ToastUtils.showShortCenter(context, "请输入激活码");
                        }
                    }
                })
                .negativeText("取消").show();
    }


    /**
     * Package name used both to test whether the payment app is installed and to get its launch
     * intent.
     */
    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    /**
     * 判断支付宝客户端是否已安装，建议调用转账前判断
     *
     * @param context
     * @return 支付宝客户端是否已安装
     */
    public static boolean hasInstalledAlipayClient(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 ask only for basic package info; a missing package throws
            // NameNotFoundException, which becomes false.
            info = pm.getPackageInfo(ALIPAY_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return info != null;
    }

    /**
     * 跳转至支付宝客户端
     *
     * @param context
     */
    private static void gotoAlipay(Context context) {
        try {
            // Any exception from getting the launch intent or starting the activity is printed and
            // ignored, so callers get no signal of failure.
            Intent i = context.getPackageManager()
                    .getLaunchIntentForPackage(ALIPAY_PACKAGE_NAME);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
