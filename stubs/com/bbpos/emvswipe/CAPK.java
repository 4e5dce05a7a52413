// Stand-in for the EmvSwipe SDK's CAPK (a certification authority public key record); the project
// only names the type in listener methods.
package com.bbpos.emvswipe;

/**
 * Empty here, unlike the SDK's class, which holds the key's data.
 */
public class CAPK {
}
