/*
 * Request model that adds no fields and sends only what BasicModel holds.
 */
package com.cyvidor.hongdapay.models.RequstModdels;

public class Collection extends BasicModel {
}
