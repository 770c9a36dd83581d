package CVS.order.cxlr;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * One-shot timer task that re-enables the submit button.
 */
class TimeoutTask extends ScheduledTask{
    final SubmitOrderJob owner;//job that created this task
    
    TimeoutTask(SubmitOrderJob context){
        Objects.requireNonNull(context);
        owner=context;
    }
    @Override
    public void execute(){
        //re-enable the button on the ui thread after the timer fires
        SwingUtils.invokeLater(new SendCancelTask(this));
        // Clears the job's reference so a later scheduleSubmit starts fresh.
        owner.cancelTimer();//clear the timer
    }
}
