/*
 * Tracks a background colour per column for two states, normal and selected, and keeps the colour
 * to display. A column shows the colour just set until both states are known and differ, when the
 * side-difference colour is shown: normal white and selected grey on column 2 shows
 * bgColorSideDiff.
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.util.concurrent.ConcurrentHashMap;

public class StrikesOEColorsController extends LifecycleObject {

	private ConcurrentHashMap normalColors = new ConcurrentHashMap();
	private ConcurrentHashMap alternateColors = new ConcurrentHashMap();
	private ConcurrentHashMap displayColors = new ConcurrentHashMap();

	@Override
	public void release() {
		if (isReleased2())
			return;

		clearColors();

		super.release();
	}

	/**
	 * A null colour fails in the map put or in equals; the error is reported and the maps keep
	 * their earlier entries.
	 */
	public void setBackgroundColor(final int column, final Color color, Color bgColorSideDiff, final boolean selected) {
		try {
			// Display same as normal background until the two sides differ
			if (selected) {
				alternateColors.put(column, color);
				final Color normalColor = (Color) normalColors.get(column);
				if (normalColor != null && !color.equals(normalColor)) {
					displayColors.put(column, bgColorSideDiff);
				} else {
					displayColors.put(column, color);
				}
			} else {
				normalColors.put(column, color);
				final Color alternateColor = (Color) alternateColors.get(column);
				if (alternateColor != null && !color.equals(alternateColor))
					displayColors.put(column, bgColorSideDiff);
				else
					displayColors.put(column, color);

			}
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass(), "StrikesOEColorsController - setBackGroundColor");
		}
	}

	/**
	 * Returns null for a column with no colour set.
	 */
	public Color getColor(final int columnIndex) {
		return (Color) displayColors.get(columnIndex);
	}

	public void clearColors() {
		normalColors.clear();
		alternateColors.clear();
		displayColors.clear();
	}

}
