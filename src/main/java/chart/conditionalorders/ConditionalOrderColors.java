package chart.conditionalorders;

import java.awt.Color;

/**
 * Shared static colors. Highlight and hover currently use the same RGB value.
 */
public class ConditionalOrderColors
{
	// Color for higlighted orders
	public static final Color highlightColor = new Color( 205, 150, 205 );		
	public static final Color shadowColor = Color.BLACK;
	
	public static final Color hoverColor = new Color( 205, 150, 205 );
	public static final Color outlineColor = Color.BLACK;
		
	// Fill color for the edit icon.
	public static final Color triggerFillColor = Color.RED;
}
