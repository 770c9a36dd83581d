/*
 * Paints one weekday name as a clickable label, sized from the button font. A
 * DayButtonMouseHandler turns left clicks into notifySelected, which passes the day to the
 * listener. Two independent flags drive painting: separator draws a line along the top edge, and
 * highlighted switches both the text and the line to the selected color. Each setter repaints only
 * when its flag actually changes.
 */
package CVS.strategy.config;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

import CVS.marketmaking.schedule.Weekday;

/**
 * One of the days in the days bar.
 */
class DayButton extends TransparentPanel {

  private DaySelectionListener listener;
  private Weekday day;
  private boolean separator;
  private boolean highlighted;
  private DayButtonMouseHandler mouseListener;

  private ScheduleStyles styles;

  public DayButton(DaySelectionListener l, Weekday d,
      ScheduleStyles sty) {
    listener = l;
    day = d;
    styles = sty;
    highlighted = false;
    String text = d.toString();
    FontMetrics metrics = getFontMetrics(styles.getButtonFont());
    // Text width plus 3 pixels of padding on each side, which matches paintComponent drawing the
    // text at x = 3; height is the font's line height.
    moveBy(metrics.stringWidth(text) + 6, metrics.getHeight());
    mouseListener = new DayButtonMouseHandler(this);
    addMouseListener(mouseListener);
  }

  @Override
  public void dispose() {
    if (canClose())
      return;
    
    removeMouseListener(mouseListener);
    listener = null;
    
    super.dispose();
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2D = (Graphics2D) g;
    RenderingHintsCache renderingCache = RenderingHintsCache.getInstance();
    // The current hints are saved so they can be restored after drawing with the desktop hints.
    Map oldHints = renderingCache.getHints(g2D);
    renderingCache.setHints(g2D, renderingCache.getDesktopHints());

    if (highlighted) {
      g.setColor(styles.getSelectedColor());
    } else {
      g.setColor(styles.getDefaultColor());
    }
    if (separator) {
      g.drawLine(0, 0, getWidth(), 0);
    }

    g.setFont(styles.getButtonFont());
    FontMetrics metrics = g.getFontMetrics();
    int stringHeight = metrics.getAscent();
    int buttonHeight = getHeight();
    // Centers the ascent within the button: for height 20 and ascent 12 the baseline is 12 + (20 -
    // 12) / 2 = 16.
    g.drawString(day.toString(), 3, metrics.getAscent()
        + (buttonHeight - stringHeight) / 2);
    renderingCache.setHints(g2D, oldHints);
  }

  final void notifySelected() {
    // Read once into a local; after dispose clears the field, clicks reach no listener.
    DaySelectionListener l = listener;
    if (l != null) {
      l.onDaySelected(day);
    }
  }

  public void setSeparator(boolean flag) {
    if (separator == flag)
      return;
    separator = flag;
    repaint();
  }

  public void highlight() {
    if (highlighted)
      return;
    highlighted = true;
    repaint();
  }

  public void unhighlight() {
    if (!highlighted)
      return;
    highlighted = false;
    repaint();
  }

}
