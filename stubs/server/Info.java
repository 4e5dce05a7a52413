// Part of the server stand-in (see Gateway): the information calls of the main, settings and help
// screens — the settlement account, the notices a page at a time, the trading-rule and WeChat pages
// (served here, their text in reference.json under "pages") and the wallet balance.
package server;

import com.alibaba.fastjson.JSONArray;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Info {

    /** Notices a page holds. */
    static final int PAGE_SIZE = 2;

    private final Gateway gateway;
    /** Each served page's URL, kept on first asking (the server has no address while calls register). */
    private final Map<String, String> pageUrls = new ConcurrentHashMap<>();

    private Info(Gateway gateway) {
        this.gateway = gateway;
    }

    static void register(Gateway gateway) {
        Info info = new Info(gateway);
        gateway.on("accountinfo", info::accountinfo);
        gateway.on("systeminfo", info::systeminfo);
        gateway.on("tradingrule", request -> info.page(request, "tradingrule"));
        gateway.on("wechatpublicno", request -> info.page(request, "wechatpublicno"));
        gateway.on("accountbalance", info::accountbalance);
    }

    /** The account the merchant is settled to, as its application gave it; no bank before that. */
    private Map<String, Object> accountinfo(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        Map<String, Object> reply = new HashMap<>();
        reply.put("accountname", account.realname.isEmpty() ? account.nickname : account.realname);
        reply.put("accountnum", "");
        reply.put("headname", "");
        reply.put("branchname", "");
        reply.put("banknum", "");
        reply.putAll(account.settlementAccount);
        return reply;
    }

    private Map<String, Object> systeminfo(Gateway.Request request) {
        int page = Integer.parseInt(request.need("page"));
        JSONArray notices = gateway.reference.getJSONArray("notices");
        int from = Math.min(notices.size(), (page - 1) * PAGE_SIZE);
        Map<String, Object> reply = new HashMap<>();
        reply.put("page", page);
        reply.put("maxpage", Math.max(1, (notices.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        reply.put("resultlist", notices.subList(from, Math.min(notices.size(), from + PAGE_SIZE)));
        return reply;
    }

    private Map<String, Object> page(Gateway.Request request, String name) {
        gateway.account(request);
        String url = pageUrls.computeIfAbsent(name, key -> gateway.keep(new Gateway.Part(key + ".html",
                "text/html; charset=UTF-8",
                gateway.reference.getJSONObject("pages").getString(key).getBytes(StandardCharsets.UTF_8))));
        Map<String, Object> reply = new HashMap<>();
        reply.put("url", url);
        return reply;
    }

    private Map<String, Object> accountbalance(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        Map<String, Object> reply = new HashMap<>();
        reply.put("money", gateway.walletBalance(account.phone).toPlainString());
        return reply;
    }
}
