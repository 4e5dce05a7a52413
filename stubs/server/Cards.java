// Part of the server stand-in (see Gateway): credit cards (issue 8).
package server;

class Cards {

    static void register(Gateway gateway) {
    }
}
