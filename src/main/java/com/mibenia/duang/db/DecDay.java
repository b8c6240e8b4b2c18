/*
 * A plain entity for a date card, with its title, content, background, target date, repeat type
 * and card type, plus sync bookkeeping fields. Gson's SerializedName maps the fields to the listed
 * uppercase keys, so JSON written or read with Gson uses those keys rather than the Java names.
 * The no-argument constructor sets orderNum to 10000, the full constructor sets every field except
 * viewType, and the rowVersion and opType accessors implement SyncableEntity.
 */
package com.mibenia.duang.db;

import com.google.gson.annotations.SerializedName;
import com.mibenia.duang.db.entity.SyncableEntity;

import java.io.Serializable;

/**
 * The fields are public and also have accessors, so callers can change them either way, and
 * neither path checks ranges such as bgType 0 or 1 or repeatType 0 to 4.
 */
public class DecDay implements Serializable, SyncableEntity {

    private static final long serialVersionUID = 1L;

    /** 列表中的视图类型（不序列化到数据库字段） */
    public int viewType;

    /**
     * Serialized as "_id", the only key here that is not upper case.
     */
    @SerializedName("_id")
    public long id;

    @SerializedName("TITLE")
    public String title;

    @SerializedName("CONTENT")
    public String content;

    /** 日期卡片的背景色（颜色值转换16进制） */
    @SerializedName("BG_COLOR")
    public String bgColor;

    /** 日期卡片的背景内容 */
    @SerializedName("BG_CONTENT")
    public String bgContent;

    /** 日期卡片的背景方式（0.颜色 1.图片） */
    @SerializedName("BG_TYPE")
    public int bgType;

    /** 日期数据保存格式（年-月-日） */
    @SerializedName("TARGET_DATE")
    public String targetDate;

    /** 记录的重复类型（0.不重复 1.每天 2.每周 3.每月 4.每年） */
    @SerializedName("REPEAT_TYPE")
    public int repeatType;

    /**  卡类型   0：正数倒计卡,1：倒数倒计卡*/
    @SerializedName("CARD_TYPE")
    public int cardType;

    /**  同步   0：未同步,1：已同步未编辑,2：同步，已编辑*/
    @SerializedName("SYNC")
    public int sync;

    /** 排序 */
    @SerializedName("ORDER_NUM")
    public int orderNum;

    /**
     * 记录数据版本，同步时需比对改字段
     */
    @SerializedName("ROW_VERSION")

    public int rowVersion;

    /**
     * 操作类型（操作类型，“0-未动作,”“1-添加操作”，“2-删除操作”，“3-编辑操作”）
     */
    @SerializedName("OP_TYPE")
    public int opType;


    /**
     * A new card starts with orderNum 10000 rather than 0, while every other field keeps its Java
     * default of 0 or null.
     */
    public DecDay() {
        orderNum = 10000;
    }

    /**
     * Most adjacent parameters are int (bgType, repeatType, cardType, sync, orderNum, rowVersion,
     * opType), so swapped arguments still compile and store the values in the wrong fields.
     */
    public DecDay(long id, String title, String content, String bgColor, String bgContent, int bgType, String targetDate, int repeatType, int cardType, int sync, int orderNum, int rowVersion, int opType) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.bgColor = bgColor;
        this.bgContent = bgContent;
        this.bgType = bgType;
        this.targetDate = targetDate;
        this.repeatType = repeatType;
        this.cardType = cardType;
        this.sync = sync;
        this.orderNum = orderNum;
        this.rowVersion = rowVersion;
        this.opType = opType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBgContent() {
        return bgContent;
    }

    public void setBgContent(String bgContent) {
        this.bgContent = bgContent;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * Implements SyncableEntity with a plain read and write, with no bump or comparison done here.
     */
    @Override
    public int getRowVersion() {
        return rowVersion;
    }

    @Override
    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }

    /**
     * The opType codes 0 to 3 in the field comment are not enforced; any int is stored as given.
     */
    @Override
    public int getOpType() {
        return opType;
    }

    @Override
    public void setOpType(int opType) {
        this.opType = opType;
    }
}
