package CVS.whatif;

/**
 * onStateChanged can be suppressed by disableNotifications; onConfigChanged cannot.
 */
public interface PageListener {
/**
 * Called by the page when its active state has changed.
 *
 * @param page the instance
 */
  public void onStateChanged(WhatIfPage page);
/**
 * Called by the page when its configuration has changed.
 *
 * @param page the instance
 */
  public void onConfigChanged(WhatIfPage page);
}
