package com.mibenia.duang.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mibenia.duang.db.dbhelper.DBManager;

/**
 * Started with the action com.mibenia.memo.ACTION_UPDATE when a memo is edited (extra memoId: the
 * widgets of that memo) or the widget style changes (no memoId: every widget); redraws them.
 */
public class MemoWidgetUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long memoId = intent == null ? -1 : intent.getLongExtra("memoId", -1);
        MemoWidgetProvider.update(this, memoId == -1 ? DBManager.getInstance().getAllMemoWidget()
                : DBManager.getInstance().getMemoWidget(memoId));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
