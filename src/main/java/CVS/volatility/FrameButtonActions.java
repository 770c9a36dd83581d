/*
 * Runs the volatility tester's test as a long operation: prepare disables the test button and
 * contract input, doWork runs the test with server dispatch paused, and complete re-enables the
 * controls and returns focus to the contract input.
 */
package CVS.volatility;

import CVS.quotes.ServerAPI;
import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Invokes the 'runTest()' method in the volatility tester dialog while 
 * dispatch is paused.
 */
class FrameButtonActions extends LargeOperation
{

  final VolatilityTester frame;

	
	FrameButtonActions (VolatilityTester arg)
	{ 
		super();
		
		Objects.requireNonNull(arg);
		this.frame = arg; 
	}
	
	
  @Override
  public void prepare () 
  { 
    this.frame.testButton.setEnabled(false);
    this.frame.contractInput.setEnabled(false); 
  }


  @Override
  public void doWork () 
  { 
    // Pausing and resuming bracket runTest, so dispatch resumes only after the test has returned.
    ServerAPI.getInstance().pauseDispatch();
    
    this.frame.runTest(); 
    
    ServerAPI.getInstance().resumeDispatch();
  }

  
  @Override
  public void complete () 
  { 
    this.frame.testButton.setEnabled(true);
    if (!this.frame.saveButton.isEnabled())
      this.frame.saveButton.setEnabled(true);
    if (!this.frame.contractInput.isEnabled())
      this.frame.contractInput.setEnabled(true);

    this.frame.contractInput.grabFocus();
  }

}
