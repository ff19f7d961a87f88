package cynodex.com.tools.listener;

/**
 * Desc:全部事件执行完毕后回调
 */
public interface OnAllEventEndListener {
    /**
     * 执行完毕后回调
     */
    void onAllEventEnd();
}
