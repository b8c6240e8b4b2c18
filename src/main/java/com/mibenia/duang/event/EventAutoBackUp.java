package com.mibenia.duang.event;

//自动备份事件
public class EventAutoBackUp {
}
