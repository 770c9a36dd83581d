/*
 * Draws one row of the trailing stop rule list. getListCellRendererComponent copies the row's
 * rule, index, selection and list colours into fields and builds the text lines. It then fixes the
 * component size from font metrics. paintComponent later draws an icon and those lines from the
 * stored fields, so it depends on that call having run first for the current row.
 */
package CVS.ui.rules;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.chart.NamedItem;
import CVS.util.ColorUtil;
import CVS.util.ImageTools;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

class RuleCellRenderer extends DefaultListCellRenderer {
  private int ruleNumber;
  private TrailingStopCondition rule;
  private boolean selected;
  /**
   * Static icons are reloaded by every constructor and are shared across all renderers.
   */
  private static ImageIcon upIcon;
  private static ImageIcon downIcon;
  private Color foreground;
  private Color selectedForeground;
  private Color background;
  private Color selectedBackground;
  /**
   * Holds the current row's text; the first entry is drawn bold and the rest plain.
   */
  private ArrayList lines;

  private Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
  private Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
  private FontMetrics plainMetrics = getFontMetrics(plainFont);
  private FontMetrics boldMetrics = getFontMetrics(boldFont);

  public RuleCellRenderer() {
    upIcon = IconLoader.loadIcon("oe legend large");
    downIcon = ImageTools.toGrayIcon(upIcon);
    lines = new ArrayList();
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    // An empty string is passed so the default label paints only its background and border; the
    // text is drawn in paintComponent.
    super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
    ruleNumber = index;
    rule = (TrailingStopCondition) value;
    selected = isSelected;
    foreground = list.getForeground();
    selectedForeground = list.getSelectionForeground();
    background = list.getBackground();
    selectedBackground = list.getSelectionBackground();
    buildLines();
    updateSize();
    return this;
  }

  /**
   * Builds four lines: the rule number, the list of resolutions, the trigger resolution and the
   * tick distance of the exit stop. The number is one-based, so row index 0 shows as rule 1.
   */
  private void buildLines() {
    lines.clear();

    StringBuilder sb = StringBuilderPool.borrow();
    HashMap keyValues = new HashMap(1);

    keyValues.put("rule_numb", String.valueOf(ruleNumber + 1));
    sb.append(Messages.getMessage("OrderEntry", "id_rule_numb", keyValues));
    lines.add(sb.toString());
    sb.delete(0, sb.length());

    sb.append(Messages.getMessage("OrderEntry", "id_resolutions") + ": ");
    for (int i = 0; i < rule.resolutionCount(); i++) {
      if (i != 0) sb.append(", ");
      sb.append(rule.getResolution(i));
    }
    lines.add(sb.toString());
    sb.delete(0, sb.length());

    sb.append(Messages.getMessage("OrderEntry", "id_trigger_entry"));
    NamedItem trigger = rule.getTriggerResolution();
    // The cast gives both branches of the conditional one type. A rule without a trigger
    // resolution shows the "most recent" message instead.
    sb.append(trigger != null ? trigger : (Object) Messages.getMessage("OrderEntry", "id_most_recent"));
    lines.add(sb.toString());
    sb.delete(0, sb.length());

    sb.append(Messages.getMessage("OrderEntry", "id_exit_trail_stop"));
    sb.append(rule.getTicks());
    sb.append(Messages.getMessage("OrderEntry", "id_ticks"));
    lines.add(sb.toString());

    StringBuilderPool.recycle(sb);
  }

  /**
   * The height adds the line height plus 5 for every line. For example, a bold height of 15 and a
   * plain height of 13 give 20 + 3 × 18 = 74. The width is the widest line plus the icon width
   * plus 10.
   */
  private void updateSize() {
    int height = 0;
    int width = 0;

    for (int i = 0; i < lines.size(); i++) {
      String line = (String) lines.get(i);
      if (i == 0) {
        width = Math.max(boldMetrics.stringWidth(line), width);
        height += boldMetrics.getHeight() + 5;
      } else {
        width = Math.max(plainMetrics.stringWidth(line), width);
        height += plainMetrics.getHeight() + 5;
      }
    }
    width += upIcon.getIconWidth() + 10;

    // Preferred, minimum and maximum are set to the same size so the row cannot stretch or shrink.
    setPreferredSize(new Dimension(width, height));
    setMaximumSize(new Dimension(width, height));
    setMinimumSize(new Dimension(width, height));
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    Color savedColor = g.getColor();

    Color bg = selected ? selectedBackground : background;
    Color fg = selected ? selectedForeground : foreground;
    // Disabled rules draw in gray. If gray is too close to the background, a contrasting colour
    // replaces it. They also get the gray icon.
    if (rule.isEnabled() == false) {
      fg = Color.GRAY;
      if (ColorUtil.isTooSimilar(bg, fg)) fg = ColorUtil.findContrastColor(bg, fg, false);
    }
    g.setColor(fg);

    ImageIcon i = rule.isEnabled() ? upIcon : downIcon;
    int x = 3;
    // Shifting right by one halves the spare height, so the icon is centred vertically.
    int y = (getHeight() - i.getIconHeight()) >> 1;
    g.drawImage(i.getImage(), x, y, null);
    x += i.getIconWidth();
    x += 3;

    for (int j = 0; j < lines.size(); j++) {
      String line = (String) lines.get(j);
      if (j == 0) {
        g.setFont(boldFont);
        // The first baseline sits one bold line height plus 5 from the top. Later lines step down
        // by the plain font height alone.
        y = g.getFontMetrics().getHeight() + 5;
      } else {
        g.setFont(plainFont);
        y += g.getFontMetrics().getHeight();
      }
      g.drawString(line, x, y);
    }
    // The caller's colour is restored because the Graphics object is shared with other painting.
    g.setColor(savedColor);
  }
}
