/*
 * Outcome shared by a password change's work and completion steps. It starts as a failure with no
 * message.
 */
package CVS.orderentry3;

import java.util.Objects;

class PasswordChangeResult {
   boolean success;
   String errorMessage;

   PasswordChangeResult(ChangePasswordPanel dialog) {
      super();
      Objects.requireNonNull(dialog);
      this.success = false;
      this.errorMessage = null;
      return;
   }
}
