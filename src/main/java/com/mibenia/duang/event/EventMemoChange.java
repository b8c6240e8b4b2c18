/*
 * Fieldless marker event; subscribers react to its type alone.
 */
package com.mibenia.duang.event;

public class EventMemoChange {
}
