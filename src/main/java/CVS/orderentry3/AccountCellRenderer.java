/*
 * Renders each account in the editor's JList as an icon plus three lines of drawn text, in place
 * of the default label text. getListCellRendererComponent stores the cell's OrderPair and hands
 * the superclass an empty string, so the label itself shows only the icon from getIcon.
 * paintComponent then draws the name in the editor's font and the two balances in a smaller font
 * derived from it.
 */
package CVS.orderentry3;

import CVS.IconLoader;
import CVS.ComponentsV2.FontFactory;
import CVS.i18n.Messages;
import CVS.r.order.OrderPair;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.SwingConstants;

class AccountCellRenderer
   extends DefaultListCellRenderer
{
   private OrderPair account;
   /**
    * Point size for smallFont. It is read once in the constructor, so changing it later does not
    * change drawing.
    */
   float fontSize = 11.0F;
   Font smallFont;
   final AccountsListEditor editor;

   AccountCellRenderer(AccountsListEditor editor) {
      super();
      Objects.requireNonNull(editor);
      this.editor = editor;
      smallFont = FontFactory.deriveFontBySize(editor.font, fontSize);
   }

   @Override
   public void paintComponent(Graphics graphics) {
      // Text starts at x 60, to the right of the icon the superclass paints, on baselines 35, 50
      // and 65, one line every 15 pixels. The list's fixed cell height of 60 plus the font size
      // keeps the last line inside the cell.
      super.paintComponent(graphics);
      this.setHorizontalTextPosition(SwingConstants.RIGHT);
      byte left = 60;
      byte width = 35;
      if (this.getAccountIcon() != null) {
         ;
      }

      graphics.setFont(editor.font);
      graphics.drawString(Messages.getMessage("OrderEntry", "Name") + ": " + account.getKey(), left, width);
      graphics.setFont(smallFont);
      graphics.drawString(Messages.getMessage("OrderEntry", "Start-of-Day Account Balance") + ": " + account.getFirst(), left, width + 15);
      graphics.drawString(Messages.getMessage("OrderEntry", "Securities On Deposit") + ": " + account.getSecond(), left, width + 30);
   }

   @Override
   public Component getListCellRendererComponent(JList accountJList, Object object, int n, boolean isSelected, boolean cellHasFocus) {
      // Passing an empty value stops the superclass from painting toString text under the custom
      // lines. A value that is not an OrderPair leaves account null.
      super.getListCellRendererComponent(accountJList, "", n, isSelected, cellHasFocus);
      if (object instanceof OrderPair) {
         account = (OrderPair) object;
      } else {
         account = null;
      }

      return this;
   }

   public ImageIcon getAccountIcon() {
      try {
         StringBuffer buffer = new StringBuffer();
         buffer.append("order_entry/logo/");
         buffer.append("TT_Account");
         buffer.append(".png");
         return IconLoader.loadIcon(buffer.toString());
      } catch (Throwable e) {
         return null;
      }
   }

   @Override
   public Icon getIcon() {
      return this.getAccountIcon();
   }
}
