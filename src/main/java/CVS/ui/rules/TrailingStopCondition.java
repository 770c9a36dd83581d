/*
 * One trailing stop rule as edited in the settings list. It holds the resolutions that must all
 * show a stop on the same side before entry. It also holds an optional trigger resolution, the
 * tick distance for the exit (5 by default), and an enabled flag (true by default).
 */
package CVS.ui.rules;

import CVS.collections.ObjectList;
import CVS.chart.NamedItem;

class TrailingStopCondition {
  private ObjectList resolutions = new ObjectList();
  /**
   * Null means a stop change on any resolution can start an entry check. The renderer then shows
   * "most recent".
   */
  private NamedItem triggerResolution;
  /**
   * Number of ticks the price must back off the best price before TrailingStopTask fires an exit.
   */
  private int ticks = 5;
  private boolean enabled = true;

  public TrailingStopCondition() {
  }

  public void addResolution(NamedItem item) {
    resolutions.add(item);
  }

  public int resolutionCount() {
    return resolutions.size();
  }

  public NamedItem getResolution(int i) {
    return (NamedItem) resolutions.get(i);
  }

  public void setTriggerResolution(NamedItem resolution) {
    this.triggerResolution = resolution;
  }

  public NamedItem getTriggerResolution() {
    return triggerResolution;
  }

  public void setTicks(int ticks) {
    this.ticks = ticks;
  }

  public int getTicks() {
    return ticks;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
