/*
 * Reads the device address book for the script-side "getAddressBook" action once the READ_CONTACTS
 * permission is granted. call asks PermissionHelper for the permission on every request and runs
 * invoke only from the granted callback, so results arrive asynchronously. A refusal reports
 * CONTACT_PERMISSION_IS_NOT_ENABLED. invoke queries BaseContactAccessorImpl and flattens each
 * contact into a small fixed-shape object.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.contacts.BaseContactAccessorImpl;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ContactsNative is acts as a proxy while use js call the Contacts related
 * methods.
 * <p/>
 */
public class ContactsNative implements INative {

    @Override
    public void init(Context ctx) {
    }

    @Override
    public void call(final String action, final String param, final ICallback callback) {
        PermissionCallback permissionCallback = new PermissionCallback() {

            @Override
            public void onPermissionGranted(String[] permission) {
                invoke(action, param, callback);
            }

            @Override
            public void onPermissionDeclined(String[] permission) {
                callback.run(GlobalCode.Contact.CONTACT_PERMISSION_IS_NOT_ENABLED, GlobalCode.Contact.getMsgByCode(
                                GlobalCode.Contact.CONTACT_PERMISSION_IS_NOT_ENABLED),
                        "");
            }

        };
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, new String[]{
                ResourseUtil.getStringById(R.string.contact)
        }, permissionCallback);

    }

    /**
     * Any exception while reading or reshaping contacts is reported as CONTACT_GET_FAIL rather
     * than "2"; this includes a contact without a numeric "id" and a phone entry without "value".
     * Unknown actions get "2".
     */
    public void invoke(String action, String param, final ICallback callback) {
        Context context = Platform.getInstance().getContext();
        try {
            if ("getAddressBook".equalsIgnoreCase(action)) {
                BaseContactAccessorImpl contactAccessor = new BaseContactAccessorImpl(context);

                JSONArray fields = new JSONArray();
                JSONArray contacts = contactAccessor.search(fields, null);
                JSONArray implContacts = new JSONArray();
                int contactsLength = contacts.length();
                for (int i = 0; i < contactsLength; i++) {
                    JSONObject contact = contacts.getJSONObject(i);
                    // Each output entry always has id, name, nickname, displayName and iphoneNums;
                    // absent source fields become "", so callers see the same keys for every
                    // contact.
                    JSONObject info = new JSONObject();
                    // The id is read as a long and sent as a string, for example 42 becomes "42".
                    info.put("id", String.valueOf(contact.getLong("id")));
                    if (contact.has("name")) {
                        // Only the family name is taken from the structured name object; its other
                        // members are ignored, and a name without familyName gives "".
                        JSONObject name = contact.getJSONObject("name");
                        if (name.has("familyName")) {
                            info.put("name", name.getString("familyName"));
                        } else {
                            info.put("name", "");
                        }
                    } else {
                        info.put("name", "");
                    }
                    if (contact.has("nickname")) {
                        info.put("nickname", contact.getString("nickname"));
                    } else {
                        info.put("nickname", "");
                    }
                    if (contact.has("displayName")) {
                        info.put("displayName", contact.getString("displayName"));
                    } else {
                        info.put("displayName", "");
                    }
                    // Phone entries are reduced to their "value" strings, for example
                    // [{"value":"123"}] becomes ["123"]; with no phone numbers iphoneNums is the
                    // empty string, not an empty array.
                    if (contact.has("phoneNumbers")) {
                        JSONArray phoneNumbers = new JSONArray();
                        JSONArray phoneinfoArray = contact.getJSONArray("phoneNumbers");
                        int length = phoneinfoArray.length();
                        for (int j = 0; j < length; j++) {
                            JSONObject phoneinfoJsonObject = phoneinfoArray.getJSONObject(j);
                            phoneNumbers.put(phoneinfoJsonObject.getString("value"));
                        }
                        info.put("iphoneNums", phoneNumbers);
                    } else {
                        info.put("iphoneNums", "");
                    }
                    implContacts.put(info);
                }
                callback.run("0", "", implContacts);

            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            LogHelper.err(ContactsNative.class, e.getMessage());
            callback.run(GlobalCode.Contact.CONTACT_GET_FAIL, GlobalCode.Contact.getMsgByCode(GlobalCode.Contact.CONTACT_GET_FAIL), "");
        }
    }
}
