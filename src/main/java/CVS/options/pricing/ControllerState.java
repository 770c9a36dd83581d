package CVS.options.pricing;

/**
 * States of the price change controller.
 */
public enum ControllerState 
{
	/**
	 * Set before init is queued; INITED follows even when init fails.
	 */
	INITING,
	
	INITED,
	
	RELEASING,
	
	RELEASED,
	
	UPDATING,
	
	UPDATED
}
