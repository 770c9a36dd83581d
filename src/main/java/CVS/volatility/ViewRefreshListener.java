package CVS.volatility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Calls runLater() on the tester dialog when an action is performed.
 */
class ViewRefreshListener implements ActionListener
{
    
	/**
	 * Every action event triggers runLater(), whatever its source or command.
	 */
	final PricingTesterDialog view;
	
	
	ViewRefreshListener (PricingTesterDialog arg)
	{ 
		Objects.requireNonNull(arg);
		this.view = arg;
	}

	
  @Override
  public void actionPerformed (ActionEvent event) 
  {
    view.runLater(); 
  }

}
