/*
 * Push type codes, compared with the type string stored on each push.
 */
package com.cyvidor.hongdapay.push;

public class PushTypes {
	public static final String PUSH_CHAT_GROUP = "1";
}
