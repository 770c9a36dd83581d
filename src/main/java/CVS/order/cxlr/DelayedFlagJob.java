package CVS.order.cxlr;

import CVS.LifecycleObject;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Enables or disables a button from an enabled flag kept across requests.
 */
class DelayedFlagJob extends LifecycleObject{
    private ScheduledTask timer;//pending timer, if any
    private OrderButtonPanel target;//panel that contains submit button
    private String key;//button id in osb panel
    private boolean enabled;//special flag to retain state request
    
    public DelayedFlagJob(CancelReplaceOrderPreview panel,OrderButtonPanel host,String cmd){
        Objects.requireNonNull(panel);
        this.target=host;
        this.key=cmd;
        // Starts enabled.
        enabled=true;
    }
    @Override
    public void release(){
        // Release is idempotent.
        if (isReleased2()){
            return;
        }
        cancelTimer();
        // After release, button calls throw and are swallowed.
        target=null;
        key=null;
        super.release();
    }
    private void cancelTimer(){
        synchronized(this){//keep controller and task in sync
            if (timer!=null){
                timer.cancelSafely();
                timer=null;
            }
        }
    }
    private void sendDisable(){
        try{
            target.disableButton(key);//disable submit button
        }catch(Throwable e){
            //do nothing important if control state behind
        }
    }
    /**
     * Re-enables only while the flag still says enabled.
     */
    private void sendEnable(){
        try{
            if (enabled){
                target.enableButton(key);//reenable button
            }
        }catch(Throwable e){
            //do nothing important if control state behind
        }
    }
    public void setEnabled(boolean flag){
        // Set before sending, so sendEnable sees the new value.
        enabled=flag;
        if (enabled){
            sendEnable();
        }
        if (!enabled){
            sendDisable();
        }
    }
}
