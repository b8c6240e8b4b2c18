package com.mibenia.duang.event.async;

//全量数据请求开始
public class EventLoadFullDataStart {
}
