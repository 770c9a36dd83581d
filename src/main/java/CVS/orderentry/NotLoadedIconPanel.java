/*
 * Draws a single not-loaded icon at the left edge of its panel, which sits on the right of a combo
 * row or the editor, whenever the loaded flag is false; owners set this flag through setLoaded.
 * Its width is the icon size plus 6 pixels, recomputed on every font change after construction.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.IconLoader;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

class NotLoadedIconPanel extends ComponentPanel {
  /**
   * Constructor
   */
  NotLoadedIconPanel(final AccountsComboBox combo) {
    super();
    this.combo = combo;
    this.setOpaque(true);
    this.setFont(this.combo.plainFont);
  }

  void setLoaded(boolean loaded) {
    // The panel repaints only when the flag actually changes, since renderers call this for every
    // row.
    if (this.loaded != loaded) {
      this.loaded = loaded;
      repaint();
    }
  }

  @Override
  public void setFont(final Font font) {
    super.setFont(font);
    if (this.combo == null) {
      return; // the JPanel constructor sets the look and feel's font; the constructor sets it again
    }
    try {
      int availableHeight = 12;
      Font effectiveFont = font;
      if (effectiveFont == null) {
        effectiveFont = this.combo.plainFont;
      }
      if (effectiveFont != null) {
        availableHeight = effectiveFont.getSize();
      }

      // For example, a 12-point font with measureWidth 10 gives a width of 16.
      this.setWidth2(combo.measureWidth(availableHeight) + 6);
      this.repaint();
    } catch (final Throwable e) {
      ErrorReporter.report(e, this.getClass());
    }
  }

  @Override
  public void paintComponent(final Graphics parentG) {
    super.paintComponent(parentG);
    if (! loaded) {
      final Graphics2D g = (Graphics2D) parentG;
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);

      int fontSize = 12;
      Font effectiveFont = this.getFont();
      if (effectiveFont == null) {
        effectiveFont = this.combo.plainFont;
      }
      if (effectiveFont != null) {
        fontSize = effectiveFont.getSize();
      }
      final int iconWidth = combo.measureWidth(fontSize);
      final int iconHeight = iconWidth;

      String iconName = "account not yet loaded small";
      final ImageIcon icon = IconLoader.loadIconSized(
          iconName, (float) iconWidth, (float) iconHeight);
      // The icon is centered vertically at x 0, which leaves the extra 6 pixels empty on the
      // right.
      final int y = (this.getHeight() - iconHeight) / 2;
      g.drawImage(icon.getImage(), 0, y, this);
    }
  }

  final AccountsComboBox combo;
  /**
   * The flag starts as loaded, so nothing is drawn until an owner reports otherwise.
   */
  private volatile boolean loaded = true;
}
