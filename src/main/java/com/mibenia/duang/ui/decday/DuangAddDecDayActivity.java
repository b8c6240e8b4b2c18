/*
 * Lets the user create a new DecDay or edit a stored one, then save or delete it and announce the
 * change over EventBus. onCreate wires the views and then calls initData, which loads the record
 * or fills defaults and sets isEdit; isEdit later picks the menu. The mutable decDay field is the
 * shared state: the color grid, the repeat switch, the date dialog and the image crop all write
 * into it, and the save menu item persists it. Dates move through selectCalendar while a dialog is
 * open and are committed to currentCalendar and decDay.targetDate on confirm. An image goes from
 * permission to gallery pick, UCrop, onActivityResult and addImage.
 */
package com.mibenia.duang.ui.decday;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.haibin.calendarview.CalendarView;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.manager.DecDayDbManager;
import com.mibenia.duang.event.EventDecDayChange;
import com.mibenia.duang.event.EventDecDayDelete;
import com.mibenia.duang.provider.Color2Provider;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.GlideEngine;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.PermissionUtils;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.view.SwitchMultiButton;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

public class DuangAddDecDayActivity extends BaseActivity {

    /**
     * Intent extra key for the record id. start(Context, long) puts it, and initData reads it,
     * treating its absence as create mode.
     */
    public static final String DECDAY_ID = "decdayId";
    private ActionBar actionBar;
    private TextView tvChooseDay;
    private EditText etTitle;
    private SwitchMultiButton smbRepeatType;
    private RecyclerView rvColors;
    private ImageView ivDot;
    private ImageView ivBg;
    private TextDrawable mDotDrawable;
    private Items colorsItems;

    private int requestMode = 10001;
    /**
     * 日期选择弹窗
     */
    private CalendarView calendarView;
    private TextView tvDateTip;
    /**
     * The record being created or edited. The editor controls write into it directly, and
     * saveAddLeave persists it as it stands.
     */
    private DecDay decDay;
    /**
     * Set only in initData. It decides the action bar title, the menu, whether delete touches the
     * database, and whether picking a color resets bgType.
     */
    private boolean isEdit = false;
    private long decId;

    /**
     * Puts no id extra, so initData falls back to -1 and the screen opens in create mode.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DuangAddDecDayActivity.class);
        context.startActivity(starter);
    }

    public static void start(Context context, long decdayId) {
        Intent starter = new Intent(context, DuangAddDecDayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(DECDAY_ID, decdayId);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_decday);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etTitle = findViewById(R.id.et_title);
        rvColors = findViewById(R.id.rv_colors);
        tvChooseDay = findViewById(R.id.tv_choose_date);
        smbRepeatType = findViewById(R.id.smb_repeat_type);
        ivDot = findViewById(R.id.iv_dot);
        ivBg = findViewById(R.id.iv_bg);
        // The color strings come from a resource array; the first entry is the default bgColor and
        // the initial dot for new records.
        colorsItems = new Items(Arrays.asList(getResources().getStringArray(R.array.array_colors3)));
        // With horizontal orientation the span count of 2 means two rows that scroll sideways.
        GridLayoutManager gridManager = new GridLayoutManager(this, 2, LinearLayoutManager.HORIZONTAL, false);

        rvColors.setLayoutManager(gridManager);
        MultiTypeAdapter adapter = new MultiTypeAdapter(colorsItems);
        adapter.register(String.class, new Color2Provider(this, new Color2Provider.OnItemClickListener() {
            @Override
            public void onClick(int position, String color) {
                // Only in create mode does a color pick set bgType back to 0. When editing, bgType
                // keeps its stored value, so an image background stays bgType 1 while bgColor
                // still changes.
                if (!isEdit) {
                    decDay.bgType = 0;
                }
                decDay.bgColor = color;
                mDotDrawable = TextDrawable.builder()
                        .buildRound("", Color.parseColor(color));
                ivDot.setImageDrawable(mDotDrawable);
            }
        }));
        rvColors.setAdapter(adapter);

        smbRepeatType.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                // The tab index is stored as repeatType and fed back through setSelectedTab in
                // initData, so the tab order defines the stored values.
                decDay.repeatType = position;
            }
        });

        tvChooseDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateChooseDialog();
            }
        });
        ivBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image picking starts only after album permission is granted; success goes on to
                // callGallery, and failure only shows a toast.
                grandStoragePermission();

            }
        });
        // Must run after the adapter setup, because create mode reads the first color from
        // colorsItems.
        initData();
    }

    private void grandStoragePermission() {
        PermissionUtils.grandAlbumPermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
            @Override
            public void success() {
                callGallery();

            }

            @Override
            public void fail() {
                ToastUtils.showShort("没有权限");
            }
        });

    }

    private void initData() {
        // -1 is the fallback when no id extra was passed, so any other value switches to edit
        // mode.
        decId = getIntent().getLongExtra(DECDAY_ID, -1);
        if (decId != -1) {
            isEdit = true;
            // 编辑模式
            decDay = DecDayDbManager.getInstance().findDecDayById(decId);
        } else {
            // 创建模式
            decDay = new DecDay();
            // targetDate is kept as a string through StringUtil.converToString and turned back
            // into a Date with StringUtil.stringToDate in edit mode.
            decDay.targetDate = StringUtil.converToString(new Date());
            decDay.bgType = 0;
            decDay.bgColor = (String) colorsItems.get(0);
            decDay.repeatType = 0;
            decDay.sync = 0;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

        if (!isEdit) {
            if (actionBar != null) {
                actionBar.setTitle("添加");
            }
            mDotDrawable = TextDrawable.builder()
                    .buildRound("", Color.parseColor((String) colorsItems.get(0)));
            ivDot.setImageDrawable(mDotDrawable);
            // currentCalendar is filled by its field initializer when the activity object is
            // built, so the label shows the same day as the default targetDate.
            tvChooseDay.setText(simpleDateFormat.format(currentCalendar.getTime()));
        } else {

            if (actionBar != null) {
                actionBar.setTitle("编辑");
            }
            // With an empty bgColor mDotDrawable stays null, and ivDot is given a null
            // drawable.
            if (!TextUtils.isEmpty(decDay.bgColor)) {
                mDotDrawable = TextDrawable.builder()
                        .buildRound("", Color.parseColor(decDay.bgColor));
            }
            ivDot.setImageDrawable(mDotDrawable);
            // Loads the stored date into currentCalendar so both the label and the later dialogs
            // start from it.
            currentCalendar.setTime(StringUtil.stringToDate(decDay.targetDate));
            // From here both fields refer to the same Calendar object, so in-place changes made
            // through selectCalendar, as setKeepingDay makes, also show through currentCalendar.
            selectCalendar = currentCalendar;
            tvChooseDay.setText(simpleDateFormat.format(selectCalendar.getTime()));
            etTitle.setText(decDay.title);
            smbRepeatType.setSelectedTab(decDay.repeatType);

            // bgType 1 marks an image background whose file path is in bgContent, the pair that
            // addImage writes. Any other type leaves ivBg as the layout defines it.
            if (decDay.bgType == 1) {
                // 是图片
                if (!TextUtils.isEmpty(decDay.bgContent)) {
                    Glide.with(this).load(decDay.bgContent).centerCrop().into(ivBg);
                }
            }

        }
    }

    private Calendar currentCalendar = Calendar.getInstance();
    private Calendar selectCalendar = Calendar.getInstance();

    /**
     * Year and month wheel dialog, opened from the date dialog's top row. Each wheel scroll
     * changes selectCalendar in place; confirm makes it currentCalendar and scrolls the month
     * calendar to that date.
     */
    private void showWheelChooseDateDialog() {
        View wheelView = getLayoutInflater().inflate(R.layout.dialog_year_month_choose, null);
        WheelYearPicker yearPicker = wheelView.findViewById(R.id.wp_year);
        WheelMonthPicker monthPicker = wheelView.findViewById(R.id.wp_month);

        yearPicker.setCurved(true);
        yearPicker.setCyclic(true);
        // The wheel offers years 1900 to 2100 and wraps around because it is cyclic.
        yearPicker.setYearStart(1900);
        yearPicker.setYearEnd(2100);
        yearPicker.setItemTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        yearPicker.setItemTextSize(DensityUtils.sp2px(this, 20));
        yearPicker.setVisibleItemCount(3);

        monthPicker.setCurved(true);
        monthPicker.setCyclic(true);
        monthPicker.setItemTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        monthPicker.setItemTextSize(DensityUtils.sp2px(this, 20));
        monthPicker.setVisibleItemCount(3);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimary so the selected item on both wheels is drawn in it.
        getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true);
        yearPicker.setSelectedItemTextColor(typedValue.data);
        monthPicker.setSelectedItemTextColor(typedValue.data);

        try {
            int y = selectCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based while the month wheel is 1-based, so January (0) is
            // selected as 1.
            int m = selectCalendar.get(Calendar.MONTH) + 1;
            int d = selectCalendar.get(Calendar.DAY_OF_MONTH);
            yearPicker.setSelectedYear(y);
            monthPicker.setSelectedMonth(m);
        } catch (Exception e) {
            e.printStackTrace();
        }

        yearPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Integer year = (Integer) data;
                setKeepingDay(selectCalendar, Calendar.YEAR, year);

            }
        });
        monthPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Integer month = (Integer) data;
                // Converts the wheel's 1-based value back, e.g. 12 becomes Calendar.MONTH 11.
                setKeepingDay(selectCalendar, Calendar.MONTH, month - 1);
            }
        });
        new MaterialDialog.Builder(this)
                .customView(wheelView, true)
                .title("日期")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // This does not write decDay.targetDate; only the outer date dialog's
                        // confirm does.
                        currentCalendar = selectCalendar;
                        int year = currentCalendar.get(Calendar.YEAR);
                        int month = currentCalendar.get(Calendar.MONTH) + 1;
                        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
                        // calendarView is set by showDateChooseDialog; the check covers the case
                        // where it was never assigned.
                        if (calendarView != null) {
                            calendarView.scrollToCalendar(year, month, day, true);
                        }

                        dialog.dismiss();
                    }
                })
                .negativeText("取消")
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    /**
     * Also copies the trimmed title into decDay, which saveAddLeave relies on. A blank or
     * whitespace-only title shows a toast and keeps the screen open.
     */
    private boolean check() {
        decDay.title = etTitle.getText().toString().trim();
        if (TextUtils.isEmpty(decDay.title)) {
            Toast.makeText(DuangAddDecDayActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private void saveAddLeave() {
        // Repeats the title test that check already made, then always closes the screen, saved or
        // not.
        if (!TextUtils.isEmpty(decDay.title)) {
            // 添加还是修改
            if (isEdit) {
                DecDayDbManager.getInstance().updateDecday(decDay);
            } else {
                // The new row id is written back onto the record, so the event posted below
                // carries it.
                long newDecdayId = DecDayDbManager.getInstance().insertDecDay(decDay);
                decDay.id = newDecdayId;
            }

            // Posted for both insert and update, carrying the whole record.
            EventDecDayChange eventDecDayChange = new EventDecDayChange();
            eventDecDayChange.decDay = decDay;
            EventBus.getDefault().post(eventDecDayChange);
        }
        finish();
    }

    private void deleteAddLeave() {
        // In create mode nothing has been stored yet, so delete only closes the screen.
        if (isEdit) {
            // 删除纪念日
            DecDayDbManager.getInstance().deleteDecDay(decDay);
            EventBus.getDefault().post(new EventDecDayDelete());
        }
        finish();
    }

    private void showDeleteDialog() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确定要删除吗？")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // deleteAddLeave already calls finish, so the dialog is dismissed on a
                        // finishing activity.
                        deleteAddLeave();
                        dialog.dismiss();
                    }
                })
                .negativeText("取消")
                .show();
    }

    private void callGallery() {
        // Single-image pick with no camera tile; the chosen media arrives in onResult.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDisplayCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Single selection mode, so only the first entry is read. Content and http
                        // paths are already URIs; a plain file path is wrapped with Uri.fromFile.
                        String path = result.get(0).getAvailablePath();
                        Uri uri = null;
                        if (PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path)) {
                            uri = Uri.parse(path);
                        } else {
                            uri = Uri.fromFile(new File(path));
                        }

                        if (uri != null) {
                            startCrop(uri);
                        } else {
                            Toast.makeText(mActivity, "出错", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // startCrop launches UCrop with UCrop.REQUEST_CROP, so a successful crop arrives here.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            addImage(data);
        }

        // Checked on its own, without the request code, so any UCrop error result shows a toast.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleCropError(@Nullable Intent data) {
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
        }
    }

    private void addImage(@Nullable Intent data) {

        Uri resultUri = UCrop.getOutput(data);
        // The output URI is the file URI built in startCrop, so its path is the local file.
        File file = new File(resultUri.getPath());

        String filePath = file.getAbsolutePath();
        // bgContent gets the absolute file path and bgType becomes 1, the pair initData later
        // reloads with Glide.
        decDay.bgContent = filePath;
        decDay.bgType = 1;
        // sync goes back to 0, the same value new records start with.
        decDay.sync = 0;

        Glide.with(this).load(filePath).centerCrop().into(ivBg);
    }

    private void startCrop(Uri uri) {
        // The millisecond timestamp gives each crop its own file name inside the app's img
        // directory.
        String destinationFileName = "img_" + Calendar.getInstance().getTimeInMillis() + ".png";
        File file = new File(StorageUtils.getDirPath(this, "img"), destinationFileName);
        Uri destinationUri = Uri.fromFile(file);
        UCrop.Options options = new UCrop.Options();
        UCrop uCrop = UCrop.of(uri, destinationUri)
                .useSourceImageAspectRatio();
        // The crop frame is 3:5, and the result is capped at 1000 by 1000 pixels.
        uCrop.withAspectRatio(3, 5);
        uCrop.withMaxResultSize(1000, 1000);
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(95);
        options.setHideBottomControls(false);

        // The options are filled in before they are handed to the builder and the crop activity
        // starts.
        uCrop.withOptions(options);
        uCrop.start(this);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Up and cancel close without saving; the finish override hides the keyboard.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_delete) {
            showDeleteDialog();
        } else if (itemId == R.id.action_cancel) {
            finish();
        } else if (itemId == R.id.action_save) {
            if (check()) {
                saveAddLeave();
            }
        } else {
            // Returning false lets other handlers process items this screen does not know.
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    private void hideKeyboard() {
        if (KeyBoardUtils.isKeybordShow(this)) {
            KeyBoardUtils.hideInputMethod(this);
        }
    }

    /**
     * Sets the year or month and keeps the day, or the month's last day where the new month is
     * shorter, so 31 March becomes 30 April and not 1 May.
     */
    private static void setKeepingDay(Calendar calendar, int field, int value) {
        // Example for the year field: 29 Feb 2024 set to 2023 goes to day 1, then Feb 2023, whose
        // maximum is 28, so the result is 28 Feb 2023.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(field, value);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Inflates a new view on each call and points calendarView and tvDateTip at it, so the wheel
     * dialog scrolls the latest calendar.
     */
    private void showDateChooseDialog() {
        View showView = getLayoutInflater().inflate(R.layout.dialog_decday_choose_date, null);

        calendarView = showView.findViewById(R.id.calendarView);
        tvDateTip = showView.findViewById(R.id.tv_date_tip);
        View rlTop = showView.findViewById(R.id.rl_top);
        // Tapping the header row opens the year and month wheel for long jumps.
        rlTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWheelChooseDateDialog();
            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // Scrolling to the selected date's own month keeps the selected day.
                if (selectCalendar.get(Calendar.YEAR) == year && selectCalendar.get(Calendar.MONTH) == month - 1) {
                    return;
                }
                // A new object, so from here selectCalendar no longer shares an instance with
                // currentCalendar.
                Calendar calendar = Calendar.getInstance();
                // Day 1 first, so that a day this month has and the new one lacks cannot roll over.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                String shownMonth = TodoUtils.SDF.format(calendar.getTime());
                String thisMonth = TodoUtils.SDF.format(Calendar.getInstance().getTime());
                // When getMonthSpace gives 0 for the shown month against the current one, today's
                // day of month is kept, e.g. the 15th; for any other month the 1st is chosen.
                int diff = TodoUtils.getMonthSpace(shownMonth, thisMonth);
                if (diff == 0) {
                    calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                } else {
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
                String day = simpleDateFormat.format(calendar.getTime());
                tvDateTip.setText(day);
                selectCalendar = calendar;
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Only user taps change the selection; selections reported with isClick false are
                // ignored.
                if (isClick) {
                    Calendar now = Calendar.getInstance();
                    now.set(Calendar.YEAR, calendar.getYear());
                    // The library's month is 1-based, hence the minus 1.
                    now.set(Calendar.MONTH, calendar.getMonth() - 1);
                    now.set(Calendar.DAY_OF_MONTH, calendar.getDay());
                    selectCalendar = now;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
                    String curDate = simpleDateFormat.format(selectCalendar.getTime());
                    tvDateTip.setText(curDate);

                }
            }
        });

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        // Starts the dialog on the current selection: its year and month in the header and the
        // calendar scrolled to that day.
        tvDateTip.setText(simpleDateFormat.format(selectCalendar.getTime()));
        int y = selectCalendar.get(Calendar.YEAR);
        int m = selectCalendar.get(Calendar.MONTH) + 1;
        int d = selectCalendar.get(Calendar.DAY_OF_MONTH);
        if (selectCalendar != null) {
            calendarView.scrollToCalendar(y, m, d, true);
        }
        new MaterialDialog.Builder(this)
                .customView(showView, true)
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only this confirm writes decDay.targetDate; cancelling leaves the stored
                        // date and the label as they were.
                        currentCalendar = selectCalendar;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                        tvChooseDay.setText(simpleDateFormat.format(selectCalendar.getTime()));
                        decDay.targetDate = StringUtil.converToString(selectCalendar.getTime());

                        dialog.dismiss();
                    }
                })
                .show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (isEdit) {
            // isEdit was set by initData during onCreate, so edit mode gets the edit menu and
            // create mode the add menu.
            getMenuInflater().inflate(R.menu.edit_decday_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.add_decday_menu, menu);
        }

        return true;
    }

}
