/*
 * Stores string key/value pairs as rows with "key" and "value" columns behind a content provider
 * whose URI is built from the app's package name. When StorageEncrypt reports encryption on, set
 * AES-encodes each value before writing, and get and remove decode it after reading. The AES key
 * lives in app preferences under STORAGE_KEY plus the package name; it is generated on first need
 * and then reused, so writes and reads use the same key. set is an upsert: it queries for the key,
 * then updates a matching row or inserts a new one.
 */
package com.torlario.mobile.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obnozo.config.security.StorageEncrypt;
import com.obnozo.framework.facade.IStorage;

import fox.core.Platform;
import fox.core.security.aes.AESUtils;
import fox.core.util.AppUtils;
import fox.core.util.PreferencesUtil;

import java.security.SecureRandom;

/**
 * 本地存储
 */
public class LocalStorage implements IStorage {
    private static final String STORAGE_KEY = "storage_key";

    private Uri uri;
    private ContentResolver contentResolver;

    public LocalStorage() {
        uri = Uri.parse("content://" + AppUtils.getPackageName(Platform.getInstance().getApplicationContext()) + ".fox.provider.content/context");
        contentResolver = Platform.getInstance().getApplicationContext().getContentResolver();
    }

    @Override
    public void set(String key, String value) {
        if (StorageEncrypt.isEncrypt()) {
            // Only the value is encoded; the key stays as given so the "key=?" selections in every
            // method can match it.
            value = AESUtils.aesEncode(value, getAesKey());
        }
        String[] columns = new String[]{"key"};
        String[] values = new String[]{key};
        // This query only checks whether a row exists: moveToFirst is true for one or more
        // matches, so update rewrites every matching row's value; otherwise a new row is inserted.
        Cursor cursor = contentResolver.query(uri, columns, "key=?", values, null);
        if (cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("key", key);
            contentValues.put("value", value);
            contentResolver.update(uri, contentValues, "key=?", values);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("key", key);
            contentValues.put("value", value);
            contentResolver.insert(uri, contentValues);
        }
        cursor.close();
    }

    @Override
    public String get(String key) {
        String[] columns = new String[]{"value"};
        String[] values = new String[]{key};
        Cursor cursor = contentResolver.query(uri, columns, "key=?", values, null);
        String value = null;
        // The value stays null when the cursor is null or no row matched.
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        // The value is decoded after the cursor is closed, with the same preference-held key that
        // set used.
        if (StorageEncrypt.isEncrypt()) {
            value = AESUtils.aesDecode(value, getAesKey());
        }
        return value;
    }

    /**
     * Reads the saved key with "" as the default, so an empty result means none has been stored
     * yet and a new one is created.
     */
    private String getAesKey() {
        Context context = Platform.getInstance().getApplicationContext();
        String aesKey_sp = (String) PreferencesUtil.getInstance().init(context).getParam(STORAGE_KEY + AppUtils.getPackageName(context), "");
        if (TextUtils.isEmpty(aesKey_sp)) {
            //create one
            return createAesKey();
        } else {
            return aesKey_sp;
        }
    }

    /**
     * Builds 16 characters, each from SecureRandom.nextInt(62) over the 62-character alphabet
     * (index 0 to 61). The key is saved under the same preference name getAesKey reads, so later
     * calls return it instead of creating another.
     */
    private String createAesKey() {
        Context context = Platform.getInstance().getApplicationContext();
        // 16 random alphanumeric characters
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        String aesKey = builder.toString();
        PreferencesUtil.getInstance().init(context).saveParam(STORAGE_KEY + AppUtils.getPackageName(context), aesKey);
        return aesKey;
    }

    @Override
    public String remove(String key) {
        String[] columns = new String[]{"value"};
        String[] values = new String[]{key};
        Cursor cursor = contentResolver.query(uri, columns, "key=?", values, null);
        String value = null;
        // The value is read before the delete so it can be returned, and decoded afterwards; when
        // no row matches, nothing is deleted and null is returned.
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
            contentResolver.delete(uri, "key=?", values);
            if (StorageEncrypt.isEncrypt()) {
                value = AESUtils.aesDecode(value, getAesKey());
            }
        }
        cursor.close();
        return value;
    }

    @Override
    public void clear() {
        // A null selection deletes every row at this URI.
        contentResolver.delete(uri, null, null);
    }

    @Override
    public int getSize() {
        String[] columns = new String[]{"key"};
        Cursor cursor = contentResolver.query(uri, columns, null, null, null);
        // The row count is the number of stored entries.
        int size = cursor.getCount();
        cursor.close();
        return size;
    }

    @Override
    public boolean containsKey(String key) {
        String[] columns = new String[]{"key"};
        String[] values = new String[]{key};
        Cursor cursor = contentResolver.query(uri, columns, "key=?", values, null);
        int length = cursor.getCount();
        cursor.close();
        return length > 0;
    }

    @Override
    public boolean containsValue(String value) {
        String[] columns = new String[]{"key"};
        String[] values = new String[]{value};
        // The argument is matched against the stored column exactly as set wrote it, which is
        // ciphertext while encryption is on.
        Cursor cursor = contentResolver.query(uri, columns, "value=?", values, null);
        int length = cursor.getCount();
        cursor.close();
        return length > 0;
    }
}
