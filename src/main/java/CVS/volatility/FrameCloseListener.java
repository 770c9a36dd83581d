package CVS.volatility;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Calls runLater() on the volatility tester when started; stopping does 
 * nothing.
 */
class FrameCloseListener implements StartStopListener
{

	final VolatilityTester frame;
	
	
	FrameCloseListener (VolatilityTester arg)
	{ 
		Objects.requireNonNull(arg);
		this.frame = arg; 
	}

	
  /**
   * onStart triggers runLater(); onStop has no effect.
   */
  @Override
  public void onStart () 
  { this.frame.runLater(); }

  
  @Override
  public void onStop () 
  {}

}
