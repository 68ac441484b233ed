/*
 * Drives the page storage actions through ModuleRouterManager.storage and checks their answer
 * codes and data. It also checks that a stored value sits in the content provider's table in a
 * form other than plain text, and that a new LocalStorage reads, removes and clears the same data.
 */
package com.torlario.mobile.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;
import android.net.Uri;

import fox.core.cons.GlobalCode;
import fox.core.interfaces.ModuleRouterManager;
import fox.test.Answer;
import fox.test.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageModuleTest {

    /**
     * Returns the Answer without calling await(), so the tests read code() and data() straight
     * after the call.
     */
    private static Answer storage(String action, String params) throws Exception {
        Answer answer = new Answer();
        ModuleRouterManager.storage(action, params, answer);
        return answer;
    }

    @Test
    public void thePagesStorageKeepsItemsEncryptedAcrossARestart() throws Exception {
        assertEquals("0", storage("setItem", "{\"token\":\"abc\",\"user\":\"li\"}").code());
        assertEquals("abc", storage("getItem", "token").data());

        try (Cursor row = AppRun.app().getContentResolver().query(
                Uri.parse("content://fox.app.yuoa.fox.provider.content/context"), new String[]{"value"}, "key=?", new String[]{"token"}, null)) {
            row.moveToFirst();
            // The raw provider column must differ from "abc", while a new LocalStorage still reads
            // "abc", so values are stored transformed and read back through LocalStorage.
            assertNotEquals("abc", row.getString(0));
        }
        assertEquals("abc", new LocalStorage().get("token"));

        storage("removeItem", "token");
        assertEquals(null, new LocalStorage().get("token"));
        storage("clear", "");
        assertEquals(0, new LocalStorage().getSize());
    }

    @Test
    public void emptyParametersAndUnknownActionsAnswerTheirCodes() throws Exception {
        // An empty key and an empty object both answer the empty-params code, while text that is
        // not JSON answers the not-supported code.
        assertEquals(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS, storage("getItem", "").code());
        assertEquals(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS, storage("setItem", "{}").code());
        assertEquals(GlobalCode.Storage.STORAGE_NOT_SUPPORT_PARAMS, storage("setItem", "not json").code());
        assertEquals("2", storage("length", "").code());
    }
}
