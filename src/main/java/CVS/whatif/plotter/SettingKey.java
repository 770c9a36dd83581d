package CVS.whatif.plotter;

/** 
 * Size settings of the plotter
 */
public enum SettingKey
{
	/**
	 * The ordinal indexes the PlotterSettings size array, so the order of constants matters.
	 */
	WIDTH,			// Panel Width
	HEIGHT,			// Panel Height
	INFO_X,			// Info panel X
	INFO_Y,			// Info panel Y
	DEVIATIONS;		// Deviations setting
}
