/*
 * Keeps the owning SmtpConfigPanel's senderEmail and receiverEmail equal to its two address fields
 * by copying both texts on every key release, so saving and radio switching use the latest typing;
 * failures are reported, not thrown.
 */
package CVS.G.email;

import CVS.util.ErrorReporter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

class EmailKeyListener extends KeyAdapter {
  final SmtpConfigPanel owner;
  
  EmailKeyListener(SmtpConfigPanel panel) {
    this.owner = Objects.<SmtpConfigPanel>requireNonNull(panel);
  }
  
  @Override
  public void keyReleased(KeyEvent e) {
    updateEmails();
  }
  
  private void updateEmails() {
    try {
      this.owner.senderEmail = this.owner.senderField.getText();
      this.owner.receiverEmail = this.owner.receiverField.getText();
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "SMTP Config Panel - Update Emails");
    } 
  }
}
