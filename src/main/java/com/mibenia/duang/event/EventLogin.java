package com.mibenia.duang.event;

//登录事件
public class EventLogin {
}
