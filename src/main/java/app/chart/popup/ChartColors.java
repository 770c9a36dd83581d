/*
 * Popup menu colors taken from the theme's selection background and text color.
 */
package app.chart.popup;

import CVS.ComponentsV2.ThemeColors;

import java.awt.Color;

public final class ChartColors {
	public static final Color BACKGROUND = ThemeColors.SELECTION_BG;
	public static final Color FOREGROUND = ThemeColors.TEXT_COLOR;
}
