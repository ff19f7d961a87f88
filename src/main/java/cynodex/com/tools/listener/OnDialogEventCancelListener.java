package cynodex.com.tools.listener;

/**
 * Desc:交给外界处理事件的时候，返回不执行此事件
 */
public interface OnDialogEventCancelListener {
    /**
     * 事件被取消了执行回调
     * @param eventId 要执行的事件Id
     */
    void onEventCancel(int eventId);
}
