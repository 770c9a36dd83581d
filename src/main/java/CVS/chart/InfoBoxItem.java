/*
 * One collapsible section of an info box: a header separator above a content area, with its own
 * bounds and a cached preferred size. One unit listener is registered on both header and content.
 * It forwards visibility changes to this item's listeners and recomputes the size on
 * preferred-size changes. updateSize adds the content height to the header's preferred height
 * unless the header reports expanded, and notifies listeners only when the size really changes.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

class InfoBoxItem extends LifecycleObject {
  private String name;
  private InfoBoxArea content;
  private InfoBoxSeparator header;
  private Rectangle bounds;
  private Dimension size;
  private boolean selected;
  private InfoBoxUnitListener listener;
  private ObjectList unitListeners;

  public InfoBoxItem(String name, InfoBoxArea content) {
    this(name, null, null, content, false);
  }

  public InfoBoxItem(String name, String subtitle, InfoBoxArea content) {
    this(name, subtitle, null, content, false);
  }

  /**
   * content must be non-null, since updateSize reads its size; unitListeners and size are created
   * before updateSize runs, and bounds then copies the computed size.
   */
  public InfoBoxItem(
    String name,
    String subtitle,
    String hint,
    InfoBoxArea content,
    boolean selected)
  {
    this.name = name;
    this.content = content;
    this.selected = selected;
    this.header = new InfoBoxSeparator();
    header.setLeftText(subtitle);
    header.setRightText(hint);
    unitListeners = new ObjectList(1);
    size = new Dimension();
    updateSize();
    bounds = new Rectangle(0, 0, size.width, size.height);
    this.listener = new InfoBoxUnitListener(this);
    header.addModule(listener);
    content.addModule(listener);
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    // The listener is detached from both parts before content is dropped, so their later events no
    // longer reach this item.
    header.removeModule(listener);
    if (content != null && listener != null) {
      content.removeModule(listener);
    }
    unitListeners.release();
    content = null;
    header.release();
    super.release();
  }

  public String getName() {
    return name;
  }

  public void setTitle(String title) {
    header.setText(title);
  }

  public boolean isExpanded() {
    return header.isHovering();
  }

  public void setColor(Color color) {
    header.setCustomTextColor(color);
  }

  public void toggleExpanded() {
    header.resetTextColor();
  }

  public void setSubtitle(String subtitle) {
    header.setLeftText(subtitle);
  }

  public void setHint(String hint) {
    header.setRightText(hint);
  }

  public void setFont(Font font) {
    header.setFont(font);
    content.setFont(font);
  }

  public void setSecondaryFont(Font font) {
    header.setBoldFont(font);
    content.setBoldFont(font);
  }

  /**
   * Width goes to both parts, then the height is recomputed from their current bounds rather than
   * their preferred sizes.
   */
  public void setWidth(int width) {
    header.setWidth(width);
    content.setRowWidth(width);
    // Height covers the header, plus the content unless collapsed
    int h = header.getBounds().height;
    if (!isCollapsed()) { h += content.getBounds().height; }
    bounds.setSize(width, h);
  }

  /**
   * Content sits directly under the header, each keeping its current height; the height argument
   * only sets this item's bounds.
   */
  public void setBounds(int x, int y, int width, int height) {
    bounds.setBounds(x, y, width, height);
    header.setBounds(x, y, width, header.getBounds().height);
    content.setBounds(
      x,
      y + header.getBounds().height,
      width,
      content.getBounds().height);
  }

  public Rectangle getBounds() {
    return bounds;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Skips painting when hidden or entirely outside the clip; content is painted only while the
   * header does not report expanded, the same test isCollapsed uses.
   */
  public void paint(Graphics g, InteractionMode mode) {
    if (!isShown()) {
      return;
    }
    Rectangle clip = g.getClipBounds();
    if (!clip.intersects(bounds) && !clip.contains(bounds))
    {
      return;
    }
    header.paint(g, mode, selected);
    if (!header.isExpanded()) {
      content.paintContent(g, mode);
      content.paint(g, mode);
    }
  }

  /**
   * A header toggle recomputes the size and consumes the click; otherwise the click counts only if
   * it lands on the content's collapse control.
   */
  public boolean handleClick(int x, int y) {
    if (isShown() && bounds.contains(x, y)) {
      if (header.toggleAt(x, y)) {
        updateSize();
        return true;
      } else {
        return content.isOverCollapse(x, y);
      }
    }
    else return false;
  }

  public boolean handleHover(int x, int y) {
    if (isShown() && bounds.contains(x, y)) {
      if (header.isOverLabel(x, y)) {
        return true;
      } else {
        return content.isOverExpand(x, y);
      }
    }
    else return false;
  }

  public boolean hitHeader(int x, int y) {
    if (header.isOverText(x, y)) {
      return true;
    }
    return false;
  }

  /**
   * Unlike click and hover, drag checks neither visibility nor bounds; the header gets the first
   * chance and content handles the rest.
   */
  public boolean handleDrag(int x, int y) {
    if (header.updateHover(x, y)) {
      return true;
    }
    else {
      return content.handleMouse(x, y);
    }
  }

  public boolean isCollapsed() {
    return header.isExpanded();
  }

  public void resetLayout() {
    header.expand();
    updateSize();
  }

  public Dimension getSize() {
    return size;
  }

  /**
   * Example: going from 200x40 to 200x60 notifies listeners; setting 200x60 again does not.
   */
  private void applySize(int width, int height) {
    int oldWidth = size.width;
    int oldHeight = size.height;
    size.setSize(width, height);
    if (oldWidth != width || oldHeight != height) {
      notifySizeChanged();
    }
  }

  final void updateSize() {
    int width = content.getSize().width;
    int height = header.getPreferredSize().height;
    if (!isCollapsed()) {
      height += content.getSize().height;
    }
    applySize(width, height);
  }

  public void addUnitListener(StartStoppable aListener) {
    unitListeners.add(aListener);
  }

  public void removeUnitListener(StartStoppable aListener) {
    unitListeners.removeIdentity(aListener);
  }

  /**
   * Each listener runs in its own try block, so a failing listener is reported and the rest are
   * still notified.
   */
  private void notifySizeChanged() {
    for (int i = 0; i < unitListeners.size(); ++i) {
      StartStoppable listener = (StartStoppable)unitListeners.get(i);
      try {
        listener.preferredSizeChanged();
      } catch (Exception E) {
        ErrorReporter.report(E, getClass(), "Modules/Charts/InfoBoxUnit - preferedSizeChanged");
      }
    }
  }

  final void notifyVisibilityChanged() {
    for (int i = 0; i < unitListeners.size(); ++i) {
      StartStoppable listener = (StartStoppable)unitListeners.get(i);
      try {
        listener.visibilityChanged();
      } catch (Exception E) {
        ErrorReporter.report(E, getClass(), "Modules/Charts/InfoBoxUnit - visibilityChanged");
      }
    }
  }

  public void addInputListener(ChartSettings2 theme) {
    header.onTheme(theme);
    content.onTheme(theme);
  }

  public void removeInputListener(ChartSettings2 theme) {
    header.applyTheme(theme);
    content.setTheme(theme);
  }

  /**
   * Visibility follows the content's enabled flag, so painting and input handling stop while
   * content is disabled.
   */
  public boolean isShown() {
    return content.isEnabled();
  }

  public InfoBoxSeparator getHeader() {
    return header;
  }

  InfoBoxArea getContent() {
    return content;
  }
}
