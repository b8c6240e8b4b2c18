/*
 * Lets a backup task report its outcome and reach a Context.
 */
package com.mibenia.duang.util.backup;

import android.content.Context;

public interface BackupRestoreCallback {
    void hasFinished(boolean success);

    Context getContext();
}
