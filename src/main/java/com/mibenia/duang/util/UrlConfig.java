package com.mibenia.duang.util;

/**
 * The pay server. The setting pay.server (a system property) points it at another host, as a
 * test does with its stand-in on this machine.
 */
public class UrlConfig {
    public static final String PAY_SERVER = System.getProperty("pay.server", "https://pay.example");

    public interface IPay {
        String queryGoods = PAY_SERVER + "/pay/queryGoods";
        String createPingPlusOrder = PAY_SERVER + "/pay/createPingPlusOrder";
    }
}
