package CVS.ComponentsV2.tabs;

/**
 *
 *  Listener for tab selecting window, where available
 *  actions for tabs could be retistered from all the 
 *  modules.
 * 
 *
 */

public interface TabListener {

  public void activateTab(int index);

  /**
   * Indices arrive highest first. Return true to refresh the list.
   */
  public boolean closeTabs(int[] index);

  public boolean renameTab(int index);
}
