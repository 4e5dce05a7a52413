// Part of the server stand-in (see Gateway): trade records, settlements and withdrawals (issue 9).
package server;

class Records {

    static void register(Gateway gateway) {
    }
}
