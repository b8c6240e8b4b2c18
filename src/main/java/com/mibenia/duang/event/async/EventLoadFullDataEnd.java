package com.mibenia.duang.event.async;

//全量数据请求结束
public class EventLoadFullDataEnd {
}
