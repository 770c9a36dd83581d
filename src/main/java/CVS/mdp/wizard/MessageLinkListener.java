package CVS.mdp.wizard;

import CVS.util.BrowserHelper;
import CVS.util.FlaggedBrowserDescriptor;

import java.util.Objects;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens a link clicked in the wizard's outcome message in the system browser.
 */
class MessageLinkListener implements HyperlinkListener {
   final WizardPanel panel;

   MessageLinkListener(WizardPanel panel) {
      this.panel = Objects.requireNonNull(panel);
   }

   @Override
   public void hyperlinkUpdate(HyperlinkEvent e) {
      if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
         return;
      }
      FlaggedBrowserDescriptor browser = new FlaggedBrowserDescriptor();
      browser.setUrlString(e.getURL() != null ? e.getURL().toString() : e.getDescription());
      BrowserHelper.openOsBrowser(browser);
   }
}
