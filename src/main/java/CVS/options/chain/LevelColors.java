package CVS.options.chain;

import CVS.ComponentsV2.ColorUtils;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ColorUtil;

import java.awt.Color;

/**
 * Represents a list of depth colors (shades of a base color) for price levels.
 */
class LevelColors extends LifecycleObject {
	/**
	 * Always exactly three shades: index 0 is the base, and 1 and 2 move further from it.
	 */
	private ObjectList colors = new ObjectList(3);

	/**
	 * Will generate shades of black for all available levels.
	 * 
	 */
	public LevelColors() {
		fillShades(Color.BLACK);
	}

	@Override
	public void release() {
		if (isReleased())
			return;
		colors.release();
		super.release();
	}

	/**
	 * Returns the shade of a depth-level.
	 * @param level the depth-level number.<br>
	 * when level larger than available colors count,will return the last shade.
	 * 
	 * @return the color of the level.
	 */
	public Color colorAt(int level) {
		// Level 0 is the base color, and a negative level uses its absolute value.
		if (level == 0) {
			return (Color) colors.first();
		}
		int logic = level;
		if (level < 0) {
			logic = Math.abs(level);
		}
		// Levels 1 to 10 map to index 1, and 11 and above to 2 after the cap. For example, level
		// -15 gives (15-1)/10+1 = 2.
		logic = (logic - 1) / 10;
		logic += 1;
		final int safeIndex = Math.min(logic, colors.size() - 1);
		return (Color) colors.get(safeIndex);
	}

	/**
	 * Will generate shades of a base color for all levels where each level is with a hard-coded distance from base.
	 * 
	 * @param baseline the desired base of the shades-list.
	 */
	public void fillShades(Color baseline) {
		// A dark base is lightened once per step, and a light base is dimmed twice per step.
		boolean darkMode = ColorUtil.isDark(baseline);
		// Cleared first, so repeated calls keep the list at three shades.
		colors.clear();
		colors.add(baseline);
		
		for (int i = 1; i < 3; i++) {
			if (darkMode) {
				baseline = ColorUtils.lighten(baseline);
			} else {
				baseline = ColorUtils.dim(baseline);
				baseline = ColorUtils.dim(baseline);
			}
			colors.add(baseline);
		}
	}

}
