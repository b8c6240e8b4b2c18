/*
 * Draws home-screen widgets that each show the text of one memo, and removes their bindings when
 * the widgets are deleted. Both onUpdate and the static update work from the MemoWidget rows, each
 * of which pairs a widget id with a memo id. update looks up each memo, picks the layout from the
 * memo view type preference and writes the plain text. It attaches a tap intent only when the memo
 * exists and its status is common. onDeleted removes every stored row whose widget id is among the
 * deleted ones.
 */
package com.mibenia.duang.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.mibenia.duang.DuangCustomPinActivity;
import com.mibenia.duang.DuangMemoActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoWidget;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.db.manager.MemoDbManager;
import com.mibenia.duang.manager.PreferenceManager;

import java.util.List;

/**
 * The home-screen widget that shows a memo, chosen when it is added (MemoWidgetConfigureActivity);
 * the MemoWidget table keeps which widget shows which memo. It is drawn in the style of Settings
 * (memo_view_type 0 a white card, 1 clear), and a tap opens the memo, behind the PIN screen when
 * the PIN lock is on.
 */
public class MemoWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ignores the ids passed in and redraws every stored binding, so a widget without a row is
        // not drawn here.
        update(context, DBManager.getInstance().getAllMemoWidget());
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Compares every stored row with every deleted id, so a widget id that has several rows
        // loses all of them.
        for (MemoWidget memoWidget : DBManager.getInstance().getAllMemoWidget()) {
            for (int appWidgetId : appWidgetIds) {
                if (memoWidget.widgetId == appWidgetId) {
                    DBManager.getInstance().deleteMemoWidget(memoWidget.id);
                }
            }
        }
    }

    /** Draws the given widgets afresh. */
    public static void update(Context context, List<MemoWidget> memoWidgets) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        PreferenceManager pm = new PreferenceManager(context);
        for (MemoWidget memoWidget : memoWidgets) {
            // A memo that is gone gives null; together with a status other than common, this shows
            // the memo_deleted text with no tap action.
            Memo memo = MemoDbManager.getInstance().findMemoById(memoWidget.memoId);
            android.widget.RemoteViews views = new android.widget.RemoteViews(context.getPackageName(),
                    pm.getMemoViewType() == 0 ? R.layout.memo_widget_item : R.layout.memo_widget_item_clear);
            boolean live = memo != null && "common".equals(memo.getMStatus());
            // The content is stored as HTML, so it is rendered to plain text and trimmed before it
            // is shown.
            views.setTextViewText(R.id.content, live ? Html.fromHtml(memo.getMContent()).toString().trim() : context.getString(R.string.memo_deleted));
            if (live) {
                Intent open = new Intent(context, DuangMemoActivity.class).putExtra(DuangMemoActivity.MEMO, memo.id);
                // getActivities starts the array as a back stack with the last intent on top, so
                // with the PIN lock on, the PIN screen covers the memo screen.
                Intent[] intents = pm.getPinOpen() ? new Intent[]{open, new Intent(context, DuangCustomPinActivity.class)
                        .putExtra("type", 4).putExtra(DuangCustomPinActivity.FROM, DuangCustomPinActivity.FROM_WIDGET)} : new Intent[]{open};
                // The flags go on the first intent only, because it becomes the root of the new
                // task.
                intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The widget id serves as the request code, so each widget keeps its own pending
                // intent; FLAG_UPDATE_CURRENT replaces the extras when a widget is redrawn.
                views.setOnClickPendingIntent(R.id.content, PendingIntent.getActivities(context, memoWidget.widgetId, intents,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            // Also runs for deleted memos, so the new views, which have no click action, replace
            // the old ones.
            manager.updateAppWidget(memoWidget.widgetId, views);
        }
    }
}
