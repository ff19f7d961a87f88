package cynodex.com.tools.listener;

/**
 * Desc:文本内容改变处理接口
 */
public interface StringContentChangeResolver {
    /**
     * 过滤后的数据回调，与上层解耦
     */
    void onContentChangeResolver(String content);
}
