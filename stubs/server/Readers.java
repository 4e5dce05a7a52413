// Part of the server stand-in (see Gateway): binding card readers. A bound reader is kept
// in the merchant's poslist as {"posno", "posgenre"} with posgenre a string, the format login and
// basedata return and the app matches as text.
package server;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class Readers {

    private final Gateway gateway;

    private Readers(Gateway gateway) {
        this.gateway = gateway;
    }

    static void register(Gateway gateway) {
        gateway.on("bindingpos", new Readers(gateway)::bindingpos);
    }

    /** Whether the reader with this serial is bound to the merchant. */
    static boolean bound(Gateway.Account account, String posno) {
        for (Map<String, String> pos : account.poslist) {
            if (pos.get("posno").equals(posno)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> bindingpos(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        String posno = request.need("posno");
        String posgenre = request.need("posgenre");
        if (!posgenre.matches("[123]")) {
            throw new Gateway.Refusal(10, "不支持的设备类型");
        }
        for (Gateway.Account other : gateway.accounts.values()) {
            if (other != account && bound(other, posno)) {
                throw new Gateway.Refusal(11, "该设备已被其他商户绑定");
            }
        }
        if (!bound(account, posno)) {
            Map<String, String> pos = new LinkedHashMap<>();
            pos.put("posno", posno);
            pos.put("posgenre", posgenre);
            account.poslist.add(pos);
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("resultlist", JSON.toJSONString(account.poslist));
        return reply;
    }
}
