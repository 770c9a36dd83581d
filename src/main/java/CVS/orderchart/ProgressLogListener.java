/*
 * Keeps a TradingPanel's clear-log button in step with its tabs. Adding a "Progress" tab hides the
 * button, and adding a "Log" tab shows it. All other toolbar events are ignored.
 */
package CVS.orderchart;

import CVS.tabs.ToolbarListener;

import java.util.Objects;

class ProgressLogListener implements ToolbarListener 
{
	final TradingPanel owner;
	
	ProgressLogListener(TradingPanel panel)
	{
		Objects.requireNonNull(panel);
		owner = panel;
	}

	@Override
	public void onItemAdded(String name) {
	      if ("Progress".equals(name))
	    	  owner.clearLogButton.setVisible(false);
	      if ("Log".equals(name))
	    	  owner.clearLogButton.setVisible(true);
	  }
	
	@Override
	public void onItemRemoved(String name)
	{
	}

	@Override
	public void onItemSelected(String name) {
	}

	@Override
	public void onItemRenamed(String first, String second) {
	}

	@Override
	public void onCleared() {
	}

}
