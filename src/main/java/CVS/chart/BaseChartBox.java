package CVS.chart;

import java.awt.Graphics;
import java.awt.Rectangle;

import CVS.LifecycleObject;

/**
 * Base box with bounds and no-op defaults. Every handler returns false, so subclasses override
 * only the events they handle.
 */
public class BaseChartBox extends LifecycleObject
{
  /**
   * Separate from the LifecycleObject release state, since release() never sets it.
   */
  private boolean released5 = false;
  private Rectangle bounds = new Rectangle(); 
  
  /**
   * setTheme is overridable and called from the constructor, so a subclass override runs before
   * the subclass's own fields are initialized.
   */
  public BaseChartBox(ChartSettings2 charSettings) { setTheme(charSettings); }
  
  @Override
  public void release() {
    if (isReleased2())
      return;
    super.release();
  } 
  /** Whether the box is shown and takes pointer events (AbstractChartBox.isInteractive follows it). */
  public void setReleased(boolean released) { this.released5 = released; }
  public boolean isReleased() { return this.released5; }
  
  public void onTheme(ChartSettings2 charSettings) {} public void setTheme(ChartSettings2 charSettings) {}
  public void paint(Graphics g, InteractionMode paintMode) {}
  public boolean isInteractive() { return false; }
  /*
   * Pointer hooks, one per event: handleHover (moved), handlePress, handleDrag, handleRelease,
   * handleClick, handleDoubleClick, showContextMenu (right click), handleScroll (x, y, wheel
   * rotation), resetSelection (the pointer left the chart: drop hover state, true to repaint).
   */
  public boolean handleClick(int x, int y) { return false; }
  public boolean handleHover(int x, int y) { return false; }
  public boolean handleDrag(int x, int y) { return false; }
  public boolean handlePress(int x, int y) { return false; }
  public boolean handleRelease(int x, int y) { return false; }
  public boolean handleDoubleClick(int x, int y) { return false; }
  public boolean handleWheel(int x, int y) { return false; }
  public boolean handleScroll(int initialDelay, int height, int direction) { return false; }
  public void setChart(AbstractChart chart) {}
  public void applySettings(ChartSettings2 settings) { setTheme(settings); }
  /** Writes what the box keeps in the chart settings (position, shown flag); the counterpart of applySettings. */
  public void saveSettings(ChartSettings2 settings) {}
  public boolean resetSelection() { return false; }
  public boolean isOverButton(int x, int y) { return false; }
  public boolean showContextMenu(int x, int y) { return false; }
  /**
   * Returns the live rectangle, not a copy, so callers that change it move the box.
   */
  public void setBounds(int x, int y, int width, int height) { this.bounds.setBounds(x, y, width, height); } public Rectangle getBounds() {
    return this.bounds;
  }
}
