// Part of the server stand-in (see Gateway): real-name and merchant authentication (issue 10).
package server;

class Merchants {

    static void register(Gateway gateway) {
    }
}
