// Stand-in for the Bmob SDK (cn.bmob.v3): an account of the table _User. Passwords are kept only
// as SHA-256 hashes; the logged-in user is kept in the app (the SharedPreferences bmob_session).
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUser extends BmobObject {
    private static final String TABLE = "_User";
    private String username;
    private String email;
    private transient String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    String getTableName() {
        return TABLE;
    }

    static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers this user (a free user name, a password) and logs them in. */
    public <T> void signUp(final SaveListener<T> listener) {
        final BmobUser user = this;
        Bmob.run(new Bmob.Request<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T run() throws BmobException {
                if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                    throw new BmobException(304, "username or password is empty");
                }
                if (Bmob.find(Bmob.table(TABLE), "username", new JsonPrimitive(username)) != null) {
                    throw new BmobException(202, "username '" + username + "' already taken");
                }
                JsonObject row = insert();
                JsonArray rows = Bmob.table(TABLE);
                Bmob.find(rows, "objectId", new JsonPrimitive(getObjectId())).addProperty("password", hash(password));
                Bmob.saveTable(TABLE, rows);
                Bmob.session().edit().putString("user", row.toString()).commit();
                return (T) user;
            }
        }, new Bmob.Callback<T>() {
            @Override
            public void done(T result, BmobException e) {
                listener.done(result, e);
            }
        });
    }

    /** Logs in by user name (or e-mail) and password; the user comes back as the listener's type. */
    public static <T> void loginByAccount(final String account, final String password, final LogInListener<T> listener) {
        final Class<T> cls = typeOf(listener);
        Bmob.run(new Bmob.Request<T>() {
            @Override
            public T run() throws BmobException {
                JsonArray rows = Bmob.table(TABLE);
                JsonObject row = Bmob.find(rows, "username", new JsonPrimitive(String.valueOf(account)));
                if (row == null) {
                    // Only user name and e-mail are tried here; Bmob's loginByAccount also takes a
                    // mobile phone number.
                    row = Bmob.find(rows, "email", new JsonPrimitive(String.valueOf(account)));
                }
                if (row == null || !hash(password).equals(row.get("password").getAsString())) {
                    throw new BmobException(101, "username or password incorrect.");
                }
                JsonObject user = row.deepCopy();
                user.remove("password");
                Bmob.session().edit().putString("user", user.toString()).commit();
                return load(user, cls);
            }
        }, new Bmob.Callback<T>() {
            @Override
            public void done(T result, BmobException e) {
                listener.done(result, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <T> Class<T> typeOf(Object listener) {
        return (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public static boolean isLogin() {
        return Bmob.session() != null && Bmob.session().contains("user");
    }

    public static <T> T getCurrentUser(Class<T> cls) {
        if (!isLogin()) {
            return null;
        }
        return load(JsonParser.parseString(Bmob.session().getString("user", "{}")).getAsJsonObject(), cls);
    }

    public static void logOut() {
        if (Bmob.session() != null) {
            Bmob.session().edit().remove("user").commit();
        }
    }

    @Override
    JsonObject write() throws BmobException {
        JsonObject row = super.write();
        refreshSession(row);
        return row;
    }

    private void refreshSession(JsonObject row) {
        BmobUser current = getCurrentUser(BmobUser.class);
        if (current != null && current.getObjectId().equals(getObjectId())) {
            JsonObject user = row.deepCopy();
            user.remove("password");
            Bmob.session().edit().putString("user", user.toString()).commit();
        }
    }

    public static void updateCurrentUserPassword(final String oldPassword, final String newPassword, final UpdateListener listener) {
        Bmob.run(new Bmob.Request<Object>() {
            @Override
            public Object run() throws BmobException {
                BmobUser current = getCurrentUser(BmobUser.class);
                JsonArray rows = Bmob.table(TABLE);
                JsonObject row = current == null ? null : Bmob.find(rows, "objectId", new JsonPrimitive(current.getObjectId()));
                if (row == null) {
                    throw new BmobException(206, "User must be logged in");
                }
                if (!hash(oldPassword).equals(row.get("password").getAsString())) {
                    throw new BmobException(210, "old password incorrect.");
                }
                row.addProperty("password", hash(newPassword));
                Bmob.saveTable(TABLE, rows);
                return null;
            }
        }, new Bmob.Callback<Object>() {
            @Override
            public void done(Object result, BmobException e) {
                listener.done(e);
            }
        });
    }

    /** Accepts the request to mail a password reset link when an account has that e-mail. */
    public static void resetPasswordByEmail(final String email, final UpdateListener listener) {
        Bmob.run(new Bmob.Request<Object>() {
            @Override
            public Object run() throws BmobException {
                // No mail is sent in this stub; Bmob mails the reset link when the e-mail is
                // found.
                if (Bmob.find(Bmob.table(TABLE), "email", new JsonPrimitive(String.valueOf(email))) == null) {
                    throw new BmobException(205, "no user found with email '" + email + "'");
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
}
