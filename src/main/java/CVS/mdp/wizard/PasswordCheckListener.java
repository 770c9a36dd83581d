/*
 * Check-box listener that asks its ConnectionSettingsStep to recompute which fields are enabled on
 * every toggle, ignoring the text and checked state.
 */
package CVS.mdp.wizard;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class PasswordCheckListener implements CheckListener {
   final ConnectionSettingsStep controller;

   PasswordCheckListener(ConnectionSettingsStep controller) {
      Objects.requireNonNull(controller);
      this.controller = controller;
   }

   @Override
   public void checkPerformed(String text, boolean checked) {
      this.controller.updateFieldsEnabled();
   }
}
