/*
 * Runs the panel's disableYes; disableYes posts this task to reach the event thread.
 */
package CVS.crashreport;

import CVS.util.RunnableTask;

class HideYesTask extends RunnableTask {
   final TechSupportPanel panel;

   HideYesTask(TechSupportPanel panelNone) {
      this.panel = panelNone;
   }

   @Override
   protected void execute() {
      this.panel.disableYes();
   }
}
