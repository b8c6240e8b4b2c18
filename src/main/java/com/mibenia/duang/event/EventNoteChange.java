/*
 * Fieldless event type whose class alone signals the event.
 */
package com.mibenia.duang.event;

public class EventNoteChange {
}
