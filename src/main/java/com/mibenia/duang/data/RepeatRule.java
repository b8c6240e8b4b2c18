package com.mibenia.duang.data;

import java.io.Serializable;
import java.util.List;

/**
 * The repeat rule of a to-do item, stored as fastjson in MemoTodo.repeatRule. num and repeatTimes
 * hold the count less one; dates are in the form "yyyy年MM月dd日".
 */
public class RepeatRule implements Serializable, Cloneable {
    /** 0 no repeat, 1 repeats */
    public int ruleType;
    /** 0 every num+1 days, 1 weeks, 2 months */
    public int type;
    public int num;
    /** weekdays, 0 Monday to 6 Sunday */
    public List<Integer> weekCheckList;
    /** 0 the day of the start date, 1 the days in monthCheckList (0 to 30, 31 the last day) */
    public int monthType;
    public List<Integer> monthCheckList;
    public String startDate;
    /** 0 never ends, 1 ends on endDate, 2 after repeatTimes+1 times */
    public int endDateType;
    public String endDate;
    public int repeatTimes;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
