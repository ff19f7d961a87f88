/*
 * Contract for showing and closing a loading dialog on request.
 */
package cynodex.com.tools.listener;

public interface DialogController {
    /**
     * 显示加载对话框
     */
    void showLoadingDialog();

    /**
     * 关闭加载对话框
     */
    void dimissLoadingDialog();

}
