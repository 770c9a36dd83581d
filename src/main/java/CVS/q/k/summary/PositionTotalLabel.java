/*
 * Tab pane whose colours are held by the HighlightRenderer it is built with. updateBackground sets
 * the highlight colour plus a contrasting black or white text colour. updateTextColor sets the
 * alternate text colour to contrast with the colour it is given. Both repaint.
 */
package CVS.q.k.summary;

import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.themes.ColorUtils;
import CVS.util.ColorUtil;

import java.awt.Color;

import javax.swing.JTabbedPane;

public class PositionTotalLabel extends CloseAndMaxTabbedPane {

  private final HighlightRenderer owner;

  public PositionTotalLabel(HighlightRenderer owner) {
    super(JTabbedPane.TOP, owner);
    this.owner = owner;
    // Starts with white colours, hidden scroll buttons and no opaque fill, until a theme is
    // applied.
    setSelectedTabColor(Color.WHITE);
    setBackground(Color.WHITE);
    setScrollButtonsVisible(false);
    setOpaque(false);
  }

  public void updateBackground(Color bg) {
    owner.setHighlightColor(bg);
    Color fg = ColorUtils.isDark(bg) ? Color.WHITE : Color.BLACK;
    owner.setTextColor(fg);
    repaint();
  }

  public void updateTextColor(Color fg) {
    Color towner = ColorUtil.isDark(fg) ? Color.WHITE : Color.BLACK;
    owner.setAltTextColor(towner);
    repaint();
  }
}
