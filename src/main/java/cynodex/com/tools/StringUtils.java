package cynodex.com.tools;

/**
 * Character tests for names.
 */
public class StringUtils {

    /**
     * True for a CJK unified ideograph, the block that holds the Chinese characters of names.
     */
    public static boolean isChineseWord(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
    }
}
