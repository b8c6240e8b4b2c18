// Stand-in for the Bmob SDK (cn.bmob.v3), the cloud backend of accounts, objects and files, which
// no registry serves. This replacement keeps the backend in a folder of this machine outside the
// app's own data: the system property bmob.store names it (default: bmob-store in the temporary
// folder), one sub-folder per application key. There each table is a JSON file of its objects and
// uploaded files are kept under files/. The logged-in user stays in the app, as with the SDK.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.bmob.v3.exception.BmobException;

public class Bmob {
    static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static File root;
    private static SharedPreferences session;

    public static void initialize(Context context, String appKey) {
        File store = new File(System.getProperty("bmob.store", new File(System.getProperty("java.io.tmpdir"), "bmob-store").getPath()));
        root = new File(store, appKey);
        new File(root, "files").mkdirs();
        session = context.getSharedPreferences("bmob_session", Context.MODE_PRIVATE);
    }

    static File root() {
        if (root == null) {
            throw new IllegalStateException("Bmob.initialize was not called");
        }
        return root;
    }

    /** Where uploaded files are kept. */
    public static File files() {
        return new File(root(), "files");
    }

    static SharedPreferences session() {
        return session;
    }

    /** The objects of a table, oldest first. */
    static synchronized JsonArray table(String name) {
        File file = new File(root(), name + ".json");
        if (!file.exists()) {
            return new JsonArray();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void saveTable(String name, JsonArray rows) {
        try (Writer writer = Files.newBufferedWriter(new File(root(), name + ".json").toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(rows, writer);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject find(JsonArray rows, String key, JsonElement value) {
        for (JsonElement row : rows) {
            if (value.equals(row.getAsJsonObject().get(key))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Runs a request and hands its result or error to the callback on the main thread. */
    public static <T> void run(final Request<T> request, final Callback<T> callback) {
        T result = null;
        BmobException error = null;
        try {
            result = request.run();
        } catch (BmobException e) {
            error = e;
        }
        final T finalResult = result;
        final BmobException finalError = error;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.done(finalResult, finalError);
            }
        });
    }

    public interface Request<T> {
        T run() throws BmobException;
    }

    public interface Callback<T> {
        void done(T result, BmobException e);
    }
}
