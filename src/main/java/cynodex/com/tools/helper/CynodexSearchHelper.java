/*
 * Runs a search supplied by the caller on a background HandlerThread and delivers its result on
 * the thread that built the helper. search posts the input to the worker, where searchAction runs.
 * Its result is posted to resultHandler, whose callback is this class's handleMessage, and that
 * calls searchResult with the same what code. The callback must be set before any message is
 * handled, and release clears both queues and stops the thread.
 */
package cynodex.com.tools.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CynodexSearchHelper<S, R> implements Handler.Callback {
    private HandlerThread workThread = new HandlerThread("cynodex_search");
    private Handler resultHandler, sendHandler;
    private CynodexSearchCallBack<S, R> searchCallBack;


    public CynodexSearchHelper() {
        workThread.start();
        // Handler() binds to the Looper of the constructing thread, so the helper must be built on
        // a thread that has one.
        resultHandler = new Handler(this);
    }

    public void search(int what, S inputText) {
        if (sendHandler == null) {
            sendHandler = new Handler(workThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(searchCallBack == null) {
                        throw new RuntimeException("you must call setSearchCallBack(searchCallBack) first");
                    }
                    int what = msg.what;
                    //msg.obj is input text
                    S key = (S)msg.obj;
                    R r = searchCallBack.searchAction(what, key);
                    // The field is read once into a local, so the null check and the send use the
                    // same value even if release clears the field in the meantime.
                    Handler handler = resultHandler;
                    if (handler != null) {
                        handler.obtainMessage(what, r).sendToTarget();
                    }
                }
            };
        }
        sendHandler.obtainMessage(what, inputText).sendToTarget();
    }

    public void setSearchCallBack(CynodexSearchCallBack<S, R> searchCallBack) {
        this.searchCallBack = searchCallBack;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(searchCallBack == null) {
            throw new RuntimeException("you must call setSearchCallBack(searchCallBack) first");
        }
        //msg.obj is search result
        R r = (R)msg.obj;
        searchCallBack.searchResult(msg.what, r);
        return false;
    }

    public void release() {
        resultHandler.removeCallbacksAndMessages(null);
        if(sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }
        if(workThread != null) {
            workThread.quit();
        }
        workThread = null;
        resultHandler = null;
        sendHandler = null;
    }

    public interface CynodexSearchCallBack<S, R> {
        R searchAction(int what, S input);
        void searchResult(int what, R result);
    }
}
