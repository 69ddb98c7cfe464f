package util;

import java.util.Arrays;

/**
 * Text and array helpers of the loaders.
 */
public class StringUtils {
    /**
     * Splits text at each occurrence of the separator, taken literally; a separator written
     * regex-escaped ("\\|") is taken as the character it escapes.
     */
    public static String[] split(String text, String separator) {
        // Only a two-character escape such as "\\|" is unwrapped; any other separator is quoted as
        // given.
        String literal = separator.length() == 2 && separator.charAt(0) == '\\' ? separator.substring(1) : separator;
        // Limit -1 keeps trailing empty fields: "a|b|" gives "a", "b", "".
        return text.split(java.util.regex.Pattern.quote(literal), -1);
    }

    public static String[] tokenize(String text, String separator) {
        return split(text, separator);
    }

    public static String[] splitValues(String text, String separator) {
        return split(text, separator);
    }

    public static boolean contains(String[] values, String value) {
        if (values == null) return false;
        for (String v : values) {
            // Null entries are skipped, so a null value never matches.
            if (v != null && v.equals(value)) return true;
        }
        return false;
    }

    /** A copy of the array with count more (null) entries at the end. */
    public static int[][] grow(int[][] array, int count) {
        // Arrays.copyOf is shallow: the copy shares its rows with the original.
        return Arrays.copyOf(array, array.length + count);
    }

    public static int[][] expand(int[][] array, int count) {
        return grow(array, count);
    }

    public static int[][] growArray(int[][] array, int count) {
        return grow(array, count);
    }
}
