// Part of the server stand-in (see Gateway): credit cards — the saved cards and their
// reminders, the bank list with a logo picture per bank (a small PNG made here and served through
// Gateway.keep), the Q-coin faces and price, and the three payments that pay through a card
// reader: credit-card repayment (HC005), phone top-up (HC003) and Q-coin top-up (HC009).
package server;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

class Cards {

    private final Gateway gateway;
    /** Each phone's cards, oldest first, in the fields showcreditcard answers. */
    private final Map<String, List<Map<String, Object>>> cards = new ConcurrentHashMap<>();
    /** Each bank's logo URL by its picno, made on the first call that needs one. */
    private final Map<String, String> logos = new ConcurrentHashMap<>();

    private Cards(Gateway gateway) {
        this.gateway = gateway;
    }

    static void register(Gateway gateway) {
        Cards cards = new Cards(gateway);
        gateway.on("showcreditcard", cards::showcreditcard);
        gateway.on("bankbin", cards::bankbin);
        gateway.on("bindingcredit", cards::bindingcredit);
        gateway.on("updatedate", cards::updatedate);
        gateway.on("deletecredit", cards::deletecredit);
        gateway.on("qcoinsface", cards::qcoinsface);
        gateway.on("creditpay", cards::creditpay);
        gateway.on("phonepay", cards::phonepay);
        gateway.on("qcoinspay", cards::qcoinspay);
    }

    private List<Map<String, Object>> cardsOf(Gateway.Request request) {
        return cards.computeIfAbsent(gateway.account(request).phone, phone -> new CopyOnWriteArrayList<>());
    }

    private Map<String, Object> card(Gateway.Request request) {
        String creditno = request.need("creditcardno");
        for (Map<String, Object> card : cardsOf(request)) {
            if (creditno.equals(card.get("creditno"))) {
                return card;
            }
        }
        throw new Gateway.Refusal(20, "该信用卡不存在");
    }

    private Map<String, Object> showcreditcard(Gateway.Request request) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("resultlist", cardsOf(request));
        return reply;
    }

    private Map<String, Object> bankbin(Gateway.Request request) {
        List<Map<String, Object>> banks = new ArrayList<>();
        for (Object bank : gateway.reference.getJSONArray("banks")) {
            String picno = ((JSONObject) bank).getString("picno");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("picno", picno);
            row.put("bankname", ((JSONObject) bank).getString("bankname"));
            row.put("fileurl", logo(picno));
            banks.add(row);
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("choselist", banks);
        return reply;
    }

    /** The URL of a bank's logo: a 40-pixel square in a colour of its own. */
    private String logo(String picno) {
        return logos.computeIfAbsent(picno, no -> {
            BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
            int colour = 0x204080 + no.hashCode() * 0x3f2a17;
            for (int i = 0; i < 40 * 40; i++) {
                image.setRGB(i % 40, i / 40, colour & 0xffffff);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return gateway.keep(new Gateway.Part("bank" + no + ".png", "image/png", png.toByteArray()));
        });
    }

    private Map<String, Object> bindingcredit(Gateway.Request request) {
        String creditno = request.need("creditcardno");
        List<Map<String, Object>> list = cardsOf(request);
        for (Map<String, Object> card : list) {
            if (creditno.equals(card.get("creditno"))) {
                throw new Gateway.Refusal(21, "该信用卡已添加");
            }
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("bankname", request.need("belongbank"));
        card.put("creditno", creditno);
        card.put("creditid", String.valueOf(list.size() + 1));
        card.put("cardholder", request.need("holdername"));
        card.put("bankpic", logo(request.get("bankpic")));
        card.put("relatedrules", "");
        card.put("isreminder", "0".equals(request.get("isremind")) ? 0 : 1);
        card.put("remindday", Integer.parseInt(request.need("remindday")));
        list.add(card);
        return new HashMap<>();
    }

    private Map<String, Object> updatedate(Gateway.Request request) {
        Map<String, Object> card = card(request);
        card.put("isreminder", "0".equals(request.get("isremind")) ? 0 : 1);
        card.put("remindday", Integer.parseInt(request.need("remindday")));
        return new HashMap<>();
    }

    private Map<String, Object> deletecredit(Gateway.Request request) {
        cardsOf(request).remove(card(request));
        return new HashMap<>();
    }

    /** A Q-coin kind from the data file, by its key. */
    private JSONObject qcoins(String key) {
        for (Object kind : gateway.reference.getJSONArray("qcoins")) {
            if (key.equals(((JSONObject) kind).getString("key"))) {
                return (JSONObject) kind;
            }
        }
        throw new Gateway.Refusal(22, "不支持的充值类型");
    }

    private Map<String, Object> qcoinsface(Gateway.Request request) {
        JSONObject kind = qcoins(request.need("qcoinstype"));
        Map<String, Object> reply = new HashMap<>();
        reply.put("resultlist", kind.getJSONArray("faces"));
        reply.put("price", kind.getBigDecimal("price"));
        return reply;
    }

    private Map<String, Object> creditpay(Gateway.Request request) {
        Map<String, Object> fields = new LinkedHashMap<>();
        Map<String, Object> card = card(request);
        fields.put("creditcardno", card.get("creditno"));
        fields.put("bankname", card.get("bankname"));
        return Payments.pay(gateway, request, "HC005", fields);
    }

    private Map<String, Object> phonepay(Gateway.Request request) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("topupphone", request.need("topupphone"));
        fields.put("operator", request.need("operator"));
        return Payments.pay(gateway, request, "HC003", fields);
    }

    /** The amount must be the count times the kind's unit price, to the fen. */
    private Map<String, Object> qcoinspay(Gateway.Request request) {
        JSONObject kind = qcoins(request.need("qcoinstype"));
        int num = Integer.parseInt(request.need("num"));
        BigDecimal due = kind.getBigDecimal("price").multiply(BigDecimal.valueOf(num)).setScale(2, RoundingMode.HALF_UP);
        if (num <= 0 || due.compareTo(new BigDecimal(request.need("money")).setScale(2, RoundingMode.HALF_UP)) != 0) {
            throw new Gateway.Refusal(23, "充值金额与数量不符");
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("qcoinstype", kind.getString("key"));
        fields.put("qqno", request.need("qpno"));
        fields.put("num", num);
        return Payments.pay(gateway, request, "HC009", fields);
    }
}
