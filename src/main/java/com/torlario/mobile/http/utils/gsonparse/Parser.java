package com.torlario.mobile.http.utils.gsonparse;

import com.obnozo.framework.http.HttpInputData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Converts a value of one type into another.
 *
 * @param <F>
 *            Java type to convert from.
 * @param <T>
 *            Java type to convert to.
 */
public interface Parser<F, T> {
	/**
	 * Convert a value.
	 *
	 * @throws IOException
	 *             if unable to convert the value.
	 */
	T convert(F value) throws IOException;

	/**
	 * Base factory; every method returns null unless overridden.
	 */
	abstract class Factory {
		/**
		 * Every default here returns null, so a subclass that overrides only some methods still
		 * returns null from the rest, and callers must check.
		 */
		public Object getObject(String str, Type type) {
			return null;
		}

		public String getString(Object object) {
			return null;
		}

		public HashMap<String, Object> getStringMap(Object object) {
			return null;
		}

		/**
		 * Returns a {@link Parser} for converting to an HTTP request body, or
		 * null if {@code type} cannot be handled by this factory.
		 */
		public Parser<?, HttpInputData> requestBodyParser(Type type) {
			// Null means this factory cannot handle the given type.
			return null;
		}

	}
}
