/*
 * Queued by SubmitOrderJob.submitNow; calls back its sendOrder, which disables the job's submit
 * button.
 */
package CVS.order.cxlr;

import CVS.util.RunnableTask;

import java.util.Objects;

class SendOrderTask extends RunnableTask{
    final SubmitOrderJob owner;//job that created this task
    
    SendOrderTask(SubmitOrderJob parent){
        Objects.requireNonNull(parent);
        owner=parent;
    }
    @Override
    public void execute(){
        owner.sendOrder();
    }
}
