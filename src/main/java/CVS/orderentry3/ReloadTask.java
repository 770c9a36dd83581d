package CVS.orderentry3;

import CVS.util.RunnableTask;

/**
 * Rebuilds the contents of an order entry panel.
 */
class ReloadTask extends RunnableTask
{
   ///////////////////
   // Fields
   ///////////////////

   /** the panel */
   final OrderEntryPanel panel;

   ///////////////////
   // Constructors
   ///////////////////

   ReloadTask(OrderEntryPanel panel)
   {
      super();
      this.panel = panel;
   }

   ///////////////////
   // Public Methods (RunnableTask implementation)
   ///////////////////

   @Override
   public void execute()
   {
      // rebuild adds components without clearing, so removeAll must run first or every row would
      // appear twice.
      panel.removeAll();
      panel.rebuild();
      panel.revalidate();
      panel.repaint();
   }
}
