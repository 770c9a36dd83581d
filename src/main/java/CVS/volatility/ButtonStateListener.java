package CVS.volatility;

import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Invokes the 'runTest()' method in the test dialog, disabling the test 
 * button while it runs.
 */
class ButtonStateListener extends LargeOperation 
{

  final PricingTesterDialog view;

	
	ButtonStateListener (PricingTesterDialog arg)
	{ 
		Objects.requireNonNull(arg);
		this.view = arg;
	}
	
	
  /**
   * The test button is disabled here and re-enabled in complete(), so it stays off while runTest
   * runs.
   */
  @Override
  public void prepare () 
  { this.view.testButton.setEnabled(false); }


  @Override
  public void doWork () 
  { view.runTest(); }

  
  @Override
  public void complete () 
  { this.view.testButton.setEnabled(true); }

}
