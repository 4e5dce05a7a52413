// Part of the server stand-in (see Gateway): reader sign-in, terminal activation and the card payments (issue 7).
package server;

class Payments {

    static void register(Gateway gateway) {
    }
}
