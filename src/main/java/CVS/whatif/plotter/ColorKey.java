package CVS.whatif.plotter;

import CVS.i18n.Messages;

/**
 * Enumerates the color slots of the plotter look
 */
public enum ColorKey
{
	/**
	 * The second argument serves as both the message lookup key and the name fromKey matches.
	 * Changing it changes both.
	 */
	BACKGROUND( "Properties", "Background" ),
	FOREGROUND( "Properties", "Foreground" ),
	AXIS( "Properties", "id_axis" ),
	CANVAS( "Properties", "id_canvas" ),
	GRID( "Properties", "id_grid" ),
	SEPARATOR( "Properties", "id_separator" ),
	BORDER( "Properties", "id_border" ),
	BORDER_WHILE_MOUSE_PRESSED( "Properties", "Border mouse pressed" ),
	ITEM_WHILE_MOUSE_OVER( "Properties", "id_highlight" ),
	INFO_TITLE_BACKGROUND( "Properties", "id_info_title_bg" ),
	INFO_TITLE_FOREGROUND( "Properties", "id_info_title_fg" ),
	INFO_AREA_BACKGROUND( "Properties", "id_info_area_bg" ),
	INFO_AREA_FOREGROUND( "Properties", "id_info_area_fg" ),
	CROSS_BACKGROUND( "Properties", "id_cursor_background" ),	
	CROSS_FOREGROUND( "Properties", "id_cursor_foreground" ),	
	CROSS_MARKER( "Properties", "id_cursor_line" ),	
	REFERENCE( "Properties", "id_chart_dataview_reference" ),
	STRIKE( "Properties", "id_chart_dataview_strike" ),
	DEVIATIONS( "Properties", "id_deviations_bg" ),
	DTE_ZERO( "Properties", "id_dte_zero" ),
	;
	
	// Data
	/** When reading in a value from a file, the key */
    private String key;
    /** Where to locate the text */
    private String section;

	/** 
	 * Standard constructor
     * 
	 * @param aSection section to reach label in
	 * @param aKey exact local name to use for saving
     */
	private ColorKey(String aSection, String aKey)
    {
    	this.section = aSection;
        this.key = aKey;
    }
    
    // --- OPERATIONS
    
	/** Returns the key used for saving.
     * @return key name */
	public String getKey()						{return this.key;}
	
    /**
     * Returns the localized name.
     * @return localized name
     */
	public String getLocalizedName()            {return Messages.getMessage(this.section,this.key);}

    /**
     * Returns the color key from the provided key name
     * @param aKey key of the value to be returned
     * @return the matching color key if any
     */
	public static ColorKey fromKey(String aKey)
    {
    	// Returns null for a null or unmatched key. Matching is exact and case-sensitive, and the
    	// first match in declaration order wins.
    	ColorKey result = null;
    	if ( aKey != null )
    		search:{
    			for(ColorKey key : ColorKey.values())
        		{
                    if ( key.getKey().equals(aKey) )
                    {
                    	result = key;
                    	// The labeled break leaves both the loop and the block at once.
                    	break search;
                    }
                }
    		}
    	
        return result;
    }
}
