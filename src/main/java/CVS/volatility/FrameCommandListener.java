/*
 * Maps command strings from the tester's controls to actions on the volatility tester: run a test
 * later, load, save, or hide and dispose the frame.
 */
package CVS.volatility;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Implements the volatility tester specific commands. 
 */
class FrameCommandListener implements StringActionListener 
{
  
	final VolatilityTester frame;
	
	
	FrameCommandListener (VolatilityTester arg)
	{ 
		Objects.requireNonNull(arg);
		this.frame = arg; 
	}
	
	
	/** Invoked when a command is issued. */
	@Override
	public void actionPerformed (String command) 
	{
		// Commands are compared exactly and case-sensitively; an unknown command does nothing, and
		// a null command throws from equals.
		if (command.equals("Test"))
			this.frame.runLater();
		else if (command.equals("Load"))
			this.frame.loadVolatilities();
		else if (command.equals("Save"))
			this.frame.saveVolatilities();
		else if (command.equals("End Test"))
		{
			this.frame.setVisible(false);
			this.frame.dispose();
		}
	}
	
}
