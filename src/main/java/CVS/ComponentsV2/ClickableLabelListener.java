package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.UrlBuilder;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Gives a label link behaviour: the second colour and a hand cursor while the pointer is over it,
 * and a click opens its URL in a browser.
 */
class ClickableLabelListener extends MouseListenerAdapter {
   private final InfoPanel2 panel;
   private final JComponent component;
   private final Color normalColor;
   private final Color hoverColor;
   private final UrlBuilder url;

   ClickableLabelListener(InfoPanel2 panel, JComponent component, Color normalColor, Color hoverColor, UrlBuilder url) {
      super();
      this.panel = panel;
      this.component = component;
      this.normalColor = normalColor;
      this.hoverColor = hoverColor;
      this.url = url;
   }

   @Override
   public void handleClicked(MouseEvent e) {
      if (this.url != null) {
         this.panel.openUrl(this.url);
      }
   }

   @Override
   public void handleEntered(MouseEvent e) {
      if (this.hoverColor != null) {
         this.component.setForeground(this.hoverColor);
      }
      this.component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
   }

   @Override
   public void handleExited(MouseEvent e) {
      this.component.setForeground(this.normalColor);
      this.component.setCursor(Cursor.getDefaultCursor());
   }
}
