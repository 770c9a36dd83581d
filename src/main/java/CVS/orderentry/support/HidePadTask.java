/*
 * Task that calls PadController.hidePad when run; the controller makes one instance and queues it
 * for every hide request.
 */
package CVS.orderentry.support;

import CVS.util.RunnableTask;

import java.util.Objects;

class HidePadTask extends RunnableTask
{
    final PadController controller;
    
    
    HidePadTask(PadController controller)
    {
        super();
        Objects.requireNonNull(controller);
        this.controller=controller;
    }
    
    
    public void execute()
    {
        controller.hidePad();
    }
}
