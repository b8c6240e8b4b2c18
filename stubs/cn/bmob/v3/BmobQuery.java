// Stand-in for the Bmob SDK (cn.bmob.v3): a query of the table of the listener's type, by equal
// fields (a pointer field matches the object it points at), in an order, a page at a time.
package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {
    private final Map<String, Object> equals = new LinkedHashMap<>();
    private String order;
    private int limit = 100;
    private int skip;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        equals.put(key, value);
        return this;
    }

    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    /**
     * The key is ignored, yet load always fills pointer fields with the whole target object; Bmob
     * leaves a pointer with just its objectId unless include names the field.
     */
    public BmobQuery<T> include(String key) {
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    private static JsonElement valueOf(Object value) {
        if (value instanceof BmobObject) {
            return Bmob.GSON.toJsonTree(((BmobObject) value).getObjectId());
        }
        return Bmob.GSON.toJsonTree(value);
    }

    private boolean matches(JsonObject row) {
        for (Map.Entry<String, Object> entry : equals.entrySet()) {
            JsonElement field = row.get(entry.getKey());
            if (field != null && field.isJsonObject() && entry.getValue() instanceof BmobObject) {
                field = field.getAsJsonObject().get("objectId");
            }
            if (field == null || !field.equals(valueOf(entry.getValue()))) {
                return false;
            }
        }
        return true;
    }

    public void findObjects(final FindListener<T> listener) {
        final Class<T> cls = BmobUser.typeOf(listener);
        Bmob.run(new Bmob.Request<List<T>>() {
            @Override
            public List<T> run() {
                String table;
                try {
                    table = ((BmobObject) cls.newInstance()).getTableName();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : Bmob.table(table)) {
                    if (matches(row.getAsJsonObject())) {
                        rows.add(row.getAsJsonObject());
                    }
                }
                if (order != null) {
                    final boolean descending = order.startsWith("-");
                    final String key = descending ? order.substring(1) : order;
                    Collections.sort(rows, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            // Values compare as JSON text, so numbers order as strings (10 before
                            // 9), and a comma list of keys counts as one key; Bmob sorts numbers
                            // by value.
                            int result = String.valueOf(a.get(key)).compareTo(String.valueOf(b.get(key)));
                            return descending ? -result : result;
                        }
                    });
                }
                List<T> result = new ArrayList<>();
                for (int i = skip; i < rows.size() && result.size() < limit; i++) {
                    JsonObject row = rows.get(i).deepCopy();
                    row.remove("password");
                    result.add(BmobObject.load(row, cls));
                }
                return result;
            }
        }, new Bmob.Callback<List<T>>() {
            @Override
            public void done(List<T> result, BmobException e) {
                listener.done(result, e);
            }
        });
    }
}
