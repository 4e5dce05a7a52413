// Part of the server stand-in (see Gateway): binding card readers (issue 6).
package server;

class Readers {

    static void register(Gateway gateway) {
    }
}
