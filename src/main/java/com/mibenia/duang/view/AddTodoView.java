package com.mibenia.duang.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.R;
import com.mibenia.duang.adapter.TodoGroupChooseAdapter;
import com.mibenia.duang.data.RepeatRule;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoDao;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.MemoTodoGroupDao;
import com.mibenia.duang.db.manager.MemoTodoGroupDbManager;
import com.mibenia.duang.provider.GridSpacingItemDecoration;
import com.mibenia.duang.provider.TextProvider;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.TodoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Description: 快速添加todo
 */
public class AddTodoView extends LinearLayout {

    public interface OperationListener {
        // 添加todo
        void addTodo(MemoTodo memoTodo,MemoTodoGroup memoTodoGroup);
    }

    /**
     * Set through setOperationListener; while it is null, addMemoTodo fills memoTodo but neither
     * delivers it nor clears the input.
     */
    private OperationListener operationListener;

    /**
     * Supplied by initData; dialogs, layout inflation and the group adapter all use it, so
     * initData must run before any dialog opens.
     */
    private Activity activity;
    private View viewChooseGroup, viewAddContainer;
    private EditText editText;
    private ImageView ivAddTodo;

    /**
     * repeatRuleDialog is rebuilt on every showRepeatRuleDialog call, while groupsDialog is built
     * once and then reused, so its rows come from memoTodoGroupList as it was at the first
     * opening.
     */
    private MaterialDialog repeatRuleDialog, groupsDialog;

    private ImageView ivRepeat, ivGroupDot; // 重复规则图标,分组图标
    private TextView tvRepeat, tvGroupTitle, tvRuleTip, tvStartDate, tvEndDate; // 重复文本,列表名称,重复规则显示,开始时间,结束时间
    /**
     * Scratch values of the start and end date dialogs; each dialog seeds them from setRepeatRule
     * and copies them back only on its 完成 button, so 取消 discards them.
     */
    int selectEndDateType, selectRepeatTimes;
    String selectEndDate, selectStartDate;

    private MemoTodo memoTodo;
    private MemoTodoGroup memoTodoGroup, seletecMemoTodoGroup;

    private MemoTodoDao memoTodoDao;
    private MemoTodoGroupDao memoTodoGroupDao;

    private RepeatRule repeatRule, // repeatRule: 用来保存输入todo的规则
            setRepeatRule; // 设置规则dialog中临时存储,防止点击取消时,之前配置的规则会丢失

    /**
     * Loaded once in initData; the chooser's row positions index directly into this list.
     */
    private List<MemoTodoGroup> memoTodoGroupList;

    public AddTodoView(Context context) {
        super(context);
    }

    public AddTodoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddTodoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the child views by id after XML inflation and wires all input listeners; the layout
     * must contain every id looked up here or the later setter calls throw.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewChooseGroup = findViewById(R.id.ll_choose_group);
        tvRepeat = findViewById(R.id.tv_repeat);
        ivRepeat = findViewById(R.id.iv_repeat);
        ivGroupDot = findViewById(R.id.iv_dot);
        tvGroupTitle = findViewById(R.id.tv_group_title);
        viewAddContainer = findViewById(R.id.ll_add_container);

        editText = findViewById(R.id.et_add_todo);

        // The watcher uses ivAddTodo, which is assigned a few lines below; this works because the
        // watcher only fires on later text changes, never during this method.
        editText.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;  //监听前的文本
            private int editStart;      //光标开始位置
            private int editEnd;        //光标结束位置

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                editStart = editText.getSelectionStart();
                editEnd = editText.getSelectionEnd();
                // Uses the raw length, so text of only spaces still lights the send icon; the
                // click handler therefore re-checks the trimmed text.
                if (s.length() > 0) {
                    ivAddTodo.setClickable(true);
                    ivAddTodo.setImageResource(R.drawable.todo_send_sel);
                } else {
                    ivAddTodo.setClickable(false);
                    ivAddTodo.setImageResource(R.drawable.todo_send_nor);
                }
            }
        });
        ivAddTodo = findViewById(R.id.iv_add_todo);
        ivAddTodo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    addMemoTodo();
                } else {
                    Toast.makeText(getContext(), "请输入待办内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action is consumed even when the text is empty, so nothing else handles
                // it; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                        addMemoTodo();
                    }
                    return true;
                }
                return false;
            }
        });
        tvRepeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the dialog opens; each of the dialog's three
                // buttons shows it again.
                KeyBoardUtils.hideInputMethod(activity);
                showRepeatRuleDialog();
            }
        });
        viewChooseGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTodoGrupeChooseDialog();
            }
        });
    }

    /**
     * 添加一个待办
     */
    private void addMemoTodo() {
        // The trimmed text and rule type are copied into memoTodo, but the rule JSON is written
        // only when ruleType is 1; with type 0 memoTodo.repeatRule keeps whatever string it
        // already held, so repeatType is what tells the two apart.
        memoTodo.content = editText.getText().toString().trim();
        memoTodo.repeatType = repeatRule.ruleType;
        if (repeatRule.ruleType == 1) {
            memoTodo.repeatRule = JSON.toJSONString(repeatRule);
        }
        if (null != operationListener) {
            operationListener.addTodo(memoTodo,seletecMemoTodoGroup);
            reInit();
            resetRepeatRule();
            updateTvRepeat();
            updateChooseGroupView();
        }
        // Runs whether or not a listener exists, so the keyboard closes after every send attempt.
        KeyBoardUtils.hideInputMethod(editText);
    }

    /**
     * Must run before startAdd and before any dialog: it stores the activity, resets both groups,
     * loads the group list and creates a fresh repeat rule. The repeat button is not refreshed
     * here.
     */
    public void initData(Activity activity,MemoTodoGroup memoTodoGroup) {
        this.activity = activity;
        this.memoTodoGroup = memoTodoGroup;
        this.seletecMemoTodoGroup = this.memoTodoGroup;
        memoTodoGroupList = MemoTodoGroupDbManager.getInstance().getMemoTodoGroups();
        updateChooseGroupView();
        resetRepeatRule();
    }

    /**
     * 给类赋值一个MemoTodoGroup
     * @param memoTodoGroup
     */
    public void setMemoTodoGroup(MemoTodoGroup memoTodoGroup) {
        // Replaces both the default group and the chooser's current pick, discarding any earlier
        // selection.
        this.memoTodoGroup = memoTodoGroup;
        this.seletecMemoTodoGroup = this.memoTodoGroup;
        updateChooseGroupView();
    }

    /***
     * 开始录入待办,传入为空时新建一条,否则填充已有内容
     * @param item
     */
    public void startAdd(MemoTodo item) {
        memoTodo = item;
        if (memoTodo == null) {
            memoTodo = new MemoTodo();
            memoTodo.groupId = memoTodoGroup.id;
            memoTodo.content = "";
            memoTodo.status = 0;
            // createDate and startDate both get the current time through the single-argument
            // converToString.
            memoTodo.createDate = StringUtil.converToString(new Date());
            memoTodo.startDate = StringUtil.converToString(new Date());
        } else { // 有这条记录的话,填充内容
            if (memoTodo.repeatType == 1) {
                repeatRule = JSONObject.parseObject(memoTodo.repeatRule, RepeatRule.class);
            } else {
                resetRepeatRule();
            }
            // item.content must be non-null, because its length places the cursor at the end of
            // the text on the next line.
            editText.setText(item.content);
            editText.setSelection(item.content.length());
            ivAddTodo.setImageResource(R.drawable.todo_send_sel);
        }

    }

    /**
     * autoDismiss(false) means a row tap does not close the dialog by itself, so the row callback
     * dismisses it explicitly. Because it is also not cancelable, only a row or 取消 closes it, and
     * both reopen the keyboard.
     */
    private void showTodoGrupeChooseDialog() {
        hideSoftBoard();
        if (groupsDialog != null) {
            groupsDialog.show();
        } else {
            TodoGroupChooseAdapter adapter = new TodoGroupChooseAdapter(activity, memoTodoGroupList);
            adapter.setCallback(new TodoGroupChooseAdapter.Callback() {
                @Override
                public void onItemClicked(int position) {
                    // position indexes memoTodoGroupList, the same list given to the adapter.
                    AddTodoView.this.seletecMemoTodoGroup = memoTodoGroupList.get(position);
                    updateChooseGroupView();
                    groupsDialog.dismiss();
                    showSoftBoard();
                }
            });

            groupsDialog = new MaterialDialog.Builder(activity)
                    .title("清单选择")
                    .adapter(adapter, null)
                    .autoDismiss(false)
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            showSoftBoard();
                        }
                    })
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .show();
        }
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Clearing the text also fires the watcher, which turns the send icon off and makes it
     * unclickable.
     */
    public void reInit() {
        editText.setText("");
        ivAddTodo.setImageResource(R.drawable.todo_send_nor);
    }

    public void showSoftBoard() {
        // The null checks let these methods be called before onFinishInflate has found the field.
        if(editText != null){
            editText.requestFocus();
            KeyBoardUtils.showInputMethod(editText);
        }
    }

    public void hideSoftBoard() {
        if(editText != null){
            KeyBoardUtils.hideInputMethod(editText);
        }
    }

    public void updateChooseGroupView() {
        if (seletecMemoTodoGroup != null) {
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse, so each group's color must use a format it accepts, such as "#RRGGBB". A null
            // selection leaves the title and dot unchanged.
            tvGroupTitle.setText(seletecMemoTodoGroup.content);
            TextDrawable dotDrawable =
                    TextDrawable.builder().buildRound("", Color.parseColor(seletecMemoTodoGroup.color));
            ivGroupDot.setImageDrawable(dotDrawable);
        }
    }

    /**
     * Builds a default rule anchored on today: today's weekday checked in the week grid, today's
     * day checked in the month grid, and start and end dates both set to today.
     */
    public void resetRepeatRule() {
        repeatRule = new RepeatRule();
        repeatRule.weekCheckList = new ArrayList();
        int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Maps Calendar.DAY_OF_WEEK (SUNDAY=1 … SATURDAY=7) to the week grid index, where Monday
        // is 0 and Sunday is 6. For example, Wednesday (4) gives 2 and Sunday (1) gives 6. The
        // result indexes weekDays in showRepeatRuleDialog, so it must stay within 0–6.
        repeatRule.weekCheckList.add(day_of_week == Calendar.SUNDAY ? day_of_week + 5 : day_of_week - 2); // 周一=0,周日=6
        repeatRule.monthCheckList = new ArrayList();
        // Day of month is 1-based and the month grid index 0-based: the 15th gives 14 and the 31st
        // gives 30, which is the "31" cell, never the last-day cell at 31.
        repeatRule.monthCheckList.add((Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));
        // This pattern must match the SimpleDateFormat used by the date dialogs, or their parse
        // fails and the picker opens at its own default date.
        repeatRule.startDate = StringUtil.converToString(new Date(), "yyyy年MM月dd日");
        repeatRule.endDate = StringUtil.converToString(new Date(), "yyyy年MM月dd日");
    }

    public void updateTvRepeat() {
        // ruleType 0 means no repeat and gives the grey "无重复" state; any other value shows the
        // active repeat state.
        if (repeatRule.ruleType == 0) {
            tvRepeat.setText("无重复");
            tvRepeat.setTextColor(getResources().getColor(R.color.gray));
            ivRepeat.setImageResource(R.drawable.todo_ic_repeat_nor);
        } else {
            tvRepeat.setText("重复");
            tvRepeat.setTextColor(getResources().getColor(R.color.todo_blue));
            ivRepeat.setImageResource(R.drawable.todo_ic_repeat_sel);
        }
    }

    /**
     * The three text views stay null until showRepeatRuleDialog inflates its layout; after that
     * they keep pointing at the last repeat dialog's views.
     */
    public  void updateRepeatRuleViews(RepeatRule rule) {
        SpannableString spannableString = TodoUtils.getRuleTips(rule, activity);
        if (tvRuleTip != null)
            tvRuleTip.setText(spannableString);
        if (tvStartDate != null)
            tvStartDate.setText(rule.startDate);
        if (tvEndDate != null)
            switch (rule.endDateType) {
                case 0: // 从不结束
                    tvEndDate.setText("从不");
                    break;
                case 1: // 指定结束日期
                    tvEndDate.setText(rule.endDate);
                    break;
                case 2: // 重复指定次数
                    // repeatTimes is the zero-based picker position, so position 4 shows "重复5次",
                    // matching the wheel label built for that position.
                    tvEndDate.setText("重复" + (rule.repeatTimes + 1) + "次");
                    break;
            }
    }

    /**
     * Must run after showRepeatRuleDialog has created setRepeatRule. 完成 writes into setRepeatRule
     * only, so the outer repeat dialog still has to be confirmed before anything reaches
     * repeatRule.
     */
    private void showSetEndDateDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_repeat_rule_end_date, null);
        final SwitchMultiButton switchEndDateType = (SwitchMultiButton) view.findViewById(R.id.smb_end_date_type);
        final WheelDatePicker wheelDatePickerEndDate = (WheelDatePicker) view.findViewById(R.id.wp_end_date);
        wheelDatePickerEndDate.setCurved(true);
        wheelDatePickerEndDate.setCyclic(true);
        wheelDatePickerEndDate.setItemTextColor(ContextCompat.getColor(activity, R.color.dark_grey));
        wheelDatePickerEndDate.setItemTextSize(DensityUtils.sp2px(activity, 20));
        wheelDatePickerEndDate.setVisibleItemCount(3);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimary with reference resolution on, so typedValue.data holds
        // the colour used for the selected row.
        activity.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true);
        wheelDatePickerEndDate.setSelectedItemTextColor(typedValue.data);
        final WheelPicker wheelPickerRepeatTimes = (WheelPicker) view.findViewById(R.id.wp_repeat_times);
        List<String> repeatTimesLabels = new ArrayList<String>();
        // 100 labels at positions 0–99; the stored value is the position, one less than the count
        // shown.
        for (int i = 0; i < 100; i++) {
            repeatTimesLabels.add("重复" + (i+1) + "次");
        }
        wheelPickerRepeatTimes.setData(repeatTimesLabels);
        wheelDatePickerEndDate.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date) {
                selectEndDate = StringUtil.converToString(date, "yyyy年MM月dd日");
            }
        });
        wheelPickerRepeatTimes.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                selectRepeatTimes = position;
            }
        });
        // The switch position is stored directly as endDateType: 0 hides both pickers, 1 shows the
        // date wheel, 2 shows the count wheel.
        switchEndDateType.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                selectEndDateType = position;
                switch (position) {
                    case 0:
                        wheelPickerRepeatTimes.setVisibility(View.GONE);
                        wheelDatePickerEndDate.setVisibility(View.GONE);
                        break;
                    case 1:
                        wheelPickerRepeatTimes.setVisibility(View.GONE);
                        wheelDatePickerEndDate.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        wheelPickerRepeatTimes.setVisibility(View.VISIBLE);
                        wheelDatePickerEndDate.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Seeding the scratch fields from the working rule means 完成 without touching a wheel keeps
        // the previous values.
        selectEndDate = setRepeatRule.endDate;
        selectEndDateType = setRepeatRule.endDateType;
        selectRepeatTimes = setRepeatRule.repeatTimes;
        switchEndDateType.setSelectedTab(setRepeatRule.endDateType);

        wheelPickerRepeatTimes.setSelectedItemPosition(setRepeatRule.repeatTimes);

        // If the stored date cannot be parsed, the stack trace is printed and the wheel stays at
        // its default, while selectEndDate still holds the old string.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = simpleDateFormat.parse(setRepeatRule.endDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            wheelDatePickerEndDate.setYearAndMonth(year, month);
            wheelDatePickerEndDate.setSelectedDay(day);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Not cancelable; only 完成 or 取消 closes it, and 取消 leaves setRepeatRule untouched.
        new MaterialDialog.Builder(activity)
                .customView(view, true)
                .title("结束时间")
                .positiveText("完成")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        setRepeatRule.endDateType = selectEndDateType;
                        setRepeatRule.endDate = selectEndDate;
                        setRepeatRule.repeatTimes = selectRepeatTimes;
                        updateRepeatRuleViews(setRepeatRule);
                    }
                })
                .negativeText("取消")
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();


    }

    /**
     * Same pattern as the end date dialog: seed from setRepeatRule, track the wheel in
     * selectStartDate, and write back only on 完成.
     */
    private void showSetStartDateDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_repeat_rule_start_date, null);
        final WheelDatePicker wheelDatePicker = (WheelDatePicker) view.findViewById(R.id.wp_start_date);
        wheelDatePicker.setCurved(true);
        wheelDatePicker.setCyclic(true);
        wheelDatePicker.setItemTextColor(ContextCompat.getColor(activity, R.color.dark_grey));
        wheelDatePicker.setItemTextSize(DensityUtils.sp2px(activity, 20));
        wheelDatePicker.setVisibleItemCount(3);  //设置上下可见数
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true);
        wheelDatePicker.setSelectedItemTextColor(typedValue.data);//设置默认选中项文字颜色
        // Seeded first so that 完成 without scrolling keeps the current start date.
        selectStartDate = setRepeatRule.startDate;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");    //格式化
            Date date = simpleDateFormat.parse(setRepeatRule.startDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            wheelDatePicker.setYearAndMonth(year, month);
            wheelDatePicker.setSelectedDay(day);
        } catch (Exception e) {
            e.printStackTrace();
        }

        wheelDatePicker.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date) {
                selectStartDate = StringUtil.converToString(date, "yyyy年MM月dd日");
            }
        });

        new MaterialDialog.Builder(activity)
                .customView(view, true)
                .title("开始时间")
                .positiveText("完成")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        setRepeatRule.startDate = selectStartDate;
                        updateRepeatRuleViews(setRepeatRule);
                    }
                })
                .negativeText("取消")
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    public void showRepeatRuleDialog() {
        try {
            // All editing goes into this clone; if cloning fails the dialog is not shown at all.
            setRepeatRule = (RepeatRule) repeatRule.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // tvRuleTip, tvStartDate and tvEndDate are fields rather than locals so the nested date
        // dialogs can refresh them through updateRepeatRuleViews.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_repeat_rule, null);

        final WheelPicker wpNumber = (WheelPicker) view.findViewById(R.id.wp_number);
        final WheelPicker wpDWM = (WheelPicker) view.findViewById(R.id.wp_d_w_m);
        tvRuleTip = (TextView) view.findViewById(R.id.tv_rule_tip);
        final TextView tvDayTip = (TextView) view.findViewById(R.id.tv_day_tip);
        final RecyclerView rvWeek = (RecyclerView) view.findViewById(R.id.rv_week);
        final RecyclerView rvMonth = (RecyclerView) view.findViewById(R.id.rv_month);
        final SwitchMultiButton smbMonthRuleType = (SwitchMultiButton) view.findViewById(R.id.smb_month_rule_type);
        View llStartDate = view.findViewById(R.id.ll_start_date);
        View llEndDate = view.findViewById(R.id.ll_end_date);
        tvStartDate = (TextView) view.findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) view.findViewById(R.id.tv_end_date);

        // Positions 0–99 show "1"–"100"; the zero-based position is stored as num.
        List<String> numberLabels = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            numberLabels.add("" + (i+1));
        }

        // The unit position becomes rule.type: 0 day, 1 week, 2 month, matching the cases in
        // updateShowViews.
        String[] units = {"天", "周", "月"};
        List<String> unitLabels = Arrays.asList(units);

        wpNumber.setData(numberLabels);
        wpDWM.setData(unitLabels);

        int space = getResources().getDimensionPixelOffset(R.dimen.common_padding);
        // Both grids use 7 columns, so the 32 month cells fill four full rows plus four cells.
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(7, space, true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 7);
        String[] weekDays = {"一", "二", "三", "四", "五", "六", "日"};
        final MultiTypeAdapter multiTypeAdapterWeek = new MultiTypeAdapter();
        final TextProvider textProviderWeek = new TextProvider(activity);
        textProviderWeek.setOnItemSelectLisener(new TextProvider.OnItemSelectLisener() {
            @Override
            public void onSelect() {
                // Each toggle replaces the whole list with the provider's current selection and
                // refreshes the tip while the dialog is still open.
                setRepeatRule.weekCheckList = textProviderWeek.getCheckValues();
                updateRepeatRuleViews(setRepeatRule);
            }

            @Override
            public void onCancelSelect() {
                setRepeatRule.weekCheckList = textProviderWeek.getCheckValues();
                updateRepeatRuleViews(setRepeatRule);
            }
        });
        multiTypeAdapterWeek.register(String.class, textProviderWeek);
        Items itemsWeek = new Items();
        itemsWeek.addAll(Arrays.asList(weekDays));
        multiTypeAdapterWeek.setItems(itemsWeek);
        rvWeek.setLayoutManager(gridLayoutManager);
        rvWeek.addItemDecoration(gridSpacingItemDecoration);
        rvWeek.setAdapter(multiTypeAdapterWeek);


        GridSpacingItemDecoration gridSpacingItemDecorationMonth = new GridSpacingItemDecoration(7, space, true);
        GridLayoutManager gridLayoutManagerMonth = new GridLayoutManager(activity, 7);
        // 32 cells at indexes 0–31; index 31 is the last-day cell.
        String[] monthDays = {"1", "2", "3", "4", "5", "6",
                "7", "8", "9", "10", "11", "12",
                "13", "14", "15", "16", "17", "18",
                "19", "20", "21", "22", "23", "24",
                "25", "26", "27", "28", "29", "30", "31", "最后"};
        final MultiTypeAdapter multiTypeAdapterMonth = new MultiTypeAdapter();
        final TextProvider textProviderMonth = new TextProvider(activity);
        textProviderMonth.setOnItemSelectLisener(new TextProvider.OnItemSelectLisener() {
            @Override
            public void onSelect() {
                setRepeatRule.monthCheckList = textProviderMonth.getCheckValues();
                updateRepeatRuleViews(setRepeatRule);
            }

            @Override
            public void onCancelSelect() {
                setRepeatRule.monthCheckList = textProviderMonth.getCheckValues();
                updateRepeatRuleViews(setRepeatRule);

            }
        });
        multiTypeAdapterMonth.register(String.class, textProviderMonth);
        Items itemsMonth = new Items();
        itemsMonth.addAll(Arrays.asList(monthDays));
        multiTypeAdapterMonth.setItems(itemsMonth);
        rvMonth.setLayoutManager(gridLayoutManagerMonth);
        rvMonth.addItemDecoration(gridSpacingItemDecorationMonth);
        rvMonth.setAdapter(multiTypeAdapterMonth);

        wpNumber.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Picking "3" (position 2) stores num 2.
                setRepeatRule.num = position;
                updateRepeatRuleViews(setRepeatRule);
            }
        });
        wpDWM.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                setRepeatRule.type = position;
                updateRepeatRuleViews(setRepeatRule);
                // Changing the unit also switches which day selector is visible.
                updateShowViews(setRepeatRule, tvDayTip, rvWeek, rvMonth, smbMonthRuleType);
            }
        });
        smbMonthRuleType.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                // monthType 0 hides the day grid and 1 shows it, the same test updateShowViews
                // applies to the switch's selected tab.
                setRepeatRule.monthType = position;
                updateRepeatRuleViews(setRepeatRule);
                if (position == 0) {
                    rvMonth.setVisibility(GONE);
                } else {
                    rvMonth.setVisibility(VISIBLE);
                }
            }
        });
        llStartDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetStartDateDialog();
            }
        });
        llEndDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetEndDateDialog();
            }
        });

        // Puts the wheels and switch at the working rule's values so the dialog opens on the
        // stored rule.
        wpNumber.setSelectedItemPosition(setRepeatRule.num);
        wpDWM.setSelectedItemPosition(setRepeatRule.type);
        updateShowViews(setRepeatRule, tvDayTip, rvWeek, rvMonth, smbMonthRuleType);
        smbMonthRuleType.setSelectedTab(setRepeatRule.monthType);

        // The providers track checked cells by label, so stored indexes are turned back into
        // label-to-index maps.
        HashMap<String, Integer> mapWeek = new HashMap<>();
        for (Integer index : setRepeatRule.weekCheckList) {
            // weekCheckList holds indexes 0–6 into weekDays. The checked map is keyed by the cell
            // label, so an index outside that range throws.
            mapWeek.put(weekDays[index], index);
        }
        textProviderWeek.setCheckedItems(mapWeek);
        HashMap<String, Integer> mapMonth = new HashMap<>();
        for (Integer index : setRepeatRule.monthCheckList) {
            // monthCheckList holds indexes 0–31 into monthDays. 0–30 are days 1–31 and 31 is "最后".
            mapMonth.put(monthDays[index], index);
        }
        textProviderMonth.setCheckedItems(mapMonth);

        // Fills the tip and the start and end texts before the dialog is first shown.
        updateRepeatRuleViews(setRepeatRule);

        // Kept in a field so isDialogShow can test whether it is on screen.
        repeatRuleDialog = new MaterialDialog.Builder(activity)
                .customView(view, true)
                .title("重复")
                .positiveText("完成")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        setRepeatRule.ruleType = 1;
                        try {
                            repeatRule = (RepeatRule) setRepeatRule.clone();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showSoftBoard();
                        updateTvRepeat();
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showSoftBoard();
                    }
                })
                .neutralText("清除")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clear changes repeatRule itself, not the working copy, and keeps its
                        // other fields, so reopening the dialog shows the earlier settings while
                        // addMemoTodo stores repeatType 0 without JSON.
                        repeatRule.ruleType = 0;
                        showSoftBoard();
                        updateTvRepeat();
                    }
                })
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    /**
     * A type outside 0–2 leaves every visibility unchanged. For a monthly rule the day grid
     * follows the switch's currently selected tab.
     */
    private void updateShowViews(RepeatRule setRepeatRule, TextView tvDayTip, RecyclerView rvWeek, RecyclerView rvMonth, SwitchMultiButton smbMonthRuleType) {
        switch (setRepeatRule.type) {
            case 0: // 天
                rvWeek.setVisibility(GONE);
                tvDayTip.setVisibility(GONE);
                rvMonth.setVisibility(GONE);
                smbMonthRuleType.setVisibility(GONE);
                break;
            case 1: // 周
                rvWeek.setVisibility(VISIBLE);
                tvDayTip.setVisibility(VISIBLE);
                rvMonth.setVisibility(GONE);
                smbMonthRuleType.setVisibility(GONE);
                break;
            case 2: // 月
                rvWeek.setVisibility(GONE);
                tvDayTip.setVisibility(GONE);
                smbMonthRuleType.setVisibility(VISIBLE);
                if (smbMonthRuleType.getSelectedTab() == 1) {
                    rvMonth.setVisibility(VISIBLE);
                } else {
                    rvMonth.setVisibility(GONE);
                }
                break;
        }
    }

    /**
     * Returns false while either the repeat dialog or the group chooser is showing, and true
     * otherwise, including when neither has been created yet; the date dialogs are not checked.
     */
    public boolean isDialogShow() {
        if ((repeatRuleDialog != null && repeatRuleDialog.isShowing())
                || (groupsDialog!=null && groupsDialog.isShowing())) {
            return false;
        } else {
            return true;
        }

    }

}
