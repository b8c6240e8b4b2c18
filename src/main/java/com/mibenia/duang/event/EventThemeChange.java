/*
 * Fieldless marker that SettingFragment posts on EventBus after storing a newly picked theme.
 */
package com.mibenia.duang.event;

public class EventThemeChange {
}
