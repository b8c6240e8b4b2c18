/*
 * Marker event without fields; only its class identifies the event.
 */
package com.mibenia.duang.event;

public class EventMemoTodoChange
{
}
