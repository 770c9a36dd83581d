package CVS.volatility;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Runs the volatility test when an action is fired from the tester's contract field.
 */
class ContractActionListener implements StringActionListener 
{
  
	final VolatilityTester frame;
	
	
	ContractActionListener (VolatilityTester arg)
	{ 
		Objects.requireNonNull(arg);
		this.frame = arg; 
	}
	
	
	@Override
	public void actionPerformed (String command) 
	{
		this.frame.runLater();
	}
	
}
