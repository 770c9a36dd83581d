package CVS.ui.options;

/**
 * Horizontal alignment of text drawn when table is printed. 
 */
enum Alignment {
	
	/** left align */
	LEFT, 

	/** center align */
	CENTER, 

	/** right align */
	RIGHT; 

}
