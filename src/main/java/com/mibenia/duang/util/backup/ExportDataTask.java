package com.mibenia.duang.util.backup;

import android.os.AsyncTask;

/**
 * Exports a database as JSON off the main thread, then tells the callback on the main thread.
 */
public class ExportDataTask extends AsyncTask<ExportConfig, Void, Boolean> {
    private final BackupRestoreCallback callback;

    public ExportDataTask(BackupRestoreCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(ExportConfig... configs) {
        DataExporter exporter = new DataJsonExporter(configs[0].getDb(), configs[0].getDirectory());
        try {
            exporter.export(configs[0]);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            exporter.closeDb();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.hasFinished(success);
    }
}
