/*
 * Plain accessors over the "duang_pref" SharedPreferences file, with one getter and one setter per
 * key. There is no cache: every getter reads the file with a fixed default, and every setter takes
 * a new Editor, puts one value and commits it synchronously. The file is the same one
 * BasePreferenceManager opens, so its keys share one namespace with GeneralPreferenceManager and
 * UserPreferenceManager.
 */
package com.mibenia.duang.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置管理类
 *
 */

public class PreferenceManager {

    /**
     * Kept for the object's lifetime and used for every read and write. It is whatever context the
     * caller passes in.
     */
    private Context mContext;

    public PreferenceManager(Context context){
        mContext = context;
    }

    /**
     * Reads and writes here bypass the subclasses' in-memory caches. A key they have already
     * cached keeps its old value there. One key must also keep one value type across all managers,
     * or SharedPreferences throws ClassCastException on read.
     */
    public SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences("duang_pref",
                Context.MODE_PRIVATE);
    }


    /**
     * Each call returns a new Editor. A put and its commit must go through the same returned
     * editor, as every setter below does.
     */
    private SharedPreferences.Editor getEditer(){
        return getSharedPreferences().edit();
    }

    public int getVersionCode(){
        // Returns 22 when no version code has been stored yet.
        return getSharedPreferences().getInt("version_code", 22);
    }

    public void setVersionCode(int value){
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("version_code",value);
        // commit() writes on the calling thread and returns whether it succeeded. Every setter
        // here ignores that result.
        editer.commit();
    }

    public boolean getFirstUse() {
        // Reads true until setFirstUse(false) is committed.
        return getSharedPreferences().getBoolean("isfirstuse", true);
    }

    public void setFirstUse(boolean value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("isfirstuse", value);
        editer.commit();
    }

    public int getOpenTimes() {
        // Returns 0 until a count is stored. The stored int is returned unchanged, with no
        // incrementing done here.
        return getSharedPreferences().getInt("open_times", 0);
    }

    public void setOpenTimes(int value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("open_times", value);
        editer.commit();
    }

    public int getSkipSize() {
        // Returns 3 when no skip size is stored.
        return getSharedPreferences().getInt("skip_size", 3);
    }

    public void setSkipSize(int value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("skip_size", value);
        editer.commit();
    }

    public int getTheme() {
        // Returns 0 when unset. The meaning of each int value is left to callers.
        return getSharedPreferences().getInt("app_theme", 0);
    }

    public void setTheme(int value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("app_theme", value);
        editer.commit();
    }

    public boolean getPinOpen() {
        return getSharedPreferences().getBoolean("pin_open", false);
    }

    public void setPinOpen(boolean value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("pin_open", value);
        editer.commit();
    }

    public int getInviteCode() {
        return getSharedPreferences().getInt("invite_code", 0);
    }

    public void setInviteCode(int value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("invite_code", value);
        editer.commit();
    }

    public boolean getNeedShowRate() {
        // Reads true until it is explicitly set to false.
        return getSharedPreferences().getBoolean("need_show_rate", true);
    }

    public void setNeedShowRate(boolean value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("need_show_rate", value);
        editer.commit();
    }

    public boolean getJDBOpen() {
        return getSharedPreferences().getBoolean("jdb_open", false);
    }

    public void setJDBOpen(boolean value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("jdb_open", value);
        editer.commit();
    }

    public String getJDBUrl() {
        // Returns the built-in address only while "jdb_url" is absent. Under SharedPreferences
        // rules, putting null removes the key, so setJDBUrl(null) brings the default back.
        return getSharedPreferences().getString("jdb_url"
                ,"https://apps.example/download");
    }

    public void setJDBUrl(String value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("jdb_url", value);
        editer.commit();
    }

    public String getFreeMoneyUrl() {
            // Same fallback rule as getJDBUrl, using key "free_money_url".
            return getSharedPreferences().getString("free_money_url"
                    ,"http://files.example/app.apk");
    }

    public void setFreeMoneyUrl(String value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("free_money_url", value);
        editer.commit();
    }

    /**
     * Returns 0 when no view type is stored.
     */
    public int getMemoViewType(){
        return getSharedPreferences().getInt("memo_view_type", 0);
    }

    public void setMemoViewType(int value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("memo_view_type", value);
        editer.commit();
    }
    /**
     * Writes the same "memo_view_type" key in the same way as setMemoViewType, so either setter
     * changes what getMemoViewType returns.
     */
    public void setMemoViewType2(int value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("memo_view_type", value);
        editer.commit();
    }

    public boolean getFirstHasTodo() {
        return getSharedPreferences().getBoolean("isfirst_has_todo"
                , true);
    }

    public void setFirstHasTodo(boolean value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("isfirst_has_todo", value);
        editer.commit();
    }

    public boolean getFirstHasArs() {
        // The key read here is "isfirst_has_asr", and the setter writes the same spelling. It
        // defaults to true.
        return getSharedPreferences().getBoolean("isfirst_has_asr"
                , true);
    }

    public void setFirstHasArs(boolean value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("isfirst_has_asr", value);
        editer.commit();
    }

    public boolean getHasShowMiaoJi() {
        // The key carries a "_1" suffix. It reads false until the setter stores true.
        return getSharedPreferences().getBoolean("has_show_miaoji_1",
                false);
    }

    public void setHasShowMiaoJi(boolean value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("has_show_miaoji_1", value);
        editer.commit();
    }

    public boolean getIsHideDone(){
        return getSharedPreferences().getBoolean("is_hide_done", false);
    }

    public void setIsHideDone(boolean result){
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("is_hide_done", result);
        editer.commit();
    }

    public long getCurrentTodoGroupId() {
        // Stored as a long. It returns -1 when no group id has been saved.
        return getSharedPreferences().getLong("todo_group_id", -1);
    }

    public void setCurrentTodoGroupId(long result) {
        SharedPreferences.Editor editer = getEditer();
        editer.putLong("todo_group_id", result);
        editer.commit();
    }

    public String getQQOpenId() {
        // Returns an empty string when no id is stored.
        return getSharedPreferences().getString("qq_open_id", "");
    }

    public void setQQOpenId(String value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("qq_open_id", value);
        editer.commit();
    }

    public int getBackUpCode(){
        // The key is spelled "buckup_code" in both getter and setter, so the two match. It
        // defaults to 0.
        return getSharedPreferences().getInt("buckup_code", 0);
    }

    public void setBackUpCode(int value){
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("buckup_code", value);
        editer.commit();
    }

    public boolean getIsRedClick(){
        // The key carries a "_3" suffix and reads false until set.
        return getSharedPreferences().getBoolean("is_red_click_3", false);
    }

    public void setIsRedClick(boolean value){
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("is_red_click_3", value);
        editer.commit();
    }

    public boolean getIsShowPermission() {
        return getSharedPreferences().getBoolean("permission_show", false);
    }

    public void setIsShowPermission(boolean value){
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("permission_show", value);
        editer.commit();
    }

    public boolean getNeedShowBuyVipTip() {
        // Reads true until set to false.
        return getSharedPreferences().getBoolean("need_show_buy_vip_tip", true);
    }

    public void setNeedShowBuyVipTip(boolean value){
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("need_show_buy_vip_tip", value);
        editer.commit();
    }

    public boolean hasShowSlideMenuGuide() {
        return getSharedPreferences().getBoolean("slide_menu_guide", false);
    }


    public void setHasShowSlideMenuGuide(boolean value){
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("slide_menu_guide", value);
        editer.commit();
    }


    public boolean hasShowPressSortGuide() {
        return getSharedPreferences().getBoolean("press_sort_guide", false);
    }

    public void setHasShowPressSortGuide(boolean value){
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("press_sort_guide", value);
        editer.commit();
    }

    public boolean getIsShowPrivacy() {
        return getSharedPreferences().getBoolean("privacy_show", false);
    }

    public void setIsShowPrivacy(boolean value){
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("privacy_show", value);
        editer.commit();
    }

    public String getCloudBackUpDate() {
        // Returns an empty string when no date is stored. The value is kept as an opaque string
        // and is not parsed here.
        return getSharedPreferences().getString("cloud_back_date", "");
    }

    public void setCloudBackUpDate(String value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("cloud_back_date", value);
        editer.commit();
    }

    public String getTransferTipDate() {
        return getSharedPreferences().getString("transfer_tip_date", "");
    }

    public void setTransferTipDate(String value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("transfer_tip_date", value);
        editer.commit();
    }

    public String getLuckyDate() {
        // Unlike the other date getters, this falls back to a fixed date string rather than an
        // empty one.
        return getSharedPreferences().getString("lucky_date", "2021-10-10");
    }

    public void setLuckyDate(String value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putString("lucky_date", value);
        editer.commit();
    }

    public int getLuckyTimes() {
        // Returns 5 when no count is stored.
        return getSharedPreferences().getInt("lucky_times", 5);
    }

    public void setLuckyTimes(int value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("lucky_times", value);
        editer.commit();
    }

    public boolean getSkipLucky() {
        return getSharedPreferences().getBoolean("lucky_skip", false);
    }

    public void setSkipLucky(boolean value) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("lucky_skip", value);
        editer.commit();
    }

    public String getAppInfoRequestDate(){
        // Falls back to a fixed date string when nothing is stored.
        return getSharedPreferences().getString("app_info_request_date", "2025-04-17");
    }

    public void setAppInfoRequestDate(String date){
        SharedPreferences.Editor editer = getEditer();
        editer.putString("app_info_request_date", date);
        editer.commit();
    }

    public int getWelcomeType(){
        // Returns 1 when unset, unlike most int getters here, which default to 0.
        return getSharedPreferences().getInt("welcome_type", 1);
    }

    public void setWelcomeType(int  type){
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("welcome_type", type);
        editer.commit();
    }

    public int getWelcomeRate(){
        return getSharedPreferences().getInt("welcome_rate", 0);
    }

    public void setWelcomeRate(int  type){
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("welcome_rate", type);
        editer.commit();
    }

    public int getMainType(){
        return getSharedPreferences().getInt("main_type", 0);
    }
    public void setMainType(int  type){
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("main_type", type);
        editer.commit();
    }

    public int getActiveCode(){
        // Returns 0 when no code is stored.
        return getSharedPreferences().getInt("active_code", 0);
    }
    public void setActiveCode(int  code){
        SharedPreferences.Editor editer = getEditer();
        editer.putInt("active_code", code);
        editer.commit();
    }

    public String getLocalBackUpDate(){
        // Returns an empty string when no local backup date is stored.
        return getSharedPreferences().getString("local_back_date", "");
    }
    public void setLocalBackUpDate(String  code){
        SharedPreferences.Editor editer = getEditer();
        editer.putString("local_back_date", code);
        editer.commit();
    }

    /**
     * Setter and getter share the key "auto_cloud_backup". The getter defaults to false.
     */
    public void setAutoCloudBackUp(boolean autoCloudBackUp) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("auto_cloud_backup", autoCloudBackUp);
        editer.commit();
    }

    public boolean getAutoCloudBackUp() {
        return getSharedPreferences().getBoolean("auto_cloud_backup", false);
    }

    /**
     * Setter and getter share the key "auto_local_backup". The getter defaults to false.
     */
    public void setAutoLocalBackUp(boolean autoLocalBackUp) {
        SharedPreferences.Editor editer = getEditer();
        editer.putBoolean("auto_local_backup", autoLocalBackUp);
        editer.commit();
    }

    public boolean getAutoLocalBackUp() {
        return getSharedPreferences().getBoolean("auto_local_backup", false);
    }

    public void setDeviceId(String deviceId) {
        SharedPreferences.Editor edit = getEditer();
        // This key is upper case, unlike the lower-case keys around it. Getter and setter use the
        // same spelling.
        edit.putString("DEVICE_ID_KEY", deviceId);
        edit.commit();
    }

    public String getDeviceId() {
        return getSharedPreferences().getString("DEVICE_ID_KEY", "");
    }

    public String getUserName() {
        // Returns an empty string when no user name is stored.
        return getSharedPreferences().getString("user_name", "");
    }

    public void setUserName(String userName) {
        SharedPreferences.Editor edit = getEditer();
        edit.putString("user_name", userName);
        edit.commit();
    }

    public String getPassword() {
        return getSharedPreferences().getString("password", "");
    }

    public void setPassword(String password) {
        SharedPreferences.Editor edit = getEditer();
        edit.putString("password", password);
        edit.commit();
    }

    public String getLoginDate(){
        // Returns an empty string when no login date is stored. The value is kept as given.
        return getSharedPreferences().getString("login_date", "");
    }

    public void setLoginDate(String loginDate){
        SharedPreferences.Editor edit = getEditer();
        edit.putString("login_date", loginDate);
        edit.commit();
    }
}
