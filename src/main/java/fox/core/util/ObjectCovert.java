package fox.core.util;

public class ObjectCovert {

    /**
     * Converts a configuration value to Boolean or String; null stays null.
     */
    public static Object convert(Object value, Class<?> target) {
        if (value == null) {
            return null;
        }
        if (target == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
        }
        if (target == String.class) {
            return value.toString();
        }
        return value;
    }
}
