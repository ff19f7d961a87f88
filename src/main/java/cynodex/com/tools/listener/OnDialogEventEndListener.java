package cynodex.com.tools.listener;

/**
 * Desc:dialog交给外部处理的事件执行完毕后，执行dimiss
 */
public interface OnDialogEventEndListener {
    /**
     * 事件执行完毕的时候，方便dialog的暂停或继续执行
     * @param eventId 要执行的事件Id
     */
    void onEventEnd(int eventId);
}
