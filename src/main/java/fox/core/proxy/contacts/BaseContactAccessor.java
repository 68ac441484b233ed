package fox.core.proxy.contacts;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement save, search and remove; this class holds the shared field-selection and
 * JSON helpers.
 */
public abstract class  BaseContactAccessor {

	protected final String LOG_TAG = "ContactsAccessor";
	/**
	 * This field is not assigned in this class.
	 */
	protected Context context;                          // Application context

	public abstract boolean save(JSONObject contact);

	public abstract JSONArray search(JSONArray fields, JSONObject options);

	public abstract boolean remove(String id);

	/**
	 * Create a ContactAccessor
	 * Only subclass can create a helper for a specific api level.
	 */
	public BaseContactAccessor(){
	}

	/**
	 * Holds a selection string and its arguments for a query. It is an inner class, so each
	 * instance is tied to an accessor.
	 */
	class WhereOptions {
		private String selection;
		private String[] selectionArgs;

		public void setSelection(String selection) {
			this.selection = selection;
		}

		public String getSelection() {
			return this.selection;
		}

		public void setSelectionArgs(String[] selectionArgs) {
			this.selectionArgs = selectionArgs;
		}

		public String[] getSelectionArgs() {
			return this.selectionArgs;
		}
	}

	/**
	 * Checks whether the given contact field is flagged as required in the map.
	 */
	protected boolean isRequired(String key, HashMap<String,Boolean> map) {
		Boolean retval = map.get(key);
		// A field missing from the map counts as not required.
		return (retval == null ? false : retval.booleanValue());
	}

	/**
	 * This method will read the fieldlist of requested contact fields from the
	 * search criteria and set a hashmap flag for each contact field required
	 * to be populated.
	 *
	 * @param fields JSONArray
	 * @return HashMap<String,Boolean> hashmap of fields requested
	 */
	protected HashMap<String, Boolean> buildPopulationSet(JSONArray fields) {
		HashMap<String,Boolean> map = new HashMap<String,Boolean>();
		try {
			// An empty list or a single "*" selects all thirteen fields. The && binds before ||,
			// so "*" counts only when it is the only element.
			if (fields.length() == 0 || fields.length() == 1 && "*".equals(fields.getString(0))) {
				map.put("displayName", true);
				map.put("name", true);
				map.put("nickname", true);
				map.put("phoneNumbers", true);
				map.put("emails", true);
				map.put("addresses", true);
				map.put("ims", true);
				map.put("organizations", true);
				map.put("birthday", true);
				map.put("note", true);
				map.put("urls", true);
				map.put("photos", true);
				map.put("categories", true);
			} else {
				// Matching is by prefix, so a sub-field such as "name.givenName" flags "name".
				// Unknown names are ignored.
				for (int i = 0; i < fields.length(); i++) {
					String key = fields.getString(i);
					if (key.startsWith("displayName")) {
						map.put("displayName", true);
					} else if (key.startsWith("name")) {
						map.put("name", true);
					} else if (key.startsWith("nickname")) {
						map.put("nickname", true);
					} else if (key.startsWith("phoneNumbers")) {
						map.put("phoneNumbers", true);
					} else if (key.startsWith("emails")) {
						map.put("emails", true);
					} else if (key.startsWith("addresses")) {
						map.put("addresses", true);
					} else if (key.startsWith("ims")) {
						map.put("ims", true);
					} else if (key.startsWith("organizations")) {
						map.put("organizations", true);
					} else if (key.startsWith("birthday")) {
						map.put("birthday", true);
					} else if (key.startsWith("note")) {
						map.put("note", true);
					} else if (key.startsWith("urls")) {
						map.put("urls", true);
					} else if (key.startsWith("photos")) {
						map.put("photos", true);
					} else if (key.startsWith("categories")) {
						map.put("categories", true);
					}
				}
			}
		} catch (JSONException e) {
					// A JSON error stops the loop, and the fields flagged so far are returned.
					Log.e(LOG_TAG, e.getMessage(), e);
		}
		return map;
	}


	/**
	 * Pull a string attribute out of a JSON object. Handles "null" string and converts to null
	 *
	 * @param a Attributes object from which to pull string attributes
	 * @param key the key of the attribute to return
	 * @return the attribute if present, otherwise null
	 */
	protected String getJsonString(JSONObject a, String key) {
		if (a != null) {
			// A missing key gives "" rather than null, so this method returns "" for it. Only a
			// JSON null (read as "null") yields null.
			String val = a.optString(key);  // could return "null" as a String
			if (val != null && !"null".equals(val)) {
				return val;
			}
		}
		return null;
	}

}
