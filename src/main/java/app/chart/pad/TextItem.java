/*
 * Single-line label that measures its text with its own font, or with the graphics' current font
 * when none is set. It draws the text so that the top of the text sits at bounds.y. measure must
 * run before paint, because the ascent it records sets the baseline and is 0 until then.
 */
package app.chart.pad;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;
import CVS.ComponentsV2.display.RenderingHintsCache;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

class TextItem extends LifecycleObject
{
 private int      textWidth, textHeight, ascent;
 private String   text;
 private Rectangle   bounds;
 private Font     font;
 private Color    color;

 public TextItem(String t)
 {
    super();

    text = t;
    bounds = new Rectangle();
 }

 @Override
 public void release()
 {
    if (isReleased2()) return;

    super.release();
 }

 /**
  * Width and height are not updated until measure runs again.
  */
 public void setText(String v) {text = v;}

 public int getTextWidth() {return textWidth;}
 
 public int getTextHeight() {return textHeight;}
 
 public void  setLocation(int x, int y) {bounds.setLocation(x, y);}

 public void setSize(int w, int h) {bounds.setSize(w, h);}

 public void translate(int dx, int dy) {bounds.translate(dx, dy);}

 public void measure(Graphics g)
 {
    FontMetrics    fm = (font == null) ? g.getFontMetrics() : g.getFontMetrics(font);

    textWidth = fm.stringWidth(text);
    textHeight = fm.getHeight();
    ascent = fm.getAscent();
 }

 public void paint(Graphics g, InteractionMode m)
 {
    if (m == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
    else g.setColor(color);

    g.setFont(font);

    Graphics2D         g2 = (Graphics2D) g;
    RenderingHintsCache       hints = RenderingHintsCache.getInstance();
    Map                orig = hints.getHints(g2);

    hints.setHints(g2, hints.getDesktopHints());
    // Adding the ascent turns the top edge into the baseline.
    g2.drawString(text, bounds.x, bounds.y + ascent);
    // Restores the caller's hints after the text is drawn with desktop hints.
    hints.setHints(g2, orig);
 }

 public void applyStyle(OapSettings v)
 {
    color = v.getForeground();
    // setColor and setFont can replace these values afterwards; calling applyStyle again resets
    // them.
    font = v.getPlainFont();
 }

 public void setColor(Color v) {color = v;}

 public void setFont(Font v) {font = v;}
}
