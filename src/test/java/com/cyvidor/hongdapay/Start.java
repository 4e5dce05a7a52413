/*
 * Lets a person drive the app by hand: main runs this class through JUnit so that the Robolectric
 * runner sets up the app, and run() prints the screen, then reads one command per line from
 * standard input until the input ends or a line reads "quit". The first word picks a Driver call,
 * and the screen is printed again after every handled command, even one that failed.
 */
package com.cyvidor.hongdapay;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start: runs the app in Robolectric as a phone would and takes one command a line from
 * standard input (see README). Its name matches no surefire pattern, so `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The exit status is 0 only when the session ended without a failure.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Driver driver = new Driver();
        System.out.print(driver.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            // Splitting into at most three words keeps the rest of the line, spaces included, as
            // the text for type.
            String[] words = line.trim().split(" ", 3);
            try {
                switch (words[0]) {
                    case "type":
                        driver.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "click":
                        // The text starts after "click ", so it may contain spaces; a bare "click"
                        // throws, and the catch prints the error.
                        driver.click(line.trim().substring(6));
                        break;
                    case "item":
                        driver.item(words[1], Integer.parseInt(words[2]));
                        break;
                    case "sign":
                        driver.sign(words[1]);
                        break;
                    case "back":
                        driver.back();
                        break;
                    case "dialog":
                        driver.dialog(line.trim().substring(7));
                        break;
                    case "start":
                        driver.start(words[1]);
                        break;
                    case "card": {
                        // Splitting on runs of spaces lets extra spaces between the card's words
                        // be ignored; the PIN defaults to 123456 when none is given.
                        String[] card = line.trim().split(" +");
                        driver.card(card[1], card[2], card.length > 3 && card[3].equals("chip"),
                                card.length > 4 ? card[4] : "123456");
                        System.out.println("card: " + card[1]);
                        // A card command prints a confirmation line instead of the screen.
                        continue;
                    }
                    case "push":
                        driver.push(line.trim().substring(5));
                        break;
                    case "wait":
                        driver.waitFor(Long.parseLong(words[1]));
                        break;
                    // A blank line prints nothing.
                    case "":
                        continue;
                    default:
                        System.out.println("unknown command: " + line);
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            System.out.print(driver.screen());
        }
    }
}
