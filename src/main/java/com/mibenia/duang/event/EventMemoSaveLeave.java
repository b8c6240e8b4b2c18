/*
 * Empty marker event class; it carries no data, only its type.
 */
package com.mibenia.duang.event;

public class EventMemoSaveLeave
{
}
