/*
 * Task that repaints a PagePreview, used when a repaint is requested off the event thread.
 */
package CVS.contract;

import CVS.util.RunnableTask;

class RepaintTask extends RunnableTask {

   final PagePreview preview;
   
   RepaintTask(final PagePreview _owner) 
   {  super();
      this.preview = _owner;
   }

    protected void execute() 
    {  preview.repaint();  
    
    }
}
