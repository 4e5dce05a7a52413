/*
 * Checks that saved state outlives the in-memory copy. A User is saved, its static instance is
 * wiped, and the reloaded User must still have its phone, name, audit level and reader list until
 * User.clear. PosKeyUtil must keep one key per reader serial until a single clear removes them
 * all. The Robolectric runner supplies the Android application context these calls need.
 */
package com.cyvidor.hongdapay.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.common.PosKeyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {

    /** What a new process sees: no User in memory, only what the database holds. */
    private static void forgetLoadedUser() throws Exception {
        // Reflection nulls the private static field named instance, so the next User.load cannot
        // return the cached object. A rename of that field in User breaks this helper with
        // NoSuchFieldException.
        Field instance = User.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void userSurvivesARestartUntilCleared() throws Exception {
        forgetLoadedUser();
        User user = JSONObject.parseObject("{\"resultCode\":\"0\",\"realname\":\"张三\",\"audit\":3,"
                + "\"poslist\":\"[{\\\"posno\\\":\\\"A1B2C3\\\",\\\"posgenre\\\":\\\"1\\\"}]\"}", User.class);
        user.setPhone("13800138000");
        user.save();

        forgetLoadedUser();
        User loaded = User.load();
        assertEquals("13800138000", loaded.getPhone());
        assertEquals("张三", loaded.getRealname());
        assertEquals(3, loaded.getAudit());
        assertEquals("[{\"posno\":\"A1B2C3\",\"posgenre\":\"1\"}]", loaded.getPoslist());

        // After clear, load still returns a User rather than null, since getPhone is called on it,
        // but that User carries no phone.
        User.clear();
        forgetLoadedUser();
        assertNull(User.load().getPhone());
    }

    @Test
    public void posKeysAreKeptPerReaderAndClearedTogether() {
        Context ctx = RuntimeEnvironment.getApplication();
        PosKeyUtil.saveKey(ctx, "A1B2C3", "00FF");
        // Two serials with different keys show that keys are stored per reader and not as one
        // shared value.
        PosKeyUtil.saveKey(ctx, "D4E5F6", "11EE");
        assertEquals("00FF", PosKeyUtil.readKey(ctx, "A1B2C3"));
        assertEquals("11EE", PosKeyUtil.readKey(ctx, "D4E5F6"));
        // clear takes no serial, yet both keys read back as null afterwards.
        PosKeyUtil.clear(ctx);
        assertNull(PosKeyUtil.readKey(ctx, "A1B2C3"));
        assertNull(PosKeyUtil.readKey(ctx, "D4E5F6"));
    }
}
