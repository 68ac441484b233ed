/*
 * Reads, adds and deletes contacts through the ContactsContract provider, converting between
 * provider rows and JSON. search walks the Data table, one row per detail sorted by contact id,
 * and folds each contact's rows into one JSON object holding only the requested fields. save
 * builds one batch that inserts a raw contact and then its detail rows, each pointing back at it.
 * remove deletes the raw contacts of a contact id.
 */
package fox.core.proxy.contacts;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contacts of the device's address book, as JSON objects with id, displayName, name,
 * nickname, phoneNumbers and emails.
 */
public class BaseContactAccessorImpl extends BaseContactAccessor {

    public BaseContactAccessorImpl(Context context) {
        this.context = context;
    }

    /**
     * Every contact when options is null, else those whose display name contains
     * options.filter; only the requested fields are filled.
     */
    @Override
    public JSONArray search(JSONArray fields, JSONObject options) {
        HashMap<String, Boolean> populate = buildPopulationSet(fields);
        String filter = getJsonString(options, "filter");
        WhereOptions where = new WhereOptions();
        // LIKE matches the filter anywhere in the display name, and a % or _ in the filter acts as
        // a wildcard. An empty filter selects all rows.
        if (filter != null && !filter.isEmpty()) {
            where.setSelection(Data.DISPLAY_NAME + " LIKE ?");
            where.setSelectionArgs(new String[]{"%" + filter + "%"});
        }
        // Keyed by contact id; insertion order keeps the ascending order of the query.
        Map<Long, JSONObject> contacts = new LinkedHashMap<>();
        // Column order matters: addRow and field read by index, from 0 (_ID) through 7
        // (IS_PRIMARY).
        try (Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data._ID, Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.IS_PRIMARY},
                where.getSelection(), where.getSelectionArgs(), Data.CONTACT_ID + " ASC")) {
            // try-with-resources skips closing a null cursor, and the loop then adds nothing.
            while (cursor != null && cursor.moveToNext()) {
                long contactId = cursor.getLong(1);
                JSONObject contact = contacts.get(contactId);
                // The first row of a contact creates its object; the display name is the same on
                // every row, so it is taken once.
                if (contact == null) {
                    contact = new JSONObject();
                    contact.put("id", contactId);
                    if (isRequired("displayName", populate)) {
                        contact.put("displayName", cursor.getString(2));
                    }
                    contacts.put(contactId, contact);
                }
                addRow(contact, cursor, populate);
            }
        } catch (JSONException | RuntimeException e) {
            Log.e(LOG_TAG, "contacts cannot be read", e);
        }
        JSONArray result = new JSONArray();
        for (JSONObject contact : contacts.values()) {
            result.put(contact);
        }
        return result;
    }

    private void addRow(JSONObject contact, Cursor cursor, HashMap<String, Boolean> populate) throws JSONException {
        String mimeType = cursor.getString(3);
        // For a name row, DATA1, DATA2 and DATA3 are the display, given and family names. A later
        // name or nickname row replaces the earlier one, while phones and emails accumulate.
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType) && isRequired("name", populate)) {
            JSONObject name = new JSONObject();
            name.put("formatted", cursor.getString(4));
            name.put("givenName", cursor.getString(5));
            name.put("familyName", cursor.getString(6));
            contact.put("name", name);
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType) && isRequired("nickname", populate)) {
            contact.put("nickname", cursor.getString(4));
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && isRequired("phoneNumbers", populate)) {
            append(contact, "phoneNumbers", field(cursor));
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType) && isRequired("emails", populate)) {
            append(contact, "emails", field(cursor));
        }
    }

    private static JSONObject field(Cursor cursor) throws JSONException {
        JSONObject field = new JSONObject();
        field.put("id", String.valueOf(cursor.getLong(0)));
        // For phone and email rows, DATA1 is the number or address and DATA2 the numeric type,
        // returned as a string such as "2". pref is true when IS_PRIMARY is non-zero.
        field.put("type", String.valueOf(cursor.getInt(5)));
        field.put("value", cursor.getString(4));
        field.put("pref", cursor.getInt(7) != 0);
        return field;
    }

    private static void append(JSONObject contact, String key, JSONObject value) throws JSONException {
        // The array is created on first use, so a contact without phones has no phoneNumbers key
        // at all.
        JSONArray array = contact.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            contact.put(key, array);
        }
        array.put(value);
    }

    /**
     * Adds the contact as a new raw contact with its name, nickname, phone numbers and emails.
     */
    @Override
    public boolean save(JSONObject contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Must stay first, because every data row back-references the id this insert returns. A
        // null account type and name leave the contact attached to no account.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
        JSONObject name = contact.optJSONObject("name");
        String displayName = getJsonString(contact, "displayName");
        // A name row is always written; displayName wins over name.formatted, and missing parts
        // stay null.
        ops.add(data(StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, displayName != null ? displayName : getJsonString(name, "formatted"))
                .withValue(StructuredName.GIVEN_NAME, getJsonString(name, "givenName"))
                .withValue(StructuredName.FAMILY_NAME, getJsonString(name, "familyName")).build());
        String nickname = getJsonString(contact, "nickname");
        if (nickname != null) {
            ops.add(data(Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, nickname).build());
        }
        addFields(ops, contact.optJSONArray("phoneNumbers"), Phone.CONTENT_ITEM_TYPE, Phone.NUMBER);
        addFields(ops, contact.optJSONArray("emails"), Email.CONTENT_ITEM_TYPE, Email.ADDRESS);
        // Any exception from the batch is logged and returns false.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "contact cannot be saved", e);
            return false;
        }
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, mimeType);
    }

    private void addFields(ArrayList<ContentProviderOperation> ops, JSONArray fields, String mimeType, String column) {
        // A missing array adds nothing, and entries without a value are skipped. Only the value is
        // written, so a given type or pref is dropped.
        for (int i = 0; fields != null && i < fields.length(); i++) {
            String value = getJsonString(fields.optJSONObject(i), "value");
            if (value != null) {
                ops.add(data(mimeType).withValue(column, value).build());
            }
        }
    }

    @Override
    public boolean remove(String id) {
        try {
            // Deletes every raw contact under that contact id; returns true when at least one row
            // went.
            return context.getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?", new String[]{id}) > 0;
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "contact cannot be removed", e);
            return false;
        }
    }
}
