package CVS.contract;

import CVS.util.RunnableTask;

class RepaintTask extends RunnableTask {

   final PagePreview preview;
   
   RepaintTask(final PagePreview _owner) 
   {  this.preview = _owner;
      super();
   }

    /**
     * Runs through SwingUtils.invokeNowOrLater; preview.repaint reaches super.repaint only on the
     * event thread.
     */
    protected void execute() 
    {  preview.repaint();  
    
    }
}
