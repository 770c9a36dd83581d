package CVS.volatility;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * A contract entered or picked in the tester's contract field turns Save off: the tables still
 * hold the last test's results, and its test (run by Enter or the Test button) turns Save on again.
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
		this.frame.saveButton.setEnabled(false);
	}
	
}
