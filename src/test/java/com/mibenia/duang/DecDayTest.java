/*
 * Tests the countdown-day feature: adding, editing and deleting a day; the numbers shown for past,
 * current, future and repeating days; drag reordering; sharing a card as a picture; the date
 * dialog; and paged loading. day() inserts a record straight into the database. cards() waits
 * until the list adapter holds the expected count, then lays the screen out so that rows exist.
 * count() reads a row's day-number text.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.manager.DecDayDbManager;
import com.mibenia.duang.ui.decday.DuangAddDecDayActivity;
import com.mibenia.duang.ui.decday.DuangDecDayDetailActivity;
import com.mibenia.duang.ui.decday.DuangDecDayListActivity;
import com.mibenia.duang.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class DecDayTest extends AppTest {

    private static DecDay day(String title, Calendar date, int repeatType) throws Exception {
        DecDay decDay = new DecDay();
        decDay.title = title;
        decDay.bgColor = "#2196F3";
        decDay.targetDate = StringUtil.converToString(date.getTime());
        decDay.repeatType = repeatType;
        DecDayDbManager.getInstance().insertDecDay(decDay);
        // Pauses 2 ms so that consecutive inserts fall on different wall-clock milliseconds.
        Thread.sleep(2);
        return decDay;
    }

    private static Calendar daysFromNow(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, days);
        return date;
    }

    private static RecyclerView cards(DuangDecDayListActivity list, int count) throws Exception {
        RecyclerView rows = list.findViewById(R.id.rv_note);
        // The list loads asynchronously, so the test waits for the count before layout creates the
        // row views.
        waitFor(() -> rows.getAdapter().getItemCount() == count);
        layout(list.getWindow().getDecorView());
        return rows;
    }

    private static String count(RecyclerView rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.tv_day)).getText().toString();
    }

    @Test
    public void addedDayIsListedEditedAndDeleted() throws Exception {
        DuangDecDayListActivity list = Robolectric.buildActivity(DuangDecDayListActivity.class).setup().get();
        list.findViewById(R.id.fab_add).performClick();
        DuangAddDecDayActivity add = Robolectric.buildActivity(DuangAddDecDayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_title)).setText("生日");
        // A new day saved with only a title is listed with 0 days, so its default date is today.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        RecyclerView rows = cards(list, 1);
        assertEquals("0", count(rows, 0));

        long id = DecDayDbManager.getInstance().getAllDecDays().get(0).id;
        DuangAddDecDayActivity edit = Robolectric.buildActivity(DuangAddDecDayActivity.class,
                new Intent().putExtra("decdayId", id)).setup().get();
        // Deleting from the edit screen, once confirmed, empties the list screen that is still
        // open, so that list refreshes on its own.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        cards(list, 0);
    }

    @Test
    public void countsDaysUntilSinceAndToTheNextAnniversary() throws Exception {
        day("过去", daysFromNow(-10), 0);
        day("今天", daysFromNow(0), 0);
        day("将来", daysFromNow(5), 0);
        Calendar lastYear = daysFromNow(-30);
        lastYear.add(Calendar.YEAR, -3);
        // A day with repeatType 4 first set three years and 30 days ago, which the expected value
        // below treats as repeating yearly.
        day("纪念日", lastYear, 4);
        RecyclerView rows = cards(Robolectric.buildActivity(DuangDecDayListActivity.class).setup().get(), 4);
        Calendar next = daysFromNow(-30);
        next.add(Calendar.YEAR, 1);
        // The expected count is the number of days from now to the same date one year after 30
        // days ago, rounded to the nearest whole day: about 365 − 30 = 335, or one more if a leap
        // day falls in between.
        long untilNext = Math.round((next.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000.0);
        // A day 10 days in the past shows 10 with a plus sign; the rows appear here in insertion
        // order.
        assertEquals("10+", count(rows, 0));
        assertEquals("0", count(rows, 1));
        assertEquals("5", count(rows, 2));
        assertEquals(String.valueOf(untilNext), count(rows, 3));
    }

    @Test
    public void reorderedCardsKeepTheirOrder() throws Exception {
        day("一", daysFromNow(1), 0);
        day("二", daysFromNow(2), 0);
        DuangDecDayListActivity list = Robolectric.buildActivity(DuangDecDayListActivity.class).setup().get();
        cards(list, 2);
        // Moving row 0 to 1 is only written when the screen is left, so the order is checked after
        // back has finished the screen.
        list.onMove(0, 1);
        list.onBackPressed();
        waitFor(list::isFinishing);
        assertEquals("二", DecDayDbManager.getInstance().getAllDecDays().get(0).title);
    }

    @Test
    public void sharedCardIsAPicture() throws Exception {
        DecDay decDay = day("旅行", daysFromNow(3), 0);
        DuangDecDayDetailActivity detail = Robolectric.buildActivity(DuangDecDayDetailActivity.class,
                new Intent().putExtra("decdayId", decDay.id)).setup().get();
        layout(detail.getWindow().getDecorView());
        assertEquals("3", ((TextView) detail.findViewById(R.id.tv_day)).getText().toString());
        detail.findViewById(R.id.iv_share).performClick();
        Intent chooser = shared(detail);
        // The chooser wraps the real share intent, and the picture in its stream must be a content
        // Uri.
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
    }

    @Test
    public void dateDialogKeepsTheChosenDay() throws Exception {
        Calendar date = Calendar.getInstance();
        // The 31st is chosen so that stepping to February has to clamp the day.
        date.set(2020, Calendar.JANUARY, 31);
        DecDay decDay = day("月底", date, 0);
        DuangAddDecDayActivity edit = Robolectric.buildActivity(DuangAddDecDayActivity.class,
                new Intent().putExtra("decdayId", decDay.id)).setup().get();
        TextView chosen = edit.findViewById(R.id.tv_choose_date);
        chosen.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("2020年01月31日", chosen.getText().toString());

        chosen.performClick();
        MaterialDialog dates = (MaterialDialog) ShadowDialog.getLatestDialog();
        dates.getCustomView().findViewById(R.id.rl_top).performClick();
        MaterialDialog wheels = (MaterialDialog) ShadowDialog.getLatestDialog();
        layout(wheels.getWindow().getDecorView());
        View month = wheels.getCustomView().findViewById(R.id.wp_month);
        // A point five sixths down the month wheel is taken to be the row after the current one,
        // so tapping it moves the month forward by one.
        float nextRow = month.getHeight() * 5f / 6;
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, nextRow, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, nextRow, 0));
        wheels.getActionButton(DialogAction.POSITIVE).performClick();
        dates.getActionButton(DialogAction.POSITIVE).performClick();
        // January 31 moved to February 2020 clamps to the 29th, since 2020 is a leap year.
        assertEquals("2020年02月29日", chosen.getText().toString());
    }

    @Test
    public void titledListLoadsMorePagesAfterAReload() throws Exception {
        day("第一", daysFromNow(1), 0);
        DuangDecDayListActivity list = Robolectric.buildActivity(DuangDecDayListActivity.class).setup().get();
        assertEquals("倒数日", list.getSupportActionBar().getTitle().toString());
        cards(list, 1);
        for (int i = 2; i <= 21; i++) {
            day("第" + i, daysFromNow(i), 0);
        }
        // The posted change event makes the open list reload from the database.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.mibenia.duang.event.EventDecDayChange());
        // After the reload only 20 of the 21 days are shown; scrolling to the end loads the next
        // page, which holds the last one.
        RecyclerView rows = cards(list, 20);
        rows.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapter().getItemCount() == 21);
    }
}
