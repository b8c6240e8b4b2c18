/*
 * Shows purchasable VIP plans in a four-column grid and grants membership either by paying through
 * Ping++ or by redeeming an activation code stored in Bmob. On create, updateVipView reads the
 * current Bmob user and, unless that user's vipType is 5, loads the plan list from the goods
 * endpoint into itemInfoList, which the adapter displays. Tapping a plan asks a logged-in user to
 * pick Alipay or WeChat, posts the plan as JSON to create a charge and hands that charge to
 * Pingpp; onActivityResult then maps the paid memberType to a code type and calls
 * activationSuccess. Code redemption claims an unowned ActivationBean and then also calls
 * activationSuccess, which writes vipType and end date to the user and posts EventLogin so onEvent
 * reloads the screen.
 */
package com.mibenia.duang.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alibaba.fastjson.JSON;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.DuangWebViewActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.ActivationBean;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.bean.pay.Charge;
import com.mibenia.duang.bean.pay.DailyCallBack;
import com.mibenia.duang.bean.pay.DailyResponse;
import com.mibenia.duang.bean.pay.GoodsInfo;
import com.mibenia.duang.bean.pay.ItemInfo;
import com.mibenia.duang.callback.OnBuyVipListener;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.provider.VipProvider;
import com.mibenia.duang.ui.dialog.PayTypeDialog;
import com.mibenia.duang.util.AppHelper;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.UrlConfig;
import com.mibenia.duang.util.VipUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DuangOpenVipActivity extends BaseActivity implements View.OnClickListener {
    private ActionBar actionBar;
    /**
     * Backing list shared with mAdapter through setItems; getItemInfo refills this same object so
     * the adapter keeps seeing it.
     */
    private List<ItemInfo> itemInfoList = new ArrayList<>();
    private MultiTypeAdapter mAdapter;
    private RecyclerView payCl;
    /**
     * Cached current user, refreshed by updateVipView; null means logged out, and both getCalendar
     * and onActivityResult dereference it.
     */
    private MemoUserBean memoUserBean;
    private TextView tvErrorTip;
    private int openType = 0;
    /**
     * Plan last sent for payment; onActivityResult reads its memberType to decide how long the
     * paid membership lasts.
     */
    private ItemInfo itemInfo;

    public static void start(Context context) {
        Intent starter = new Intent(context, DuangOpenVipActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_pretty_open_vip);

        //得到ActionBar的引用&设置标题
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("开通VIP");

        }
        payCl = findViewById(R.id.payCl);
        tvErrorTip = findViewById(R.id.tv_error_tip);
        findViewById(R.id.tv_open_buy_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipUtils.enterActicationCode(mActivity, new OnBuyVipListener() {
                    @Override
                    public void onCodeEnter(String code) {
                        startActivation(code);
                    }
                });
            }
        });
        findViewById(R.id.tv_user_buy_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DuangWebViewActivity.start(mActivity, "会员服务协议", "file:///android_asset/xrcvip.html" );
            }
        });

        payCl.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new MultiTypeAdapter();
        VipProvider vipProvider = new VipProvider();
        vipProvider.setOperationCallback(new VipProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, ItemInfo itemInfo) {
                // Ignores a position outside itemInfoList; the ItemInfo argument is not used, the
                // entry is read from the list by position instead.
                if (position < 0 || position >= itemInfoList.size()) {
                    return;
                }
                // This rebinds the parameter, which shadows the activity field; the field itself
                // is only set later in getOrderInfo.
                itemInfo = itemInfoList.get(position);
                if (memoUserBean != null) {
                    choosePayType(itemInfo);
                    return;
                }
                DuangLoginActivity.start(mActivity);
                ToastUtils.showShortCenter(mActivity, "请先登录");
            }
        });
        mAdapter.register(ItemInfo.class, vipProvider);
        mAdapter.setItems(itemInfoList);
        payCl.setAdapter(mAdapter);
        updateVipView();
    }


    private void updateVipView() {
        // Pre-sets the error text so a later load failure shows it; the lifetime branch below
        // overwrites it.
        tvErrorTip.setText("加载失败，请稍后再试~");
        memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
        if (memoUserBean == null) {
            getItemInfo();
            return;
        }
        if (memoUserBean.getVipType() != null) {
            // vipType 5 is what activationSuccess writes for code type 2, so such users get a
            // message instead of the plan list.
            if (memoUserBean.getVipType() == 5) {
                //终身VIP
                tvErrorTip.setVisibility(View.VISIBLE);
                payCl.setVisibility(View.GONE);
                tvErrorTip.setText("你已经是终身会员啦~");
                return;
            }
            getItemInfo();
        } else {
            getItemInfo();
        }
    }

    private void getItemInfo() {
        // Asks the goods endpoint for this app's plans with a fixed JSON body.
        PostRequest request = OkGo.post(UrlConfig.IPay.queryGoods)
                .upJson("{\"app\":\"duang\"}");
        request.execute(new DailyCallBack<GoodsInfo>(GoodsInfo.class, "") {
            @Override
            public void loadSuccess(DailyResponse<GoodsInfo> dailyResponse) {
                if (dailyResponse.isSuccess()) {

                    // Clear and addAll rather than reassigning, because mAdapter holds a reference
                    // to this same list.
                    itemInfoList.clear();
                    itemInfoList.addAll(dailyResponse.getData().getItemInfoList());

                    payCl.setVisibility(View.VISIBLE);
                    tvErrorTip.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                // An unsuccessful response and a network error both replace the grid with the
                // error tip.
                tvErrorTip.setVisibility(View.VISIBLE);
                payCl.setVisibility(View.GONE);
            }

            @Override
            public void onError(Response<DailyResponse<GoodsInfo>> response) {
                super.onError(response);
                tvErrorTip.setVisibility(View.VISIBLE);
                payCl.setVisibility(View.GONE);
            }
        });
    }

    private String getDeviceInfo() {
        // Concatenates brand, model and Android ID with no separator; stored on a claimed code as
        // its device info.
        return AppHelper.getBrand() + AppHelper.getModel() + AppHelper.getAndroidId(mActivity);
    }

    /**
     * Redeems a typed code: finds the matching ActivationBean, binds it to the user if it has no
     * owner, then grants membership of the bean's codeType.
     */
    private void startActivation(String code) {
        // Local user read fresh from Bmob, shadowing the field; an empty objectId would make the
        // owner comparison below meaningless, so it is rejected here.
        MemoUserBean memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
        if (memoUserBean == null || TextUtils.isEmpty(memoUserBean.getObjectId())) {
            ToastUtils.showShortCenter(mActivity, "请退出账号后，重新登录！");
            return;
        }
        showDialog("会员激活中", false);
        BmobQuery<ActivationBean> query = new BmobQuery<>();
        query.addWhereEqualTo("activationCode", code);
        // If a code appears more than once, only the oldest match by createdAt is considered.
        query.order("createdAt");
        query.setLimit(1);
        query.findObjects(new FindListener<ActivationBean>() {
            @Override
            public void done(List<ActivationBean> list, BmobException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        ActivationBean bean = list.get(0);
                        // An unowned code is claimed by writing the user and device onto it;
                        // membership is granted only after that update succeeds, so the progress
                        // dialog stays open until activationSuccess closes it.
                        if (bean.getMemoUser() == null) {
                            bean.setMemoUser(memoUserBean);
                            bean.setDeviceInfo(getDeviceInfo());
                            bean.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        activationSuccess(memoUserBean, bean.getCodeType());
                                    } else {
                                        ToastUtils.showShortCenter(mActivity, "出错，请稍后再试~");
                                        dismissDialog();
                                    }
                                }
                            });
                        } else if (memoUserBean.getObjectId() != null && bean.getMemoUser().getObjectId().equals(memoUserBean.getObjectId())) {
                            ToastUtils.showShortCenter(mActivity, "激活码已使用过，如有疑问请联系作者处理(微信demo_contact01)");
                            dismissDialog();
                        } else {
                            ToastUtils.showShortCenter(mActivity, "激活码无效！");
                            dismissDialog();
                        }
                    } else {
                        // An empty result means no stored code matches the input.
                        ToastUtils.showShortCenter(mActivity, "激活码错误！");
                        dismissDialog();
                    }
                } else {
                    ToastUtils.showShortCenter(mActivity, "出错，请稍后再试~");
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Every type starts as vipType 6; only type 2 becomes 5 with ten years added, while 3, 6 and
     * 12 add three months, six months and one year through getCalendar. Any other type, including
     * 1 from a paid plan with memberType 1, leaves the end date at the current time.
     */
    private void activationSuccess(final MemoUserBean userBean, int type) {
        userBean.setVipType(6);
        Calendar today = Calendar.getInstance();
        switch (type) {
            case 2:
                userBean.setVipType(5);
                today = getCalendar(Calendar.YEAR, 10);
                break;
            case 3:
                today = getCalendar(Calendar.MONTH, 3);
                break;
            case 6:
                today = getCalendar(Calendar.MONTH, 6);
                break;
            case 12:
                today = getCalendar(Calendar.YEAR, 1);
                break;
            default:
                break;
        }
        // Stored as a string through StringUtil; getCalendar parses it back with stringToDate on
        // the next extension.
        userBean.setVipEndDate(StringUtil.converToString(today.getTime()));
        userBean.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    ToastUtils.showShortCenter(mActivity, "恭喜你，购买成功！");
                    // EventLogin makes onEvent rerun updateVipView, so a new lifetime member
                    // immediately sees the lifetime message.
                    EventBus.getDefault().post(new EventLogin());
                } else {
                    ToastUtils.showShortCenter(mActivity, "出错：" + e.getMessage());
                }
                // Runs for both outcomes, closing the dialog opened by startActivation or
                // getOrderInfo.
                dismissDialog();
            }
        });
    }

    private void choosePayType(final ItemInfo iteminfo) {
        PayTypeDialog dialog = new PayTypeDialog();
        dialog.setOnLoginListener(new PayTypeDialog.OnLoginListener() {

            @Override
            public void onAliPay() {
                // The channel strings "alipay" and "wx" become the plan's payChannel in
                // getOrderInfo.
                getOrderInfo("alipay", iteminfo);
            }

            @Override
            public void onWeChatPay() {
                getOrderInfo("wx", iteminfo);
            }
        });
        dialog.show(getFragmentManager(), "pay");
    }

    /**
     * Saves the plan for onActivityResult, sets its payChannel and posts it as JSON to create a
     * Ping++ charge; the same JSON string is also handed to DailyCallBack.
     */
    private void getOrderInfo(String payType, ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
        showDialog("支付中...", false);
        itemInfo.setPayChannel(payType);
        final String jsonString = JSON.toJSONString(itemInfo);

        PostRequest request = OkGo.post(UrlConfig.IPay.createPingPlusOrder)
                .upJson(jsonString);
        request.execute(new DailyCallBack<Charge>(Charge.class, jsonString) {
            @Override
            public void loadSuccess(DailyResponse<Charge> dailyResponse) {
                if (dailyResponse.isSuccess()) {
                    final Charge charge = dailyResponse.getData();
                    // Opens the Ping++ payment flow; its outcome comes back through
                    // onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
                    Pingpp.createPayment(mActivity, charge.getCharge());
                    dismissDialog();
                    return;
                }
                dismissDialog();
                ToastUtils.showShortCenter(mActivity, "创建订单失败");
            }

            @Override
            public void onError(Response<DailyResponse<Charge>> response) {
                super.onError(response);
                dismissDialog();
                ToastUtils.showShortCenter(mActivity, "创建订单失败");
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK payment result whose pay_result extra equals "success" grants
        // membership; every other outcome just closes the progress dialog.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if (TextUtils.equals("success", result)) {
                    //支付成功
                    switch (itemInfo.getMemberType()) {
                        case 1:
                            activationSuccess(memoUserBean, 1);
                            break;
                        case 2://三月
                            activationSuccess(memoUserBean, 3);
                            break;
                        case 3://半年
                            activationSuccess(memoUserBean, 6);
                            break;
                        case 4://一年
                            activationSuccess(memoUserBean, 12);
                            break;
                        case 5://终身
                            activationSuccess(memoUserBean, 2);
                            break;
                        default:
                            break;
                    }

                    // Closes the dialog while the user update started by activationSuccess may
                    // still be running; that update dismisses again when it finishes.
                    dismissDialog();
                } else {
                    ToastUtils.showShortCenter(mActivity, "支付失败");
                    dismissDialog();
                }
            } else {
                dismissDialog();
            }
        } else {
            dismissDialog();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns a Calendar advanced by week units of the Calendar field type, from now or from the
     * stored VIP end date; relies on the memoUserBean field being non-null.
     */
    private Calendar getCalendar(int type, int week) {
        Calendar today = Calendar.getInstance();

        if (!TextUtils.isEmpty(memoUserBean.getVipEndDate())) {
            Date endDate = StringUtil.stringToDate(memoUserBean.getVipEndDate());
            int diffDay = DateHelper.dayInterval(DateHelper.millisecondInterval(endDate));
            // A negative day interval to the stored end date counts from now; otherwise the
            // extension is added to the end date, so for MONTH 3 the new end is that date plus
            // three months.
            if (diffDay < 0) {
                today.add(type, week);
            } else {
                today.setTime(endDate);
                today.add(type, week);
            }
        } else {
            // With no stored end date the extension simply starts from now.
            today.add(type, week);
        }

        return today;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the destroyed activity receives no more
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventLogin event) {
        //刷新
        updateVipView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //监听左上角的返回箭头
            case android.R.id.home:
                //销毁此Activity
                finish();
                return true;
        }
        return false;
    }
}
