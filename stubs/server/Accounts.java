// Part of the server stand-in (see Gateway): the account calls — SMS codes, register, login,
// password reset — and basedata, the lists the main screen loads for the signed-in phone.
package server;

import com.alibaba.fastjson.JSON;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Accounts {

    private final Gateway gateway;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    private Accounts(Gateway gateway) {
        this.gateway = gateway;
    }

    static void register(Gateway gateway) {
        Accounts accounts = new Accounts(gateway);
        gateway.on("getcode", accounts::getcode);
        gateway.on("verifycode", accounts::verifycode);
        gateway.on("register", accounts::register);
        gateway.on("login", accounts::login);
        gateway.on("resetpwd", accounts::resetpwd);
        gateway.on("basedata", accounts::basedata);
    }

    private Map<String, Object> getcode(Gateway.Request request) {
        String phone = request.need("phone");
        boolean registered = gateway.accounts.containsKey(phone);
        if ("0".equals(request.get("logo")) && registered) {
            throw new Gateway.Refusal(4, "该手机号已注册");
        }
        if (!"0".equals(request.get("logo")) && !registered) {
            throw new Gateway.Refusal(2, "该手机号尚未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        verified.remove(phone);
        gateway.sendSms(phone, code);
        return new HashMap<>();
    }

    private void checkCode(Gateway.Request request) {
        String code = codes.get(request.need("phone"));
        if (code == null || !code.equals(request.need("code"))) {
            throw new Gateway.Refusal(5, "验证码错误");
        }
    }

    private Map<String, Object> verifycode(Gateway.Request request) {
        checkCode(request);
        verified.add(request.get("phone"));
        return new HashMap<>();
    }

    private Map<String, Object> register(Gateway.Request request) {
        String phone = request.need("phone");
        checkCode(request);
        if (gateway.accounts.containsKey(phone)) {
            throw new Gateway.Refusal(4, "该手机号已注册");
        }
        Gateway.Account account = new Gateway.Account(phone);
        account.nickname = request.get("nickname");
        account.pwdMd5 = Gateway.md5(request.need("pwd"));
        account.dmnum = String.format("8980%011d", gateway.accounts.size() + 1);
        Gateway.Part avatar = request.parts.get("pic1231");
        if (avatar != null) {
            account.headurl = gateway.keep(avatar);
        }
        gateway.accounts.put(phone, account);
        codes.remove(phone);
        return new HashMap<>();
    }

    private Map<String, Object> login(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        if (!account.pwdMd5.equals(request.get("pwd"))) {
            throw new Gateway.Refusal(6, "密码错误");
        }
        account.phonekey = request.get("phonekey");
        Map<String, Object> reply = basedata(request);
        reply.put("dmnum", account.dmnum);
        reply.put("headurl", account.headurl);
        reply.put("realname", account.realname.isEmpty() ? account.nickname : account.realname);
        reply.put("audit", account.audit);
        reply.put("settlement", account.settlement);
        reply.put("backreason", account.backreason);
        reply.put("isreal", account.audit == 1 ? "1" : "0");
        reply.put("logintime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return reply;
    }

    private Map<String, Object> resetpwd(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        if (!verified.remove(account.phone)) {
            throw new Gateway.Refusal(7, "请先验证短信验证码");
        }
        account.pwdMd5 = Gateway.md5(request.need("pwd"));
        codes.remove(account.phone);
        return new HashMap<>();
    }

    private Map<String, Object> basedata(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        Map<String, Object> reply = new HashMap<>();
        reply.put("rolllist", "[]");
        reply.put("qcoinslist", JSON.toJSONString(gateway.reference.getJSONArray("qcoins")));
        reply.put("datalogo", request.get("datalogo"));
        reply.put("realbanklist", JSON.toJSONString(gateway.reference.getJSONArray("banks")));
        reply.put("choselist", JSON.toJSONString(gateway.reference.getJSONArray("banks")));
        reply.put("poslist", JSON.toJSONString(account.poslist));
        reply.put("remind", account.remind);
        return reply;
    }
}
