/*
 * Supplies a fixed grid of chart colors, 6 rows of 7 each, and picks one at random for a new pie
 * slice. When the chart already has slices, pickColor keeps drawing random entries until one
 * matches no existing slice color.
 */
package CVS.accountsummary.model;

import CVS.collections.ObjectListView;

import java.awt.Color;

/**
 * Boilerplate for colors used in chart
 *
 */
public class ColorPalette {

	private static final Color[][] palette = {
        {
            new Color(0xF2443D),
            new Color(0xE72163),
            new Color(0x9B28AC),
            new Color(0x673AB2),
            new Color(0x4051B0),
            new Color(0x2896EE),
            new Color(0x17A9F0)
        },
        {
            new Color(0x5BF0D4),
            new Color(0x17BCD2),
            new Color(0x109688),
            new Color(0x4FAF59),
            new Color(0x8CC358),
            new Color(0xCDDC52),
            new Color(0xFFEB58)
        },
        {
            new Color(0xFEC13A),
            new Color(0xFE982E),
            new Color(0xFD5831),
            new Color(0xEBCF9A),
            new Color(0x785549),
            new Color(0x9E9E9E),
            new Color(0x617D8A)
        },
        {
            new Color(0xFEA632),
            new Color(0xFD6F5A),
            new Color(0xDC5281),
            new Color(0x945193),
            new Color(0x444E83),
            new Color(0x033F5A),
            new Color(0x4F345E)
        },
        {
            new Color(0xA60ACF),
            new Color(0xFD0A64),
            new Color(0xFD4C35),
            new Color(0xF98A2B),
            new Color(0xD0B733),
            new Color(0x2977D6),
            new Color(0x4816D5)
        },
        {
            new Color(0xF4B434),
            new Color(0x5BF579),
            new Color(0xF4D993),
            new Color(0x2E59EE),
            new Color(0xF84371),
            new Color(0x5341F3),
            new Color(0xF1099B)
        }
	};

	/**
	 * Array clone is shallow: the outer array is new but the seven-color rows are the same objects
	 * as the palette's.
	 */
	public static Color[][] getPalette() {
		return palette.clone();
	}

    /**
     * Selects some color for slice.
     *
     * @param  model chart to process
     * @return Color model for slice
     */
    public static Color pickColor(PieChart model)
    {
    	return pickUnusedColor(model);
    }

    private static Color pickUnusedColor(PieChart model)
    {
    	if (model == null) {
    		return randomColor();
    	}

    	ObjectListView slices = model.getSliceList();
    	// With no chart or no slices there is nothing to avoid, so any palette color is returned.
    	if (slices == null || slices.size() == 0) {
    		return randomColor();
    	}

    	// color must differ from the colors of the current slices
        boolean used;

        Color color;
        // Redraws until the color differs from every slice color, using Color.equals, so a slice
        // holding an equal color outside the palette also counts as used.
        do {
            used = false;
            color = randomColor();

            for (Slice s : (Iterable<Slice>) slices) {
                if (color.equals(s.getColor())) {
                    used = true;
                    break;
                }
            }
        } while (used);

        return color;
    }

    private static Color randomColor()
    {
        // Math.random is below 1, so row ranges 0 to 5 and column 0 to 6; for example 0.5 and 0.99
        // give row 3 and column 6.
        int i = (int) (Math.random() * palette.length);
        // The column bound comes from row 0, which works because every row has 7 entries.
        int j = (int) (Math.random() * palette[0].length);

        return palette[i][j];
    }

}
