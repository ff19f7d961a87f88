/*
 * Shared key names and mode numbers for passing image chooser options, a data map and a position
 * between screens.
 */
package cynodex.com.tools;

public class CynodexConst {
    // 图片选择相关常量
    public static String KEY_IMAGE_CHOOSE_MODE = "mode";
    public static String KEY_IMAGE_CHOOSE_MAX = "max";
    // 最大值或最小值
    public static String KEY_IMAGE_CHOOSE_LIMIT = "limit";
    // 是否马上进入选中的状态
    public static String KEY_IMAGE_CHOOSE_CHECKABLE = "checkable";

    // intent传递实例对象参数map集合
    public static String KEY_DATA = "data";

    public static String KEY_POSITION = "position";

    /**
     * The three mode codes 1, 2 and 3 are distinct, so a receiver can compare the value read under
     * the mode key against them.
     */
    public static int VALUE_MODE_SINGLE = 1;
    public static int VALUE_MODE_MULTI = 2;
    public static int VALUE_MODE_CAMERA = 3;
}
