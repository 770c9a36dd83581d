/*
 * On a test-button click, asks the panel to save its current entries into the SmtpConfig singleton
 * first, so the SmtpTestPanel that opens next works with what the user entered.
 */
package CVS.G.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class TestButtonListener implements ActionListener {
  final SmtpConfigPanel owner;
  
  TestButtonListener(SmtpConfigPanel panel) {
    this.owner = Objects.<SmtpConfigPanel>requireNonNull(panel);
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    this.owner.saveConfig(SmtpConfig.getInstance());
    (new SmtpTestPanel()).show(this.owner, false);
  }
}
