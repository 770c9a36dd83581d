/*
 * Paints buttons flat with rounded corners in a regular or a confirmation color scheme, chosen
 * through the two factory methods. installDefaults sets an empty border, a bold font and the
 * scheme's colors. StyledButtonListener then swaps the background and border on hover and press,
 * and paint reads them on every repaint. paint fills the parent's background, draws the rounded
 * body, an outline for regular buttons, a dashed focus box and the centred text.
 */
package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class StyledButtonUI extends BasicButtonUI {

   /**
    * Shared by every instance; paint overwrites textBounds each time, and paintFocus ignores all
    * three.
    */
   private static Rectangle iconBounds = new Rectangle();
   private static Rectangle textBounds = new Rectangle();
   private static Rectangle viewBounds = new Rectangle();
   
   private static final Color CONFIRM_DISABLED_BG =     new Color(0xa2b4c9);
   static final Color CONFIRM_BG =                      new Color(0x4e709f);
   static final Color CONFIRM_HOVER_BG =                new Color(0x5b82b9);
   private static final Color CONFIRM_FG =              Color.white;
   private static final Color CONFIRM_FOCUS_COLOR =     Color.WHITE;

   private static final Color REGULAR_DISABLED_BG  =    new Color(0xF9F9F9);
   static final Color REGULAR_BG = Color.WHITE;
   static final Color REGULAR_HOVER_BG =                new Color(0xF5F5F5);
   private static final Color REGULAR_FG =              Color.BLACK;
   private static final Color REGULAR_FOCUS_COLOR =     Color.BLACK;

   private static final Color DISABLED_TEXT_COLOR =     ThemeColors.DISABLED_GRAY;
   private static final Color BORDER_ENABLED_COLOR =    new Color(0xD0D0D0);
   private static final Color BORDER_DISABLED_COLOR =   new Color(0xE9E9E9);

   final ButtonStyle style;
   Border normalBorder;
   ComponentBevelBorder pressedBorder;
   private Color focusColor;

   public static ButtonUI createRegular() {
      return new StyledButtonUI(ButtonStyle.REGULAR);
   }

   public static ButtonUI createConfirmation() {
      return new StyledButtonUI(ButtonStyle.CONFIRMATION);
   }

   /**
    * Private, so instances come only from the two factories; each call makes a new instance with
    * its own borders.
    */
   private StyledButtonUI(ButtonStyle style) {
      this.style = style;

      normalBorder = BorderFactory.createEmptyBorder();
      pressedBorder = new ComponentBevelBorder(true);
      pressedBorder.setColors(Color.WHITE, new Color(0x8b897a));

      focusColor = style == ButtonStyle.CONFIRMATION ? CONFIRM_FOCUS_COLOR : REGULAR_FOCUS_COLOR;
   }

   @Override
   protected void installDefaults(AbstractButton button) {
      button.setBorder(normalBorder);
      button.setFont(
         FontFactory.deriveFontByStyle(button.getFont(), FontStyle.STYLE_BOLD));
      button.setBackground(style == ButtonStyle.CONFIRMATION ? CONFIRM_BG : REGULAR_BG);
      button.setForeground(style == ButtonStyle.CONFIRMATION ? CONFIRM_FG : REGULAR_FG);
   }

   @Override
   public void paint(Graphics graphics, JComponent component) {
      Graphics2D g2 = (Graphics2D)graphics;
      Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      AbstractButton button = (AbstractButton) component;
      ButtonModel model = button.getModel();
      int width = component.getWidth();
      int height = component.getHeight();

      Container parent = button.getParent();
      // Filling with the parent's background first makes the corners outside the rounded shape
      // match what surrounds the button.
      Paint bg = parent != null ? parent.getBackground() : null;
      g2.setPaint(bg);

      g2.fillRect(0, 0, width, height);

      // Enabled buttons use their current background, which the listener switches between the base
      // and hover colors; disabled ones use the scheme's fixed disabled color.
      if (button.isEnabled())
         g2.setPaint(button.getBackground());
      else
         g2.setPaint(style == ButtonStyle.CONFIRMATION ? CONFIRM_DISABLED_BG : REGULAR_DISABLED_BG);
      g2.fillRoundRect(0, 0, width, height, 8, 8);

      // Only regular buttons get an outline, and not while pressed; the -1 keeps the one-pixel
      // line inside the component.
      if(style == ButtonStyle.REGULAR && !model.isPressed()) {
         g2.setPaint(model.isEnabled() ? BORDER_ENABLED_COLOR : BORDER_DISABLED_COLOR);
         g2.drawRoundRect(0, 0, width - 1, height - 1, 8, 8);
      }

      if (!model.isPressed() && button.isFocusPainted() && button.hasFocus()) {
         paintFocus(graphics, button, iconBounds, textBounds, viewBounds);
      }

      // The graphics font is switched to bold for drawing, and f is restored at the end.
      Font f = graphics.getFont();
      if(f.getStyle() != Font.BOLD) {
         graphics.setFont(FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD));
      }
      String text = button.getText();

      FontMetrics fm = button.getFontMetrics(button.getFont());
      textBounds.width = fm.stringWidth(text);
      textBounds.height = fm.getHeight();
      // Centres the text: a 100x30 button with text 40 wide and 16 high puts its box at 30,7, and
      // the baseline lands at 7 plus the ascent. Only the text is drawn here, not the icon.
      textBounds.x = (button.getWidth() -  textBounds.width) / 2;
      textBounds.y = (button.getHeight() -  textBounds.height) / 2;
      paintText(g2, component, textBounds, text);

      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
      g2.setFont(f);
   }

   @Override
   protected BasicButtonListener createButtonListener(AbstractButton b) {
      return new StyledButtonListener(this, b);
   }

   @Override
   protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
      AbstractButton b = (AbstractButton) c;
      ButtonModel model = b.getModel();
      FontMetrics fm = g.getFontMetrics(c.getFont());
      int mnemonicIndex = b.getDisplayedMnemonicIndex();

      // A pressed button draws its text one pixel down and to the right; the translation is undone
      // afterward so later painting is not shifted.
      if (model.isPressed()) {
         g.translate(1, 1);
      }

      // Confirmation buttons keep their foreground color when disabled; only regular ones switch
      // to the disabled gray.
      if(style == ButtonStyle.REGULAR && !model.isEnabled())
         g.setColor(DISABLED_TEXT_COLOR);
      else
         g.setColor(b.getForeground());
      BasicGraphicsUtils.drawStringUnderlineCharAt(c, (Graphics2D) g, text, mnemonicIndex,
         textRect.x + getTextShiftOffset(),
         textRect.y + fm.getAscent() + getTextShiftOffset());

      if (model.isPressed()) {
         g.translate(-1, -1);
      }
   }

   @Override
   protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
      // Draws a dashed box inset 3 pixels on each side: on a 100x30 button it starts at 3,3 and is
      // 94 by 24.
      int width = b.getWidth();
      int height = b.getHeight();
      g.setColor(focusColor);
      BasicGraphicsUtils.drawDashedRect(g, 3, 3, width - 6, height - 6);
   }

}
