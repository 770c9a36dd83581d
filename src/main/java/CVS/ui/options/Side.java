package CVS.ui.options;

/** Sides in the strike row popup. */
public enum Side
	{
	/** Left column of the popup. */
	LEFT,
	
	/** Right column of the popup. */
	RIGHT,
	
	/** Bottom of the popup, spanning both columns. */
	BOTTOM
	}
