/*
 * A translucent white layer laid over a pane to show a centred message with a preloader icon while
 * it blocks input. It takes focus and swallows every key event itself. Mouse events go to
 * OverlayMouseRelay and OverlayMouseMotionRelay, which swallow them too. showMessage makes the
 * overlay visible and hideOverlay hides it again.
 */
package CVS.workspace;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import CVS.IconLoader;

class MessageOverlay extends JComponent implements FocusListener,KeyListener
{
   public MessageOverlay( AbstractContentPane owner)
   {
      this.owner = Objects.requireNonNull(owner);
      setFocusable(true);
      setFocusCycleRoot(true);
      setOpaque(false);

      Color temp = Color.WHITE;

      // Alpha 0x8C is 140 of 255, about 55% opaque, so the pane beneath shows through.
      temp = new Color(temp.getRed(),temp.getGreen(),temp.getBlue(),0x8C);

      // Field initializers run before this constructor body, so messageLabel already exists when
      // the overridden setBackground uses it.
      setBackground(temp);

      setLayout(new GridBagLayout());

      add(messageLabel,new GridBagConstraints());

      messageLabel.setOpaque(false);
      messageLabel.setBorder(border);

      addMouseListener(new OverlayMouseRelay(this));
      addMouseMotionListener(new OverlayMouseMotionRelay(this));
      addKeyListener(this);
      addFocusListener(this);
   }

   @Override
   protected void paintComponent(Graphics context)
   {
      // Because the component is non-opaque, it paints its own translucent background over its
      // whole bounds.
      context.setColor(getBackground());
      context.fillRect(0,0,getSize().width,getSize().height);
   }

   @Override
   public void setBackground(Color value)
   {
      super.setBackground(value);
      // Whatever colour is passed, the label's own background stays white.
      messageLabel.setBackground(overlayBackground);
   }

   @Override
   public void keyPressed(KeyEvent context)
   {
      requestFocusInWindow();
      context.consume();
   }

   @Override
   public void keyTyped(KeyEvent context)
   {
      requestFocusInWindow();
      context.consume();
   }

   @Override
   public void keyReleased(KeyEvent context)
   {
      requestFocusInWindow();
      context.consume();
   }

   @Override
   public void focusGained(FocusEvent context)
   {
   }

   @Override
   public void focusLost(FocusEvent context)
   {
   }

   public void showMessage(String message)
   {
      // A null or empty message still shows the overlay, only without the label, so input is
      // blocked with no text.
      if(message != null && message.length() > 0)
      {
         messageLabel.setVisible(true);
         messageLabel.setText(message);
         messageLabel.setVerticalTextPosition(JLabel.BOTTOM);
         messageLabel.setHorizontalTextPosition(JLabel.CENTER);
         messageLabel.setIcon(IconLoader.loadIcon("Preloader"));
         messageLabel.setForeground(getForeground());
         requestFocusInWindow();
      }
      else
         messageLabel.setVisible(false);

      MessageOverlay.this.setVisible(true);
   }

   @Override
   public void setVisible(boolean value)
   {
      // Focus is requested before the component becomes visible.
      if(value == true)
         requestFocus();

      super.setVisible(value);
   }

   public void hideOverlay()
   {
      setCursor(null);
      MessageOverlay.this.setVisible(false);
   }

   final AbstractContentPane owner;
   private Border border = new EmptyBorder(10,10,10,10);
   private JLabel messageLabel = new JLabel();
   private Color overlayBackground = Color.WHITE;
}
