// Part of the server stand-in (see Gateway): real-name and merchant authentication.
// One application per phone: realpersonal and realcorporate store the fields and the photos and
// leave it pending; merchantsinfo answers with it. Audit codes: 3 nothing sent, 0 pending,
// 1 passed, 2 refused (backreason). Nothing here approves or refuses an application.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Merchants {

    private static final String[] LISTS = {"sflist", "yhlist", "zzlist", "dglist"};

    private final Gateway gateway;
    private final Map<String, Map<String, Object>> applications = new ConcurrentHashMap<>();

    private Merchants(Gateway gateway) {
        this.gateway = gateway;
    }

    static void register(Gateway gateway) {
        Merchants merchants = new Merchants(gateway);
        gateway.on("merchantsinfo", merchants::merchantsinfo);
        gateway.on("realpersonal", merchants::realpersonal);
        gateway.on("realcorporate", merchants::realcorporate);
        gateway.on("findarea", merchants::findarea);
    }

    private Map<String, Object> merchantsinfo(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        Map<String, Object> reply = new HashMap<>(application(account.phone));
        reply.put("audit", account.audit);
        reply.put("settlement", account.settlement);
        reply.put("backreason", account.backreason);
        return reply;
    }

    private Map<String, Object> realpersonal(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("realname", request.need("realname"));
        sent.put("idnumber", request.need("idnumber"));
        sent.put("screenname", request.need("screenname"));
        sent.put("personalcard", request.need("screennum"));
        sent.put("headname", request.need("headname"));
        sent.put("headnum", request.need("headnum"));
        sent.put("openbank", request.need("accountbank"));
        sent.put("banknum", request.need("banknum"));
        sent.put("sflist", photos(request, "sf_pic1", "sf_pic2", "sf_pic3"));
        sent.put("yhlist", photos(request, "yh_pic4"));
        application(account.phone).putAll(sent);
        account.realname = (String) sent.get("realname");
        settleTo(account, sent.get("screenname"), sent.get("personalcard"), sent.get("headname"), sent.get("openbank"), sent.get("banknum"));
        pending(account, 0);
        return new HashMap<>();
    }

    private Map<String, Object> realcorporate(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("firmname", request.need("firmname"));
        sent.put("regaddress", request.need("regaddress"));
        sent.put("regdetailaddress", request.need("regdetailaddress"));
        sent.put("businessname", request.need("businessname"));
        sent.put("businessaddress", request.need("businessaddress"));
        sent.put("busdetailaddress", request.need("busdetailaddress"));
        sent.put("hdmcc", request.need("hdmcc"));
        sent.put("firmscreenname", request.need("screenname"));
        sent.put("corporatecard", request.need("screennum"));
        sent.put("firmheadname", request.need("headname"));
        sent.put("firmheadnum", request.need("headnum"));
        sent.put("firmopenbank", request.need("accountname"));
        sent.put("firmbanknum", request.need("banknum"));
        sent.put("zzlist", photos(request, "zz_pic1", "zz_pic2", "zz_pic3"));
        sent.put("dglist", photos(request, "dg_pic4"));
        application(account.phone).putAll(sent);
        settleTo(account, sent.get("firmscreenname"), sent.get("corporatecard"), sent.get("firmheadname"), sent.get("firmopenbank"), sent.get("firmbanknum"));
        pending(account, 1);
        return new HashMap<>();
    }

    /** The region tree, each level's list as a JSON string, as the app parses it. */
    private Map<String, Object> findarea(Gateway.Request request) {
        JSONArray provinces = new JSONArray();
        for (Object p : gateway.reference.getJSONArray("regions")) {
            JSONObject province = (JSONObject) JSON.toJSON(p);
            JSONArray cities = new JSONArray();
            for (Object c : province.getJSONArray("citylist")) {
                JSONObject city = (JSONObject) JSON.toJSON(c);
                cities.add(new JSONObject().fluentPut("cityname", city.getString("cityname"))
                        .fluentPut("arealist", city.getJSONArray("arealist").toJSONString()));
            }
            provinces.add(new JSONObject().fluentPut("provincename", province.getString("provincename"))
                    .fluentPut("citylist", cities.toJSONString()));
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("provincelist", provinces.toJSONString());
        return reply;
    }

    /** The phone's application, with each photo list empty until something is sent. */
    private Map<String, Object> application(String phone) {
        return applications.computeIfAbsent(phone, p -> {
            Map<String, Object> application = new ConcurrentHashMap<>();
            for (String list : LISTS) {
                application.put(list, new ArrayList<String>());
            }
            return application;
        });
    }

    /** Keeps each named photo part and gives the URLs they are served back from. */
    private List<String> photos(Gateway.Request request, String... names) {
        List<String> urls = new ArrayList<>();
        for (String name : names) {
            Gateway.Part part = request.parts.get(name);
            if (part == null) {
                throw new Gateway.Refusal(1, "缺少参数" + name);
            }
            urls.add(gateway.keep(part));
        }
        return urls;
    }

    /** What accountinfo answers from now on. */
    private static void settleTo(Gateway.Account account, Object name, Object number, Object bank, Object branch, Object bankNumber) {
        account.settlementAccount.put("accountname", name);
        account.settlementAccount.put("accountnum", number);
        account.settlementAccount.put("headname", bank);
        account.settlementAccount.put("branchname", branch);
        account.settlementAccount.put("banknum", bankNumber);
    }

    private static void pending(Gateway.Account account, int settlement) {
        account.settlement = settlement;
        account.audit = 0;
        account.backreason = "";
    }
}
