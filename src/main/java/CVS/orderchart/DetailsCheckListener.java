/*
 * Reacts to the "details" check of a TradingPanel by showing or hiding its tab pane and repacking;
 * other titles are ignored.
 */
package CVS.orderchart;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class DetailsCheckListener implements CheckListener 
{
	final TradingPanel owner;
	
	DetailsCheckListener(TradingPanel panel)
	{
		Objects.requireNonNull(panel);
		owner = panel;
	}

	@Override
	public void checkPerformed(String title, boolean selected) 
	{
      if (title.equals("details")) 
      {
    	  owner.tabPane.setVisible(selected);
    	  // The clear-log button shows only while details are visible and tab index 1 is selected;
    	  // tab index 0 or hiding details hides it.
    	  if (selected)
    	  {
    		  if (owner.tabPane.getSelectedIndex() == 0 && owner.clearLogButton.isVisible())
    			  owner.clearLogButton.setVisible(false);
    		  if (owner.tabPane.getSelectedIndex() == 1 && !owner.clearLogButton.isVisible())
    			  owner.clearLogButton.setVisible(true);
    	  }
    	  if (!selected)
    	  {
    		  if (owner.clearLogButton.isVisible())
    			  owner.clearLogButton.setVisible(false);
    	  }
    	  owner.repack();
      }
	}

}
