/*
 * Task that calls PadController.showPad when run; the controller makes one instance and queues it
 * for every show request.
 */
package CVS.orderentry.support;

import CVS.util.RunnableTask;

import java.util.Objects;

class ShowPadTask extends RunnableTask
{
    final PadController controller;
    
    
    ShowPadTask(PadController controller)
    {
        super();
        Objects.requireNonNull(controller);
        this.controller=controller;
    }
    
    
    public void execute()
    {
        controller.showPad();
    }
}
