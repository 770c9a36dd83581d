/*
 * Shows a bordered, undecorated window whose multi-line text is sized to fit. setMessage splits
 * the text into lines, measures them and resizes the window and its panel. paintText draws the
 * same lines, and both lock the line list while reading or changing it. close releases the panel
 * and the list.
 */
package CVS.orderentry3;

import CVS.collections.ObjectList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JWindow;

class MessagePopup extends JWindow {
   private ObjectList lines;
   private MessagePopupPanel panel;
   /**
    * Set by close, so a second close returns at once instead of disposing the panel and list
    * again.
    */
   private boolean disposed;

   public MessagePopup() {
      super();
      this.disposed = false;
      this.setBounds(0, 0, 300, 150);
      this.panel = new MessagePopupPanel(this);
      this.lines = new ObjectList();
      this.setFont(new JLabel().getFont());
      this.setContentPane(this.panel);
      return;
   }

   public void close() {
      if (this.disposed)
         return;
      this.disposed = true;
      this.panel.dispose();
      this.lines.release();
      return;
   }

   void paintText(Graphics graphics) {
      Graphics2D g2 = (Graphics2D) graphics;
      graphics.setFont(this.getFont());
      g2.setColor(Color.WHITE);
      g2.fillRect(0, 0, this.getWidth(), this.getHeight());
      g2.setColor(Color.BLACK);
      g2.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
      FontMetrics metrics = graphics.getFontMetrics();
      synchronized(this.lines) {
         int i = 0;
         while(i < this.lines.size()) {
            String line = (String) this.lines.get(i);
            // Each line is inset 3 pixels and stacked one font height apart. The extra pixel
            // clears the top border, and adding the ascent turns the line top into a baseline.
            g2.drawString(line, 3, i * metrics.getHeight() + 1 + metrics.getAscent());
            i = i + 1;
         }
      }
      return;
   }

   public void setMessage(String message) {
      synchronized(this.lines) {
         this.lines.clear();
         // A null or blank message leaves the list empty, giving a window 6 wide and 2 high.
         if (message != null && message.trim().length() > 0) {
            StringTokenizer tokenizer = new StringTokenizer(message, "\n");
            while(tokenizer.hasMoreTokens()) {
               String line = tokenizer.nextToken();
               this.lines.add(line);
            }
         }
      }
      FontMetrics metrics = this.getFontMetrics(this.getFont());
      int width = 0;
      Iterator iterator = this.lines.iterator();
      while(iterator.hasNext()) {
         String line = (String) iterator.next();
         int lineWidth = metrics.stringWidth(line);
         if (lineWidth > width)
            width = lineWidth;
      }
      width += 6;
      int height = metrics.getHeight() * this.lines.size() + 2;
      this.panel.updateSize(width, height);
      this.setSize(width, height);
      this.invalidate();
      this.validate();
      this.validateTree();
      this.repaint();
      return;
   }

   @Override
   public void setVisible(boolean visible) {
      // Skips the call when the window is already in the requested state.
      if (this.isVisible() == visible)
         return;
      super.setVisible(visible);
      return;
   }
}
