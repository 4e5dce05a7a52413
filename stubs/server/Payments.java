// Part of the server stand-in (see Gateway): reader sign-in, terminal activation and the card payments.
// Sign-in issues a reader's working keys in the format reader.sim.ReaderSim describes, under the
// readers' master key. Every card payment goes through pay(): the reader must be bound to the
// merchant and signed in; the trade is recorded in gateway.trades; a repeat of the same request
// (LiteHttp's retry) gets the first reply. A card's balance is the data file's cardBalance less
// what the card paid.
package server;

import reader.sim.ReaderSim;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

class Payments {

    private static final Map<Gateway, Payments> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Gateway gateway;
    private final SecureRandom random = new SecureRandom();
    /** The working key issued to each reader at its last sign-in, by serial. */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    /** The reply to each recorded payment request, by name, phone, time and mac. */
    private final Map<String, Map<String, Object>> replies = new ConcurrentHashMap<>();

    private Payments(Gateway gateway) {
        this.gateway = gateway;
    }

    static void register(Gateway gateway) {
        Payments payments = new Payments(gateway);
        AREAS.put(gateway, payments);
        gateway.on("signin", payments::signin);
        gateway.on("actTerminal.do", payments::actTerminal);
        gateway.on("collection", request -> pay(gateway, request, "HC002",
                Collections.<String, Object>singletonMap("rate", request.get("rate"))));
        gateway.on("balance", payments::balance);
        gateway.on("sendsignature", payments::sendsignature);
    }

    private Map<String, Object> signin(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        String posno = request.need("posno");
        if (!Readers.bound(account, posno)) {
            throw new Gateway.Refusal(20, "该刷卡器未绑定");
        }
        String key = keyPart() + keyPart();
        keys.put(posno, key);
        Map<String, Object> reply = new HashMap<>();
        reply.put("key", key);
        return reply;
    }

    /** A fresh clear key under the master key, with its full check value: 32 + 16 hex. */
    private String keyPart() {
        byte[] clear = new byte[16];
        random.nextBytes(clear);
        return ReaderSim.hex(ReaderSim.des(ReaderSim.tmk(), clear, true))
                + ReaderSim.hex(ReaderSim.des(clear, new byte[8], true));
    }

    private Map<String, Object> actTerminal(Gateway.Request request) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("retCode", "0000");
        reply.put("retMsg", "激活成功");
        reply.put("mac2", ReaderSim.activationMac2(request.need("mac1")));
        return reply;
    }

    /** The merchant, once the request's reader is bound to it and has signed in. */
    private Gateway.Account checked(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        String posno = request.need("posno");
        if (!Readers.bound(account, posno)) {
            throw new Gateway.Refusal(20, "该刷卡器未绑定");
        }
        if (!keys.containsKey(posno)) {
            throw new Gateway.Refusal(21, "刷卡器未签到");
        }
        return account;
    }

    /** The card's number: track 2's, which a chip read gives whole, else cardno. */
    private static String card(Gateway.Request request) {
        String pan = request.get("track2").split("[=D]")[0];
        return pan.matches("\\d{12,19}") ? pan : request.need("cardno");
    }

    private BigDecimal cardBalance(String card) {
        BigDecimal balance = gateway.reference.getBigDecimal("cardBalance");
        for (Gateway.Trade trade : gateway.trades) {
            if (trade.status == 0 && card.equals(trade.cardno) && !trade.posno.isEmpty()) {
                balance = balance.subtract(trade.money);
            }
        }
        return balance;
    }

    /**
     * A card payment of the given trade type (HC002 collection, HC005 credit-card repayment,
     * HC003 phone top-up, HC009 Q coins): checks the reader, records the trade with the given
     * fields (and the signature part "pic" as signatureurl), and
     * answers the CollectionResult fields. A card without the money fails (trandstatus 1).
     * A repeat of the same request returns the first reply and records nothing.
     */
    static Map<String, Object> pay(Gateway gateway, Gateway.Request request, String type, Map<String, Object> fields) {
        return AREAS.get(gateway).record(request, type, fields);
    }

    private synchronized Map<String, Object> record(Gateway.Request request, String type, Map<String, Object> fields) {
        String once = request.name + "|" + request.get("phone") + "|" + request.get("time") + "|" + request.get("mac");
        Map<String, Object> first = replies.get(once);
        if (first != null) {
            return first;
        }
        Gateway.Account account = checked(request);
        Gateway.Trade trade = new Gateway.Trade();
        try {
            trade.money = new BigDecimal(request.need("money")).setScale(2);
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Gateway.Refusal(22, "金额格式错误");
        }
        if (trade.money.signum() <= 0) {
            throw new Gateway.Refusal(22, "金额格式错误");
        }
        trade.type = type;
        trade.phone = account.phone;
        trade.cardno = card(request);
        trade.posno = request.get("posno");
        trade.status = cardBalance(trade.cardno).compareTo(trade.money) < 0 ? 1 : 0;
        trade.serial = new SimpleDateFormat("yyyyMMddHHmmss").format(trade.time)
                + String.format("%04d", gateway.trades.size() % 10000);
        trade.fields.putAll(fields);
        Gateway.Part signature = request.parts.get("pic");
        trade.fields.put("signatureurl", signature == null ? "" : gateway.keep(signature));
        gateway.trades.add(trade);

        Map<String, Object> reply = new HashMap<>();
        reply.put("dmnum", account.dmnum);
        reply.put("posno", trade.posno);
        reply.put("serial", trade.serial);
        reply.put("cardno", trade.cardno.substring(0, 6) + "******" + trade.cardno.substring(trade.cardno.length() - 4));
        reply.put("tranddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(trade.time));
        reply.put("trandstatus", trade.status);
        reply.put("money", trade.money.toPlainString());
        if (trade.status == 1) {
            reply.put("resultReason", "卡内余额不足");
        }
        replies.put(once, reply);
        return reply;
    }

    private Map<String, Object> balance(Gateway.Request request) {
        checked(request);
        Map<String, Object> reply = new HashMap<>();
        reply.put("money", cardBalance(card(request)).toPlainString());
        return reply;
    }

    private Map<String, Object> sendsignature(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        String serial = request.need("serial");
        String payphone = request.need("payphone");
        for (Gateway.Trade trade : gateway.trades) {
            if (serial.equals(trade.serial) && account.phone.equals(trade.phone) && trade.fields.containsKey("signatureurl")) {
                gateway.sendSms(payphone, "您在商户" + account.dmnum + "刷卡" + trade.money.toPlainString()
                        + "元，电子签购单：" + trade.fields.get("signatureurl"));
                return new HashMap<>();
            }
        }
        throw new Gateway.Refusal(23, "交易不存在");
    }
}
