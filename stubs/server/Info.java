// Part of the server stand-in (see Gateway): the information calls of the main, settings and help screens (issue 5).
package server;

class Info {

    static void register(Gateway gateway) {
    }
}
