/*
 * Annotated activity that adds nothing beyond BaseActivity; onCreate only calls the superclass.
 */
package com.cyvidor.hongdapay.activities;

import android.os.Bundle;

import org.androidannotations.annotations.EActivity;

@EActivity
public class ResetPayPwdActivity extends BaseActivity {
	  @Override
	    public void onCreate(Bundle savedInstanceBundle) {
	        super.onCreate(savedInstanceBundle);	        
	    }
}
