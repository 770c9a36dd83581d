/*
 * Re-enables the submit button by calling cancelOrder on the SubmitOrderJob whose timer queued
 * this task.
 */
package CVS.order.cxlr;

import CVS.util.RunnableTask;

import java.util.Objects;

class SendCancelTask extends RunnableTask{
    final TimeoutTask owner;//task which created this task
    
    SendCancelTask(TimeoutTask parent){
        Objects.requireNonNull(parent);
        owner=parent;
    }
    @Override
    public void execute(){
        owner.owner.cancelOrder();
    }
}
