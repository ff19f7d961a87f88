/*
 * Shows a loading dialog while a batch of events runs and dismisses it when the batch ends.
 * Callers on any thread post start, end and cancel messages to a Handler bound to the constructing
 * thread, and handleMessage applies them there in order. eventCount holds how many identified
 * events the batch expects, and eventStatistics holds how many have ended. An end or cancel with a
 * negative identify dismisses at once without counting. Identified ones are counted until the two
 * totals meet, and then the batch closes.
 */
package cynodex.com.tools.helper;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cynodex.com.tools.listener.DialogController;
import cynodex.com.tools.listener.OnAllEventEndListener;
import cynodex.com.tools.listener.OnDialogEventCancelListener;
import cynodex.com.tools.listener.OnDialogEventEndListener;

public class DialogShowingHelper implements Handler.Callback {
    private static final int EVENT_START = 1;
    private static final int EVENT_END = 2;
    private static final int EVENT_DISMISS = 3;
    private static final int EVENT_CANCEL = 4;

    private Handler handler;
    private DialogController dialogController;
    /**
     * Expected number of identified ends per batch. It is 1 unless set through the constructor or
     * resetEventCount, and each identified cancel lowers it.
     */
    private volatile int eventCount;
    private OnAllEventEndListener onAllEventEndListener;
    private OnDialogEventEndListener onDialogEventEndListener;
    private OnDialogEventCancelListener onDialogEventCancelListener;
    /**
     * Identified ends counted in the current batch. It is reset to 0 when a batch ends or the
     * dialog is dismissed.
     */
    private volatile int eventStatistics;
    /**
     * Set true when a batch ends or the dialog is dismissed, and false on start and on each
     * counted end.
     */
    private boolean isEnd;

    private String tag;

    public void setTag(String tag){
        this.tag = tag;
    }

    public void resetEventCount(int count){
        eventCount = count;
    }

    public void setOnAllEventEndListener(OnAllEventEndListener allEventEndListener){
        onAllEventEndListener = allEventEndListener;
    }

    public void setOnDialogEventCancelListener(OnDialogEventCancelListener onDialogEventCancelListener){
        this.onDialogEventCancelListener = onDialogEventCancelListener;
    }

    public void setOnDialogEventEndListener(OnDialogEventEndListener onDialogEventEndListener){
        this.onDialogEventEndListener = onDialogEventEndListener;
    }



    public DialogShowingHelper(DialogController controller){
        this(controller, 1);
    }

    /**
     * The Handler uses the Looper of the constructing thread, so every listener and dialog call
     * runs on that thread.
     */
    public DialogShowingHelper(DialogController controller, int count){
        handler = new Handler(this);
        dialogController = controller;
        eventCount = count;
    }

    public boolean isEventEnd(){
        return isEnd;
    }

    public void eventStart(){
        handler.sendEmptyMessage(EVENT_START);
    }

    /**
     * The default identify of -1 does not count toward the batch. It makes handleMessage dismiss
     * the dialog at once.
     */
    public void eventEnd(){
        eventEnd(-1);
    }

    public void eventEnd(int identify){
        // This is checked on the caller's thread before the end is counted. Several ends can
        // therefore be queued past eventCount. Ending the batch removes any that are still queued.
        if(eventCount > eventStatistics){
            Message endMsg = handler.obtainMessage(EVENT_END, identify, 0);
            endMsg.sendToTarget();
        }
    }

    public void eventCancel(){
        eventCancel(-1);
    }

    public void eventCancel(int identify){
        if(eventCount > eventStatistics){
            Message endMsg = handler.obtainMessage(EVENT_CANCEL, identify, 0);
            endMsg.sendToTarget();
        }
    }

    /**
     * Posts the same message as eventStart. eventStatistics is not cleared, so counts from an
     * unfinished batch carry over.
     */
    public void eventRestart(){
        handler.sendEmptyMessage(EVENT_START);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_START:
                if(dialogController != null)
                    dialogController.showLoadingDialog();
                isEnd = false;
                Log.i("DialogShowingHelper", "start, eventCount:　" + eventCount + ", eventStatistics: " + eventStatistics + ", tag: " + tag);
                break;
            case EVENT_END:
                // For example, with eventCount 3, eventEnd(0), eventEnd(1) and eventEnd(2) raise
                // eventStatistics to 1, 2 and 3, and the third closes the batch. eventEnd()
                // instead dismisses without touching the count.
                if(msg.arg1 < 0){
                    handler.sendEmptyMessage(EVENT_DISMISS);
                    break;
                }
                eventStatistics++;
                if(onDialogEventEndListener != null){
                    onDialogEventEndListener.onEventEnd(msg.arg1);
                }
                isEnd = false;
                Log.i("DialogShowingHelper", "loading, eventCount:" + eventCount + ", eventStatistics:" + eventStatistics + ", tag: " + tag);
                // The batch ends once every expected event has ended (see endBatch).
                if(eventCount == eventStatistics){
                    endBatch();
                    Log.i("DialogShowingHelper", "end, eventCount:　" + eventCount + ", eventStatistics: " + eventStatistics + ", tag: " + tag);
                }
                break;
            case EVENT_DISMISS:
                Log.i("DialogShowingHelper", "dismiss, eventCount:　" + eventCount + ", eventStatistics: " + eventStatistics + ", tag: " + tag);
                // Ends still queued are removed so they are not counted into the next batch.
                handler.removeMessages(EVENT_END);
                if(dialogController != null)
                    dialogController.dimissLoadingDialog();
                isEnd = true;
                eventStatistics = 0;
                break;
            case EVENT_CANCEL:
                if(msg.arg1 < 0) {
                    handler.sendEmptyMessage(EVENT_DISMISS);
                }else {
                    // A cancelled identified event lowers the expected total for good. Call
                    // resetEventCount before reusing the helper. Completion is checked here as
                    // well, since the cancelled event may have been the last outstanding one.
                    eventCount--;
                }
                // The cancel listener gets the identify for both kinds of cancel, including -1
                // after a dismiss has been posted.
                if(onDialogEventCancelListener != null){
                    onDialogEventCancelListener.onEventCancel(msg.arg1);
                }
                // For example, with eventCount 2 and one event ended, cancelling the other lowers
                // eventCount to 1. That equals eventStatistics, so the batch closes.
                if(msg.arg1 >= 0 && eventCount == eventStatistics){
                    endBatch();
                }
                break;
        }
        return false;
    }

    /**
     * Ends a complete batch: queued ends are dropped, the dismiss is posted (it runs after the
     * all-end listener) and the counter resets for the next batch.
     */
    private void endBatch() {
        handler.removeMessages(EVENT_END);
        handler.sendEmptyMessage(EVENT_DISMISS);
        if(onAllEventEndListener != null){
            onAllEventEndListener.onAllEventEnd();
        }
        isEnd = true;
        eventStatistics = 0;
    }
}
