/*
 * Runs the panel's enableYes; enableYes posts this task to reach the event thread.
 */
package CVS.crashreport;

import CVS.util.RunnableTask;

class ShowYesTask extends RunnableTask {
   final TechSupportPanel panel;

   ShowYesTask(TechSupportPanel panelNone) {
      this.panel = panelNone;
   }

   @Override
   protected void execute() {
      this.panel.enableYes();
   }
}
