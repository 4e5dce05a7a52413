// Part of the server stand-in (see Gateway): trade records, settlements and withdrawals,
// all computed from the trades the gateway has recorded. Lists are newest first, ten trades a page;
// income is what successful collections brought in, expense what the other successful trades
// paid out. A collection's settlement is paid out the day after (T+1); a trade's field
// "liquidation" (0 to 5) overrides that status. Withdrawal fees per type are in reference.json.
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

class Records {

    static final int PAGE_SIZE = 10;

    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        NAMES.put("HC002", "收款");
        NAMES.put("HC003", "话费充值");
        NAMES.put("HC005", "信用卡还款");
        NAMES.put("HC006", "提现");
        NAMES.put("HC009", "Q币充值");
    }

    private final Gateway gateway;

    private Records(Gateway gateway) {
        this.gateway = gateway;
    }

    static void register(Gateway gateway) {
        Records records = new Records(gateway);
        gateway.on("inoutrecord", records::inoutrecord);
        gateway.on("tradingrecord", records::tradingrecord);
        gateway.on("tradingdetail", records::tradingdetail);
        gateway.on("monthstatistical", records::monthstatistical);
        gateway.on("liquidation", records::liquidation);
        gateway.on("liquidationdetail", records::liquidationdetail);
        gateway.on("withdrawal", records::withdrawal);
    }

    /** The phone's trades that pass the test, newest first. */
    private List<Gateway.Trade> trades(String phone, Predicate<Gateway.Trade> test) {
        List<Gateway.Trade> list = new ArrayList<>();
        for (Gateway.Trade trade : gateway.trades) {
            if (trade.phone.equals(phone) && test.test(trade)) {
                list.add(0, trade);
            }
        }
        list.sort(Comparator.comparing((Gateway.Trade trade) -> trade.time).reversed());
        return list;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String date(Gateway.Trade trade) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(trade.time);
    }

    /** One row as the app's Bill reads it. */
    private static Map<String, Object> bill(Gateway.Trade trade) {
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("tradingno", trade.serial);
        bill.put("tradingtype", trade.type);
        bill.put("tradingname", NAMES.getOrDefault(trade.type, trade.type));
        bill.put("tradingdate", date(trade));
        bill.put("money", money(trade.money));
        bill.put("status", trade.status);
        return bill;
    }

    /** Puts the income and expense of the successful trades into the reply. */
    private static void totals(List<Gateway.Trade> trades, Map<String, Object> reply) {
        BigDecimal in = BigDecimal.ZERO;
        BigDecimal out = BigDecimal.ZERO;
        for (Gateway.Trade trade : trades) {
            if (trade.status == 0 && "HC002".equals(trade.type)) {
                in = in.add(trade.money);
            } else if (trade.status == 0) {
                out = out.add(trade.money);
            }
        }
        reply.put("inmoney", money(in));
        reply.put("outmoney", money(out));
    }

    private static int page(Gateway.Request request) {
        try {
            return Math.max(1, Integer.parseInt(request.get("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** One page of the list: page, maxpage (at least 1) and the page's trades. */
    private static List<Gateway.Trade> page(List<Gateway.Trade> trades, int page, Map<String, Object> reply) {
        reply.put("page", page);
        reply.put("maxpage", Math.max(1, (trades.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        int from = Math.min(trades.size(), (page - 1) * PAGE_SIZE);
        return trades.subList(from, Math.min(trades.size(), from + PAGE_SIZE));
    }

    /** Rows grouped under a label, in list order: [{labelKey, listKey: [bill]}]. */
    private static List<Map<String, Object>> group(List<Gateway.Trade> trades, String labelKey, String listKey,
                                                   Function<Gateway.Trade, String> label) {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Gateway.Trade trade : trades) {
            groups.computeIfAbsent(label.apply(trade), key -> new ArrayList<>()).add(bill(trade));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> entry : groups.entrySet()) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put(labelKey, entry.getKey());
            group.put(listKey, entry.getValue());
            list.add(group);
        }
        return list;
    }

    private static Calendar calendar(Gateway.Trade trade) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(trade.time);
        return calendar;
    }

    private static boolean today(Gateway.Trade trade) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        return date(trade).startsWith(day);
    }

    private static boolean ofType(Gateway.Trade trade, String type) {
        return type.isEmpty() || "0".equals(type) || type.equals(trade.type);
    }

    private Map<String, Object> inoutrecord(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        List<Gateway.Trade> trades = trades(account.phone, Records::today);
        Map<String, Object> reply = new HashMap<>();
        totals(trades, reply);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Gateway.Trade trade : trades) {
            rows.add(bill(trade));
        }
        reply.put("resultlist", rows);
        return reply;
    }

    private Map<String, Object> tradingrecord(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        String type = request.get("tradingtype");
        String text = request.get("parameter").trim();
        List<Gateway.Trade> trades = trades(account.phone, trade -> ofType(trade, type)
                && (text.isEmpty() || (trade.serial + " " + NAMES.get(trade.type) + " " + money(trade.money) + " "
                + date(trade) + " " + trade.cardno + " " + trade.posno + " " + trade.fields.values()).contains(text)));
        Map<String, Object> reply = new HashMap<>();
        reply.put("resultlist", group(page(trades, page(request), reply), "month", "datalist",
                trade -> calendar(trade).get(Calendar.YEAR) + "-" + (calendar(trade).get(Calendar.MONTH) + 1)));
        return reply;
    }

    private Gateway.Trade find(String phone, String serial) {
        for (Gateway.Trade trade : gateway.trades) {
            if (trade.phone.equals(phone) && trade.serial.equals(serial)) {
                return trade;
            }
        }
        throw new Gateway.Refusal(91, "交易不存在");
    }

    private Map<String, Object> tradingdetail(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        Gateway.Trade trade = find(account.phone, request.need("tradingno"));
        if (!trade.type.equals(request.get("tradingtype"))) {
            throw new Gateway.Refusal(91, "交易不存在");
        }
        Map<String, Object> reply = new HashMap<>(trade.fields);
        reply.put("serial", trade.serial);
        reply.put("tradingtype", trade.type);
        reply.put("money", money(trade.money));
        reply.put("fee", money(trade.fee));
        reply.put("status", trade.status);
        reply.put("tradingdate", date(trade));
        reply.put("cardno", trade.cardno);
        reply.put("posno", trade.posno);
        return reply;
    }

    private Map<String, Object> monthstatistical(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        String[] month = request.need("month").split("-");
        int year;
        int monthOfYear;
        try {
            year = Integer.parseInt(month[0]);
            monthOfYear = Integer.parseInt(month[1]);
        } catch (RuntimeException e) {
            throw new Gateway.Refusal(92, "月份格式错误");
        }
        if (month.length != 2 || monthOfYear < 1 || monthOfYear > 12) {
            throw new Gateway.Refusal(92, "月份格式错误");
        }
        String type = request.get("tradingtype");
        List<Gateway.Trade> trades = trades(account.phone, trade -> ofType(trade, type)
                && calendar(trade).get(Calendar.YEAR) == year && calendar(trade).get(Calendar.MONTH) + 1 == monthOfYear);
        Map<String, Object> reply = new HashMap<>();
        totals(trades, reply);
        reply.put("resultlist", group(page(trades, page(request), reply), "day", "dayList",
                trade -> new SimpleDateFormat("yyyy-MM-dd").format(trade.time)));
        return reply;
    }

    /** A settlement's status, 0 to 5 as the app's QSRecord names them. */
    private static int settlement(Gateway.Trade trade) {
        Object status = trade.fields.get("liquidation");
        if (status != null) {
            return Integer.parseInt(status.toString());
        }
        if (trade.status == 1) {
            return 4;
        }
        return trade.status == 0 && !today(trade) ? 1 : 0;
    }

    private Map<String, Object> liquidation(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        List<Gateway.Trade> trades = trades(account.phone, trade -> "HC002".equals(trade.type));
        Map<String, Object> reply = new HashMap<>();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Gateway.Trade trade : page(trades, page(request), reply)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("tradingno", trade.serial);
            row.put("tradingname", "收款清算");
            row.put("tradingdate", date(trade));
            row.put("money", money(trade.money.subtract(trade.fee)));
            row.put("status", settlement(trade));
            rows.add(row);
        }
        reply.put("resultlist", rows);
        return reply;
    }

    private Map<String, Object> liquidationdetail(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        Gateway.Trade trade = find(account.phone, request.need("tradingno"));
        if (!"HC002".equals(trade.type)) {
            throw new Gateway.Refusal(91, "交易不存在");
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("tradingtype", trade.type);
        reply.put("serial", trade.serial);
        reply.put("cardno", trade.cardno);
        reply.put("posno", trade.posno);
        reply.put("money", money(trade.money.subtract(trade.fee)));
        reply.put("tradingdate", date(trade));
        reply.put("status", settlement(trade));
        return reply;
    }

    private Map<String, Object> withdrawal(Gateway.Request request) {
        Gateway.Account account = gateway.account(request);
        BigDecimal money;
        try {
            money = new BigDecimal(request.need("money"));
        } catch (NumberFormatException e) {
            throw new Gateway.Refusal(93, "提现金额有误");
        }
        if (money.signum() <= 0 || money.stripTrailingZeros().scale() > 2) {
            throw new Gateway.Refusal(93, "提现金额有误");
        }
        BigDecimal fee = gateway.reference.getJSONObject("withdrawalFees").getBigDecimal(request.need("type"));
        if (fee == null) {
            throw new Gateway.Refusal(94, "提现方式有误");
        }
        if (money.add(fee).compareTo(gateway.walletBalance(account.phone)) > 0) {
            throw new Gateway.Refusal(95, "可提现余额不足");
        }
        Gateway.Trade trade = new Gateway.Trade();
        trade.serial = new SimpleDateFormat("yyyyMMddHHmmss").format(trade.time)
                + String.format("%04d", gateway.trades.size() + 1);
        trade.type = "HC006";
        trade.phone = account.phone;
        trade.money = money;
        trade.fee = fee;
        trade.fields.put("type", request.get("type"));
        gateway.trades.add(trade);
        Map<String, Object> reply = new HashMap<>();
        reply.put("fee", money(fee));
        reply.put("balance", money(gateway.walletBalance(account.phone)));
        return reply;
    }
}
