/*
 * Task that, when executed, requests keyboard focus for the owning translation panel's text pane.
 */
package CVS.i18n;

import CVS.util.MonitorTask;

class FocusTextAction extends MonitorTask {

   final TranslationTextPanel owner;

   FocusTextAction(TranslationTextPanel owner) {
      super();

      this.owner = owner;
   }

   @Override
   public void execute() {
      owner.textPane.requestFocus();
   }
}
