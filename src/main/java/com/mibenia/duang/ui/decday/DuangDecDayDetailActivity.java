/*
 * Shows every stored DecDay as a swipeable card, one DuangDecdayDetailFragment per page, opening
 * on the card whose id came in the intent extra. initData loads the full list once from
 * DecDayDbManager and builds the pager. After that, currentPosition follows the selected page, so
 * the edit button opens the card on screen. Sharing hides the action icons, shows the QR code,
 * captures the container as a JPEG and offers it through a chooser. The screen closes itself on
 * any EventDecDayDelete, and its event-bus registration spans onCreate to onDestroy.
 */
package com.mibenia.duang.ui.decday;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibenia.duang.BaseNoActionBarActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.manager.DecDayDbManager;
import com.mibenia.duang.event.EventDecDayDelete;
import com.mibenia.duang.util.BarUtils;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.util.viewcapture.CaptureManager;
import com.mibenia.duang.util.viewcapture.ViewCapture;
import com.mibenia.duang.view.viewpagertransform.DepthPageTransformer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DuangDecDayDetailActivity extends BaseNoActionBarActivity {
    /**
     * Intent extra key for the id of the card to open first; start(Context, long) writes it and
     * initData reads it with -1 as the absent value.
     */
    public static final String DECDAY_ID = "decdayId";

    private ViewPager mViewPager;
    private List<DecDay> decDays;
    /**
     * Index into decDays of the page on screen; initData sets it from the intent and
     * onPageSelected updates it afterwards.
     */
    private int currentPosition = 0;

    private ImageView ivClose;
    private ImageView ivEdit;
    private ImageView ivShare;
    private ImageView ivQrCode;
    private long decId;

    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decdays_detail);
        // Registration lets onEvent receive deletions; onDestroy undoes it.
        EventBus.getDefault().register(this);

        ivClose = findViewById(R.id.iv_close);
        ivEdit = findViewById(R.id.iv_edit);
        ivQrCode = findViewById(R.id.iv_qr_code);
        ivShare = findViewById(R.id.iv_share);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edits the card on screen by its id, looked up through currentPosition.
                DuangAddDecDayActivity.start(DuangDecDayDetailActivity.this, decDays.get(currentPosition).id);
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // Pushes the toolbar down by the status bar height that BarUtils reports.
        mlp.topMargin = BarUtils.getStatusBarHeight(this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        initData();
    }

    private void initData() {
        // Without the extra, as after start(Context), decId is -1 and the first card is shown.
        decId = getIntent().getLongExtra(DECDAY_ID, -1);
        decDays = DecDayDbManager.getInstance().getAllDecDays();
        if (decId != -1) {
            // Linear scan for the matching id. With no break the last match wins, and with no
            // match currentPosition stays 0. Example: id 42 stored at index 3 gives position 3.
            for (int i=0; i<decDays.size(); i++) {
                if (decId == decDays.get(i).id) {
                    currentPosition = i;
                }
            }
        } else {
            currentPosition = 0;
        }

        // A limit equal to the list size keeps every created page around on either side of the
        // current one instead of rebuilding it while swiping.
        mViewPager.setOffscreenPageLimit(decDays.size());

        FragmentManager fm = getSupportFragmentManager();
        // If the fragment manager is already destroyed, no adapter is set and the pager stays
        // empty.
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        mViewPager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets a fragment built from the DecDay at its position; getCount bounds
                // the positions to the list size.
                return DuangDecdayDetailFragment.newInstance(decDays.get(position));
            }

            @Override
            public int getCount() {
                return decDays.size();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition matching the visible page for the edit button.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Jumps straight to the chosen card with no scroll animation; this comes after setAdapter
        // because the pager needs its pages before it can move to one.
        mViewPager.setCurrentItem(currentPosition, false);
        mViewPager.setPageTransformer(true,new DepthPageTransformer());
    }

    //分享
    private void share() {
        // Hides the action icons and shows the QR code so the capture holds only the card and
        // code. They are swapped back once the save has ended.
        ivShare.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        ivEdit.setVisibility(View.GONE);
        ivQrCode.setVisibility(View.VISIBLE);
        // The 300 ms delay gives the visibility changes a chance to be laid out and drawn before
        // the container is captured.
        UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Captures the whole cl_container view as a JPEG and reports the result through
                // the listener below.
                ViewCapture.with(findViewById(R.id.cl_container))
                        .asJPG()
                        .setOnSaveResultListener(new CaptureManager.OnSaveResultListener() {
                            @Override
                            public void onSaveResult(boolean isSuccess, String path, Uri uri) {
                                // Only a successful save is shared; the saved image's Uri goes out
                                // as an image/jpeg stream in an ACTION_SEND chooser.
                                if (isSuccess) {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setType("image/jpeg");

                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(shareIntent, "分享到..."));
                                }
                                // Restores the icons whether or not the save worked, undoing the
                                // swap made at the start of share.
                                ivShare.setVisibility(View.VISIBLE);
                                ivClose.setVisibility(View.VISIBLE);
                                ivEdit.setVisibility(View.VISIBLE);
                                ivQrCode.setVisibility(View.GONE);
                            }
                        }).save();
            }
        }, 300);
    }

    /**
     * The home item closes the screen; other items are not handled here and return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return false;
    }

    /**
     * Any deletion closes the screen, whichever card was deleted, since decDays is loaded only
     * once in initData and is not refreshed.
     */
    @Subscribe
    public void onEvent(EventDecDayDelete event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the detail screen without an id, so it starts on the first card.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DuangDecDayDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the detail screen on the card with this id, passed under DECDAY_ID.
     */
    public static void start(Context context, long decdayId) {
        Intent intent = new Intent(context, DuangDecDayDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(DECDAY_ID, decdayId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
