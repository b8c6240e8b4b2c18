/*
 * Event payload that carries one DecDay in a public, mutable field.
 */
package com.mibenia.duang.event;

import com.mibenia.duang.db.DecDay;

public class EventDecDayChange {

    public DecDay decDay;

}
