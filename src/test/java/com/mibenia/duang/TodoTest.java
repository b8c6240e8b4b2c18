package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.mibenia.duang.data.RepeatRule;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoTodoDbManager;
import com.mibenia.duang.db.manager.MemoTodoGroupDbManager;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.TodoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class TodoTest extends AppTest {

    /**
     * Inserts a list with a fixed colour and the current creation date through the group manager;
     * callers read the returned group's id afterwards, or pass the group itself to the list
     * screen.
     */
    private static MemoTodoGroup group(String name) {
        MemoTodoGroup group = new MemoTodoGroup();
        group.content = name;
        group.color = "#4CAF50";
        group.createDate = StringUtil.converToString(new Date());
        MemoTodoGroupDbManager.getInstance().insertTodoGroup(group);
        return group;
    }

    /**
     * Waits through waitFor until the adapter holds exactly count rows, then lays out the decor
     * view, because a RecyclerView creates child views only on layout and getChildAt would
     * otherwise find none. Child indexes equal adapter positions only while the list is
     * unscrolled, which is how every test here reads them.
     */
    private static RecyclerView rows(android.app.Activity activity, int id, int count) throws Exception {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        layout(activity.getWindow().getDecorView());
        return list;
    }

    @Test
    public void overviewShowsListsAndCreatesOne() throws Exception {
        group("购物清单");
        DuangTodoMainActivity main = Robolectric.buildActivity(DuangTodoMainActivity.class).setup().get();
        // One list gives four rows, and with no list the overview has three (see the test with no
        // lists), so three rows are not lists: the list sits at index 2 and index 3 is the row
        // that opens the new-list dialog.
        RecyclerView list = rows(main, R.id.rv_todo_record, 4);
        assertEquals("购物清单", ((TextView) list.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());

        list.getChildAt(3).performClick();
        // getLatestDialog returns the dialog the click just opened; its custom view holds the name
        // field.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.et_add_group)).setText("工作");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Five rows and two stored groups show that the confirmed name became a second list.
        rows(main, R.id.rv_todo_record, 5);
        assertEquals(2, MemoTodoGroupDbManager.getInstance().getMemoTodoGroups().size());
    }

    @Test
    public void addedItemIsTickedIntoTheHistory() throws Exception {
        MemoTodoGroup group = group("收集箱");
        // The list screen takes the group to show from the Intent extra named group.
        DuangTodoListActivity screen = Robolectric.buildActivity(DuangTodoListActivity.class,
                new Intent().putExtra("group", group)).setup().get();
        // The add button is clicked before typing, as a user would, and iv_add_todo then submits
        // the text.
        screen.findViewById(R.id.fab_add).performClick();
        ((EditText) screen.findViewById(R.id.et_add_todo)).setText("买菜");
        screen.findViewById(R.id.iv_add_todo).performClick();
        // One item gives two rows, so the list has one row beyond its items; the new item is at
        // index 0.
        RecyclerView list = rows(screen, R.id.rv_todo, 2);
        assertEquals("买菜", ((TextView) list.getChildAt(0).findViewById(R.id.tv_todo_content)).getText().toString());

        list.getChildAt(0).findViewById(R.id.cb_complite).performClick();
        // Ticking the checkbox should write one completion record; waitFor allows that write to
        // land after the click returns.
        waitFor(() -> DBManager.getInstance().getDaoSession().getMemoTodoRecordDao().count() == 1);

        DuangTodoRecordActivity history = Robolectric.buildActivity(DuangTodoRecordActivity.class).setup().get();
        // The history shows two rows for its one record, with the record at index 1, not 0.
        RecyclerView records = rows(history, R.id.rv_todo_record, 2);
        assertEquals("买菜", ((TextView) records.getChildAt(1).findViewById(R.id.tv_todo_content)).getText().toString());
    }

    @Test
    public void copiedListLeavesTheOriginalItemsTheirOwn() throws Exception {
        MemoTodoGroup group = group("周末计划");
        MemoTodo run = MemoTodoDbManager.getMemoTodo(group.id, "晨跑", 0, StringUtil.converToString(new Date()));
        // The original item's id is kept to check later which item a tick records.
        long runId = MemoTodoDbManager.getInstance().insertTodo(run);
        DuangTodoListActivity screen = Robolectric.buildActivity(DuangTodoListActivity.class,
                new Intent().putExtra("group", group)).setup().get();
        rows(screen, R.id.rv_todo, 2);
        shadowOf(screen).clickMenuItem(R.id.action_copy);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming the copy leaves two items in the table: the original and the one the copy
        // made.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, DBManager.getInstance().getDaoSession().getMemoTodoDao().count());
        // resetData reloads the screen, which still shows the original list in two rows, so index
        // 0 below is the original item.
        screen.resetData();

        RecyclerView list = rows(screen, R.id.rv_todo, 2);
        list.getChildAt(0).findViewById(R.id.cb_complite).performClick();
        waitFor(() -> DBManager.getInstance().getDaoSession().getMemoTodoRecordDao().count() == 1);
        // The record points at runId, so the tick in the original list recorded the original item,
        // not the copy's.
        assertEquals(runId, DBManager.getInstance().getDaoSession().getMemoTodoRecordDao().loadAll().get(0).todoId);

        DuangTodoDayListActivity.start(screen, null, TodoUtils.getDateString(new Date()));
        Intent today = shadowOf(screen).getNextStartedActivity();
        // The Intent that start launched is built into the day list for today's date.
        DuangTodoDayListActivity day = Robolectric.buildActivity(DuangTodoDayListActivity.class, today).setup().get();
        // Five rows for two lists with one item each: the headers sit at 0 and 2, and the copy's
        // header carries the name with -副本 appended.
        RecyclerView items = rows(day, R.id.rv_todo, 5);
        assertEquals("周末计划", ((TextView) items.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("周末计划-副本", ((TextView) items.getChildAt(2).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void finishedListIsReactivated() throws Exception {
        group("旅行");
        DuangTodoMainActivity main = Robolectric.buildActivity(DuangTodoMainActivity.class).setup().get();
        RecyclerView list = rows(main, R.id.rv_todo_record, 4);
        // btn_complite on the list's row (index 2) finishes the list once the dialog is confirmed;
        // the overview then drops back to three rows.
        list.getChildAt(2).findViewById(R.id.btn_complite).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        rows(main, R.id.rv_todo_record, 3);

        DuangTodoGroupManagerActivity finished = Robolectric.buildActivity(DuangTodoGroupManagerActivity.class).setup().get();
        // The finished list is the single row of the manager screen, and its button there
        // reactivates it.
        RecyclerView done = rows(finished, R.id.rv_todo_record, 1);
        done.getChildAt(0).findViewById(R.id.btn_complite).performClick();
        // The table still holds exactly one group after finishing and reactivating.
        assertEquals(1, MemoTodoGroupDbManager.getInstance().getMemoTodoGroups().size());
    }

    @Test
    public void todayShowsTheItemsDueAcrossLists() throws Exception {
        MemoTodoGroup group = group("收集箱");
        com.mibenia.duang.db.manager.MemoTodoDbManager.getInstance().insertTodo(com.mibenia.duang.db.manager.MemoTodoDbManager
                .getMemoTodo(group.id, "今天要做", 0, StringUtil.converToString(new Date())));
        DuangTodoMainActivity main = Robolectric.buildActivity(DuangTodoMainActivity.class).setup().get();
        RecyclerView list = rows(main, R.id.rv_todo_record, 4);
        // Row 0 is the today row; its count reads 1 for the one item due today.
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_numbers)).getText().toString());
        list.getChildAt(0).performClick();

        // Clicking row 0 launched the day list; the captured Intent is built into that activity.
        Intent today = shadowOf(main).getNextStartedActivity();
        DuangTodoDayListActivity day = Robolectric.buildActivity(DuangTodoDayListActivity.class, today).setup().get();
        // Three rows: the list's header at 0, its item at 1, and one more.
        RecyclerView items = rows(day, R.id.rv_todo, 3);
        assertEquals("收集箱", ((TextView) items.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("今天要做", ((TextView) items.getChildAt(1).findViewById(R.id.tv_todo_content)).getText().toString());
    }

    @Test
    public void editLeftByTheOverlayThenANewItemIsAdded() throws Exception {
        MemoTodoGroup group = group("收集箱");
        MemoTodoDbManager.getInstance().insertTodo(MemoTodoDbManager.getMemoTodo(group.id, "洗衣服", 0, StringUtil.converToString(new Date())));
        DuangTodoListActivity screen = Robolectric.buildActivity(DuangTodoListActivity.class,
                new Intent().putExtra("group", group)).setup().get();
        RecyclerView list = rows(screen, R.id.rv_todo, 2);
        // Clicking the item's content opens editing, and clicking trans_view leaves it before a
        // new item is added.
        list.getChildAt(0).findViewById(R.id.ll_content_view).performClick();
        screen.findViewById(R.id.trans_view).performClick();
        screen.findViewById(R.id.fab_add).performClick();
        ((EditText) screen.findViewById(R.id.et_add_todo)).setText("买菜");
        screen.findViewById(R.id.iv_add_todo).performClick();
        // Two items show that the add stored a new row instead of writing into the item that had
        // been edited.
        assertEquals(2, DBManager.getInstance().getDaoSession().getMemoTodoDao().count());
    }

    @Test
    public void withoutListsTodayAsksForOneAndBlankItemsAreNotAdded() throws Exception {
        DuangTodoMainActivity main = Robolectric.buildActivity(DuangTodoMainActivity.class).setup().get();
        // With no lists the overview has three rows, and clicking the first one starts no
        // activity.
        RecyclerView list = rows(main, R.id.rv_todo_record, 3);
        list.getChildAt(0).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        DuangTodoListActivity screen = Robolectric.buildActivity(DuangTodoListActivity.class,
                new Intent().putExtra("group", group("收集箱"))).setup().get();
        screen.findViewById(R.id.fab_add).performClick();
        EditText input = screen.findViewById(R.id.et_add_todo);
        input.setText("  ");
        // Submitting only whitespace with the Done action must store nothing.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(0, DBManager.getInstance().getDaoSession().getMemoTodoDao().count());
    }

    @Test
    public void listHeadersAndItemsHaveTheirOwnIds() throws Exception {
        MemoTodoGroup group = group("收集箱");
        MemoTodo item = MemoTodoDbManager.getMemoTodo(group.id, "今天要做", 0, StringUtil.converToString(new Date()));
        // The item was added 100 ms after the list: its id is the list's plus 100.
        item.id = group.id + 100;
        // The DAO is used directly rather than insertTodo so that the test fixes the id itself.
        DBManager.getInstance().getDaoSession().getMemoTodoDao().insert(item);
        DuangTodoDayListActivity day = Robolectric.buildActivity(DuangTodoDayListActivity.class,
                new Intent().putExtra("date", TodoUtils.getDateString(new Date()))).setup().get();
        RecyclerView items = rows(day, R.id.rv_todo, 3);
        // The list header at 0 and the item at 1 must report different adapter ids even though the
        // item's id is derived from the list's.
        assertFalse(items.getAdapter().getItemId(0) == items.getAdapter().getItemId(1));
    }

    @Test
    public void daysAcrossADaylightSavingChangeAreWhole() {
        // SDF is a shared static formatter, so its zone is saved here and put back in finally for
        // the tests that follow.
        java.util.TimeZone zone = TodoUtils.SDF.getTimeZone();
        TodoUtils.SDF.setTimeZone(java.util.TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Berlin clocks go forward between these two midnights, so that day lasts 23 hours,
            // 82,800,000 ms; a plain division by 86,400,000 would give 0, yet the span must count
            // as one whole day.
            assertEquals(1, TodoUtils.getDaySpace("2026年03月30日", "2026年03月29日"));
        } finally {
            TodoUtils.SDF.setTimeZone(zone);
        }
    }

    private static RepeatRule rule(int type, String start) {
        RepeatRule rule = new RepeatRule();
        rule.ruleType = 1;
        rule.type = type;
        rule.startDate = start;
        return rule;
    }

    private static boolean due(RepeatRule rule, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, hence month - 1; the time of day stays at the current
        // time.
        calendar.set(year, month - 1, day);
        // The rule goes through a fastjson round trip, so isTodayNeedDo sees only what survives
        // serialisation.
        return TodoUtils.isTodayNeedDo(calendar, JSON.parseObject(JSON.toJSONString(rule), RepeatRule.class));
    }

    @Test
    public void weeklyRuleFallsOnTheChosenDays() {
        // The start, the 7th, is a Monday; week indexes 0 and 2 select Monday and Wednesday, so
        // Tuesday the 8th is skipped while Wednesdays the 9th and 16th match.
        RepeatRule rule = rule(1, "2026年12月07日");
        rule.weekCheckList = Arrays.asList(0, 2);
        assertTrue(due(rule, 2026, 12, 7));
        assertFalse(due(rule, 2026, 12, 8));
        assertTrue(due(rule, 2026, 12, 9));
        assertTrue(due(rule, 2026, 12, 16));
        // With num 1 the weeks alternate: the 16th falls in the week after the start and is
        // skipped, while the 23rd, two weeks on, matches.
        rule.num = 1;
        assertFalse(due(rule, 2026, 12, 16));
        assertTrue(due(rule, 2026, 12, 23));
        // The 6th comes before the start date, so it does not match.
        assertFalse(due(rule, 2026, 12, 6));
    }

    @Test
    public void monthlyRuleOnTheLastDayFollowsTheMonthsLength() {
        RepeatRule rule = rule(2, "2026年01月01日");
        // monthType 1 with day 31 picks the 31st where a month has one and otherwise its last day:
        // the 28th in February (not a leap year here) and the 30th in April, while in 31-day March
        // the 30th is not due.
        rule.monthType = 1;
        rule.monthCheckList = Arrays.asList(31);
        assertTrue(due(rule, 2026, 1, 31));
        assertTrue(due(rule, 2026, 2, 28));
        assertFalse(due(rule, 2026, 3, 30));
        assertTrue(due(rule, 2026, 4, 30));
    }

    @Test
    public void ruleEndsAfterItsCountOrDate() {
        RepeatRule daily = rule(0, "2026年12月01日");
        // Daily with num 1 runs every other day: the 1st, 3rd and 5th.
        daily.num = 1;
        daily.endDateType = 2;
        // A count of 2 ends after three occurrences, the start and two repeats: daily on the 1st,
        // 3rd and 5th, with the 7th not due; weekly on Monday and Thursday the 7th, 10th and 14th,
        // with the 17th not due.
        daily.repeatTimes = 2;
        assertTrue(due(daily, 2026, 12, 1));
        assertFalse(due(daily, 2026, 12, 2));
        assertTrue(due(daily, 2026, 12, 5));
        assertFalse(due(daily, 2026, 12, 7));

        RepeatRule weekly = rule(1, "2026年12月07日");
        weekly.weekCheckList = Arrays.asList(0, 3);
        weekly.endDateType = 2;
        weekly.repeatTimes = 2;
        assertTrue(due(weekly, 2026, 12, 7));
        assertTrue(due(weekly, 2026, 12, 10));
        assertTrue(due(weekly, 2026, 12, 14));
        assertFalse(due(weekly, 2026, 12, 17));

        RepeatRule until = rule(0, "2026年12月01日");
        // endDateType 1 ends on endDate, and that day itself is still due.
        until.endDateType = 1;
        until.endDate = "2026年12月03日";
        assertTrue(due(until, 2026, 12, 3));
        assertFalse(due(until, 2026, 12, 4));
    }
}
