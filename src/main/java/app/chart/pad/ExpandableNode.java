/*
 * Draws a collapsible header row: the text on the left, a line across the middle, and a triangle
 * toggle in a square at the right end. A click inside the toggle flips the state between EXPANDED
 * and CONTRACTED and then calls every registered ExpansionListener in the order they were added.
 * The state is read from OapSettings under the node's key when a style is applied, and saveState
 * writes it back under the same key. measure must run before paint so that textWidth is set when
 * the connecting line is drawn.
 */
package app.chart.pad;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectList;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

class ExpandableNode extends LifecycleObject
{
 /**
  * Font height plus 8 after measure runs; 20 until then.
  */
 private int             rowHeight;
 private int             textWidth;
 private int             totalWidth;
 /**
  * Holds the ExpansionListener objects; handleClick casts each entry to ExpansionListener.
  */
 private ObjectList      children;
 private String          key, text;
 private Rectangle       bounds, toggleBounds;

 private Color           textColor, buttonColor, buttonLineColor, pressedColor;
 private ExpansionState  state;
 private Font            font;
 private boolean         pressed;

 public ExpandableNode(String k, String t, OapSettings v)
 {
    super();

    key = k;
    text = t;
    totalWidth = 100;
    rowHeight = 20;
    bounds = new Rectangle(totalWidth, rowHeight);
    toggleBounds = new Rectangle(20, 20);
    // Only a default: applyStyle below replaces it with the stored status for the key, or EXPANDED
    // when none is stored.
    state = ExpansionState.EXPANDED;
    children = new ObjectList(1);

    applyStyle(v);
 }

 @Override
 public void release()
 {
    if (isReleased2()) return;

    children.release();

    super.release();
 }

 public void addListener(ExpansionListener l) {children.add(l);}

 public void removeListener(ExpansionListener l) {children.removeIdentity(l);}

 public ExpansionState getState() {return state;}

 public int getHeight() {return bounds.height;}

 public int getTotalWidth() {return totalWidth;}

 public int getRowHeight() {return rowHeight;}

 public void  setLocation(int x, int y)
 {
    bounds.setLocation(x, y);
    // Puts the toggle square flush with the right edge of bounds, aligned to the top. It uses the
    // current width, so call setSize before setLocation, or the toggle stays where the old width
    // put it.
    toggleBounds.setLocation(bounds.x + bounds.width - toggleBounds.width, bounds.y);
 }

 public void setSize(int w, int h)
 {
    bounds.setSize(w, h);
    // The toggle keeps its 20-pixel width and takes the full row height; its x is not changed
    // here.
    toggleBounds.setSize(toggleBounds.width, h);
 }

 public void translate(int dx, int dy)
 {
    bounds.translate(dx, dy);
    toggleBounds.translate(dx, dy);
 }

 public void measure(Graphics g)
 {
    FontMetrics    fm = g.getFontMetrics(font);

    textWidth = fm.stringWidth(text);
    // The 8 extra pixels give 4 pixels of padding above and below the text.
    rowHeight = fm.getHeight() + 8;
    // Text width plus 20 for the line gap and 20 for the toggle, so 60 pixels of text gives 100.
    // Bounds are not resized here.
    totalWidth = textWidth + 20 + 20;
 }

 public void paint(Graphics g, InteractionMode mode)
 {
    if (mode == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
    else g.setColor(textColor);

    g.setFont(font);

    Graphics2D         g2 = (Graphics2D) g;
    RenderingHintsCache       hints = RenderingHintsCache.getInstance();
    // Saves the caller's hints so they can be restored after the text is drawn with desktop hints.
    Map                orig = hints.getHints(g2);

    hints.setHints(g2, hints.getDesktopHints());
    // The text starts 5 pixels in, with its baseline 5 pixels above the bottom edge.
    g2.drawString(text, bounds.x + 5, bounds.y + bounds.height - 5);
    hints.setHints(g2, orig);

    int  s = bounds.y + (bounds.height >> 1);
    // The line starts 10 pixels past the end of the text at the vertical middle (height >> 1
    // halves it) and runs to the toggle's left edge.
    g.drawLine(bounds.x + textWidth + 10, s, toggleBounds.x, s);

    paintToggle(g, mode);
 }

 private void paintToggle(Graphics g, InteractionMode m)
 {
    if (pressed) g.setColor(pressedColor);
    else g.setColor(buttonColor);

    // Selection mode overrides both the pressed and the normal button colour.
    if (m == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);

    int     max = 7, t = toggleBounds.x + (toggleBounds.width >> 1);
    // Top of a 7-pixel-tall triangle centred in the toggle: with a 20-pixel toggle at y=0,
    // val=(20-7)>>1=6.
    int     val = toggleBounds.y + ((toggleBounds.height - max) >> 1);

    if (state == ExpansionState.EXPANDED)
    {
       // Row i spans t-i to t+i at val+i, so the fill widens downward to 13 pixels, with the apex
       // at the top.
       for (int i = 0; i < max; i++) g.drawLine(t - i, val + i, t + i, val + i);

       if (m == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
       else g.setColor(buttonLineColor);

       // Outlines the filled triangle: two sides from the apex, then the base.
       g.drawLine(t, val, t - max + 1, val + max - 1);
       g.drawLine(t, val, t + max - 1, val + max - 1);
       g.drawLine(t + max - 1, val + max - 1, t - max + 1, val + max - 1);
    }
    else
    {
       // Starts from the bottom row so the rows that follow widen upward, with the apex at the
       // bottom.
       val += max;

       for (int i = 0; i < max; i++) g.drawLine(t - i, val - i, t + i, val - i);

       if (m == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
       else g.setColor(buttonLineColor);

       g.drawLine(t, val, t - max + 1, val - max + 1);
       g.drawLine(t, val, t + max - 1, val - max + 1);
       g.drawLine(t + max - 1, val - max + 1, t - max + 1, val - max + 1);
    }
 }

 public boolean     handleHover(int x, int y) {return false;}

 public boolean     handleDrag(int x, int y) {return false;}

 public boolean     handleMove(int x, int y) {return false;}

 public boolean     handlePress(int x, int y)
 {
    // A press inside the toggle marks it pressed so paintToggle uses pressedColor; true tells the
    // caller to repaint.
    if (toggleBounds.contains(x, y))
    {
       pressed = true;

       return true;
    }

    // A press elsewhere clears an earlier pressed look and also returns true, because the look
    // changed.
    if (pressed)
    {
       pressed = false;

       return true;
    }

    return false;
 }

 /**
  * Returns true only when a pressed look was cleared.
  */
 public boolean     cancelPress()
 {
    if (pressed)
    {
       pressed = false;

       return true;
    }

    return false;
 }

 public boolean     handleRelease(int x, int y) {return false;}

 public boolean     handleClick(int x, int y)
 {
    if (toggleBounds.contains(x, y))
    {
       // The state is flipped before any listener is called, so each listener receives the new
       // state.
       state = (state == ExpansionState.EXPANDED) ? ExpansionState.CONTRACTED : ExpansionState.EXPANDED;

       for (int i = 0; i < children.size(); i++) ((ExpansionListener) children.get(i)).onStateChanged(state);

       return true;
    }

    return false;
 }

 public boolean     handleDoubleClick(int x, int y)
 {
    return false;
 }

 public boolean     handleWheel(int x, int y, int rotation) {return false;}

 public void        saveState(OapSettings v)
 {
    // Stored under the key given at construction; applyStyle reads it back.
    v.setStatus(key, state);
 }

 public void applyStyle(OapSettings v)
 {
    buttonColor = v.getBlendedColor();
    buttonLineColor = v.getShadowColor();
    textColor = v.getBlendedColor();
    pressedColor = v.getForeground();
    font = v.getBoldFont();
    state = v.getStatus(key);

    // With no stored status for the key, the node starts expanded.
    if (state == null) state = ExpansionState.EXPANDED;
 }
}
