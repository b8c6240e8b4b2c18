package com.mibenia.duang.event;

//备份成功事件
public class EventLocalBackupComplite {
}
