/*
 * Renders one DecDay as a full card: a background image or colour, the day count, the formatted
 * target date and the title. The DecDay comes in through the arguments Bundle from newInstance, is
 * read in initView and drawn in initData. While alive, the fragment listens for EventDecDayChange
 * and redraws itself when the changed entry has its id.
 */
package com.mibenia.duang.ui.decday;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.mibenia.duang.MemoBaseFragment;
import com.mibenia.duang.R;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.event.EventDecDayChange;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.view.CoolImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DuangDecdayDetailFragment extends MemoBaseFragment {

    private static final String DECDAY = "decday";
    private CoolImageView ivBg;
    private DecDay decDay;
    private TextView tvDay;
    private TextView tvTitle;
    private TextView tvDate;

    public static DuangDecdayDetailFragment newInstance(DecDay decDay) {
        Bundle args = new Bundle();
        // Stores the DecDay as a Serializable under DECDAY, so initView can read it back from
        // getArguments.
        args.putSerializable(DECDAY, decDay);
        DuangDecdayDetailFragment fragment = new DuangDecdayDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_decday_detail;
    }

    @Override
    public void onBeforeInit() {
        super.onBeforeInit();
        // Registration pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        ivBg = (CoolImageView) findViewById(R.id.iv_bg);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDay = (TextView) findViewById(R.id.tv_day);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        decDay = (DecDay) getArguments().getSerializable(DECDAY);
    }

    @Override
    public void initData() {
        // When bgType is 1, bgContent is an image source that Glide loads center-cropped. Any
        // other value uses bgColor as a colour string for Color.parseColor.
        if (decDay.bgType == 1) {
            Glide.with(this)
                    .load(decDay.bgContent)
                    .centerCrop()
                    .into(new DrawableImageViewTarget(ivBg));
        } else {
            ivBg.setBackgroundColor(Color.parseColor(decDay.bgColor));
        }

        int interval = DateHelper.dayInterval(DateHelper.millisecondInterval(
                DateHelper.createNewDate(StringUtil.stringToDate(decDay.targetDate), decDay.repeatType)));
        // A negative count shows its magnitude with a plus sign, so -5 becomes "5+"; a positive 12
        // shows "12" and zero shows "0".
        if (interval < 0) {
            tvDay.setText((-interval) + "+");
        } else if (interval > 0) {
            tvDay.setText(interval + "");
        } else {
            tvDay.setText("0");
        }

        tvDate.setText(DateHelper.getDateString(decDay.targetDate, 7));

        tvTitle.setText(decDay.title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventDecDayChange event) {
        // Events for other ids, or with no DecDay, are ignored; a match replaces the held DecDay
        // and redraws the card.
        if (event.decDay != null && event.decDay.id == decDay.id) {
            decDay = event.decDay;
            initData();
        }
    }
}
