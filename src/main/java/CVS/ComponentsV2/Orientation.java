package CVS.ComponentsV2;

/**
 * Selects the axis ToolsBarSeparator draws along.
 */
public enum Orientation
{
	/** separator drawn as a horizontal line */
	HORIZONTAL,
	/** separator drawn as a vertical line */
	VERTICAL;
}
