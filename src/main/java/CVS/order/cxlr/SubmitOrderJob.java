package CVS.order.cxlr;

import CVS.LifecycleObject;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.util.Objects;

/**
 * Disables the submit button on submit and re-enables it one second after scheduleSubmit.
 */
class SubmitOrderJob extends LifecycleObject{
    /**
     * Guarded by this object's monitor.
     */
    private ScheduledTask refreshTimer;//timer to activate button
    private OrderButtonPanel target;//panel that contains submit button
    private String key;//button id in osb panel
    
    public SubmitOrderJob(OrderPreviewPanel context,OrderButtonPanel host,
        String cmd){
        Objects.requireNonNull(context);
        target=host;
        key=cmd;
    }
    @Override
    public void release(){
        // Release is idempotent.
        if (isReleased2()){
            return;
        }
        cancelTimer();
        // After release, button calls throw inside the try blocks and are swallowed.
        target=null;
        key=null;
        super.release();
    }
    public void submitNow(){
        synchronized(this){//keep controller and task in sync
            // Stops a pending re-enable so it cannot turn the button back on after submission.
            cancelTimer();
        }
        //perform this action on the ui thread
        SwingUtils.invokeLater(new SendOrderTask(this));
    }
    public void scheduleSubmit(){
        synchronized(this){//keep controller and task in sync
            // Replaces any pending timer, so at most one re-enable is ever pending.
            cancelTimer();
            //re-enable the button after one second
            refreshTimer=new TimeoutTask(this);
            TimerRegistry.getInstance().getGroup("Order Entry").
                attachOnce(refreshTimer,1000);
        }
    }
    final void cancelTimer(){
        synchronized(this){//keep controller and task in sync
            if (refreshTimer!=null){
                refreshTimer.cancelSafely();
                refreshTimer=null;
            }
        }
    }
    final void sendOrder(){
        try{
            // Errors are swallowed so a stale or released panel cannot break submission.
            target.disableButton(key);//disable submit button
        }catch(Throwable e){
            //do nothing important if control state behind
        }
    }
    final void cancelOrder(){
        try{
            target.enableButton(key);//re-enable button
        }catch(Throwable e){
            //do nothing important if control state behind
        }
    }
}
