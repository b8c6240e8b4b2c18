/*
 * Marker event with no fields, so only its class carries meaning.
 */
package com.mibenia.duang.event;

public class EventDecDayDelete {
}
