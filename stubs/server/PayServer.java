// Stand-in for the pay server of util.UrlConfig, which is billing: it lists the VIP offers and
// makes orders, and takes no payment (Ping++'s stand-in answers every payment "fail"). It runs on
// this machine, on the loopback port of the setting pay.server (see UrlConfig and the README).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class PayServer {
    private static HttpServer server;

    /** Starts the server on the port of the setting pay.server, once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(System.getProperty("pay.server"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext("/pay/queryGoods", exchange -> answer(exchange, goods()));
        server.createContext("/pay/createPingPlusOrder", exchange -> {
            JSONObject item = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject charge = new JSONObject();
            charge.put("id", "ch_" + UUID.randomUUID().toString().replace("-", ""));
            charge.put("channel", item.getString("payChannel"));
            charge.put("amount", item.getString("price"));
            charge.put("paid", false);
            JSONObject data = new JSONObject();
            data.put("charge", charge.toJSONString());
            answer(exchange, data);
        });
        server.start();
    }

    private static JSONObject goods() {
        JSONObject data = new JSONObject();
        data.put("itemInfoList", Arrays.asList(item("月度会员", "6", 1), item("季度会员", "15", 2),
                item("半年会员", "28", 3), item("年度会员", "50", 4), item("终身会员", "98", 5)));
        return data;
    }

    private static JSONObject item(String name, String price, int memberType) {
        JSONObject item = new JSONObject();
        item.put("name", name);
        item.put("price", price);
        item.put("memberType", memberType);
        return item;
    }

    private static void answer(HttpExchange exchange, JSONObject data) throws IOException {
        JSONObject response = new JSONObject();
        response.put("code", 0);
        response.put("msg", "ok");
        response.put("data", data);
        byte[] body = response.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
