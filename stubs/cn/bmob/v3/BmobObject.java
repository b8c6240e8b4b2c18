// Stand-in for the Bmob SDK (cn.bmob.v3): an object of a table (the table is the class's simple
// name), saved, updated and deleted in the store of Bmob.java. A field that holds another
// BmobObject points at it: loading an object loads what it points at afresh.
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Each request reads the whole table file, edits it and writes it back on the thread that calls
 * save, update or delete, before Bmob.run posts the callback. The objectId is a random cut of ten
 * hex digits from a UUID, and the dates carry milliseconds.
 */
public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    String getTableName() {
        return getClass().getSimpleName();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    JsonObject toRow() {
        return Bmob.GSON.toJsonTree(this).getAsJsonObject();
    }

    /** Inserts this object as a new row: it gets an objectId and its dates. */
    JsonObject insert() {
        objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        createdAt = now();
        updatedAt = createdAt;
        JsonArray rows = Bmob.table(getTableName());
        JsonObject row = toRow();
        rows.add(row);
        Bmob.saveTable(getTableName(), rows);
        return row;
    }

    public void save(final SaveListener<String> listener) {
        Bmob.run(new Bmob.Request<String>() {
            @Override
            public String run() {
                insert();
                return objectId;
            }
        }, new Bmob.Callback<String>() {
            @Override
            public void done(String result, BmobException e) {
                listener.done(result, e);
            }
        });
    }

    /** Writes this object over its row, keeping what the row holds besides the object's fields. */
    JsonObject write() throws BmobException {
        JsonArray rows = Bmob.table(getTableName());
        // toRow leaves out null fields, as Gson does by default, so update cannot clear a value in
        // the row, and the old value stays.
        JsonObject row = Bmob.find(rows, "objectId", new JsonPrimitive(String.valueOf(objectId)));
        if (row == null) {
            throw new BmobException(101, "object not found for " + objectId);
        }
        updatedAt = now();
        for (java.util.Map.Entry<String, JsonElement> entry : toRow().entrySet()) {
            row.add(entry.getKey(), entry.getValue());
        }
        Bmob.saveTable(getTableName(), rows);
        return row;
    }

    public void update(final UpdateListener listener) {
        Bmob.run(new Bmob.Request<Object>() {
            @Override
            public Object run() throws BmobException {
                return write();
            }
        }, new Bmob.Callback<Object>() {
            @Override
            public void done(Object result, BmobException e) {
                listener.done(e);
            }
        });
    }

    boolean remove() {
        JsonArray rows = Bmob.table(getTableName());
        JsonObject row = Bmob.find(rows, "objectId", new JsonPrimitive(String.valueOf(objectId)));
        if (row == null) {
            return false;
        }
        rows.remove(row);
        Bmob.saveTable(getTableName(), rows);
        return true;
    }

    public void delete(final UpdateListener listener) {
        Bmob.run(new Bmob.Request<Object>() {
            @Override
            public Object run() throws BmobException {
                if (!remove()) {
                    throw new BmobException(101, "object not found for " + objectId);
                }
                return null;
            }
        }, new Bmob.Callback<Object>() {
            @Override
            public void done(Object result, BmobException e) {
                listener.done(e);
            }
        });
    }

    /** An object of a row, with the objects it points at loaded afresh from their tables. */
    static <T> T load(JsonObject row, Class<T> cls) {
        T object = Bmob.GSON.fromJson(row, cls);
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (BmobObject.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        BmobObject pointer = (BmobObject) field.get(object);
                        if (pointer != null && pointer.objectId != null) {
                            JsonObject target = Bmob.find(Bmob.table(pointer.getTableName()), "objectId", new JsonPrimitive(pointer.objectId));
                            field.set(object, target == null ? null : Bmob.GSON.fromJson(target, field.getType()));
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return object;
    }
}
