package CVS.M.linked;

import CVS.M.frame.group.FixedColor;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ColorUtil;
import CVS.util.RandomSource2;

import java.awt.Color;

/**
 * Process-wide palette of 18 fixed colors. Random colors are appended when those run out and stay
 * in the palette until reset.
 */
public class ColorPalette {

	/**
	 * volatile is required for the double-checked locking in getInstance.
	 */
	private static volatile ColorPalette instance;
	private ObjectList colors;
	
	public static ColorPalette getInstance() {
		if(instance == null) {
			synchronized (ColorPalette.class) {
				if(instance == null) {
					instance = new ColorPalette();
					}
				}
			}
		
		return instance;
		}
	

	/**
	 * Drops the palette, so the next getInstance starts again from the 18 fixed colors without any
	 * appended ones.
	 */
	public static void reset() {
		if(instance != null) {
			synchronized (ColorPalette.class) {
				if(instance != null) {
					instance.clearColors();
					instance = null;
					}
				}
			}
		}

	
	// private constructor, use getInstance to get the color palette
	private ColorPalette() {
		colors = new ObjectList(18);
		initColors();
		}
	
	
	private void clearColors() {
		if(colors != null) {
			colors.release();
			colors = null;
			}
		}
	
	
	private void initColors() {
		colors.add(new Color(239, 108, 0));	// orange 800
		colors.add(new Color(198, 40, 40)); // red 800 	
		colors.add(new Color(46, 125, 50)); // green 800	
		colors.add(new Color(173, 20, 87)); // pink 800
		colors.add(new Color(216, 67, 21)); // deep orange 800
		colors.add(new Color(0, 131, 143)); // cyan 800	 
		colors.add(new Color(106, 27, 154)); // purple 800   
		colors.add(new Color(21, 101, 192)); // blue 800	 
		colors.add(new Color(0, 105, 92));   // teal 800
		colors.add(new Color(69, 39, 160)); // deep purple 800   
		colors.add(new Color(40, 53, 147)); // indigo 800    
		colors.add(new Color(85, 139, 47)); // light green 800   
		colors.add(new Color(249, 168, 37)); // yellow 800   
		colors.add(new Color(66, 66, 66)); // grey 800   
		colors.add(new Color(158, 157, 36)); // lime 800   
		colors.add(new Color(78, 52, 46));   // brown 800  
		colors.add(new Color(55, 71, 79)); // blue grey 800
		colors.add(new Color(255, 143, 0)); // amber 800   
		}
	
	
	/** Returns unique colors. Does not guarantees order of colors returned */
	public ObjectListView pickColors(int count, ObjectListView groups) {
		// collect used colors
		ObjectList used = new ObjectList(groups.size());
		for (LinkedGroup group: (Iterable<LinkedGroup>)groups) {
			used.add(group.getColor());
			}
		
		// check how many items are picked from palette
		ObjectList list = new ObjectList(count);
		int i1 = 0;
		// Takes fixed colors in palette order, skipping those any group already uses, until count
		// is reached or the palette ends.
		while(list.size() != count && i1 < colors.size()) {
			Color color = (Color)colors.get(i1);
			i1++;
			
			// skip used colors
			if(containsColor(color, used)) continue;
			
			// pick first found color from palette
			list.add(color);
			}
		
		// generate rest of unique color object set
		int toGen = count - list.size();
		// The result always holds count colors; any shortfall comes from new random colors.
		for (int i2 = 0; i2 < toGen; i2++) {
			Color aColor = pickUnusedColor(colors);
			list.add(aColor);
			}
		
		// wrap them all to fixed color wrapper
		ObjectList wrapped = new ObjectList(list.size());
		for (Color color : (Iterable<Color>)list) {
			FixedColor wrapper = new FixedColor(color);
			wrapped.add(wrapper);
			}
		
		list.release();
		
		return wrapped.getView();
		}
	
	
	/** Pick unique color */
	public Color pickColor(ObjectListView groups) {
		for (Color color : (Iterable<Color>)colors) {
			// look for required color in currently used set
			if(!isUsedBy(color, groups)) return color;
			}
		
		// pick color not available in palette
		Color color = pickUnusedColor(colors);
		return color;
		}
	
	
	/**
	 * Loops until a random color passes ColorUtil.isValidColor and lies at least 100 from every
	 * other palette color. Each result is added to the palette.
	 */
	private Color pickUnusedColor(ObjectList used) {
		while(true) {
			Color aColor = randomColor();
			
			// skip colors rejected by the color check
			if(!ColorUtil.isValidColor(aColor)) continue;
			
			// check if color is too close to used one
			if(isTooClose(aColor, used)) continue;
			
			// extend color palette
			colors.add(aColor);
			
			return aColor;
			}
		}
	
	
	private Color randomColor() {
		// create random source
		RandomSource2 rs = RandomSource2.getInstance();
		
		// generate random color
		int r = rs.nextInt(256);
		// Each channel comes from nextInt(256), matching the 0 to 255 range Color accepts.
		int g = rs.nextInt(256);
		int b = rs.nextInt(256);
		
		Color aColor = new Color(r, g, b);
		return aColor;
		}
	
	
	private boolean isTooClose(Color candidate, ObjectList used) {
		for (Color color : (Iterable<Color>)used) {
			if(color.equals(candidate)) continue;
			
			double d1 = colorDistance(candidate, color);
			
			if(d1 < 100) return true;
			}
		
		return false;
		}

	
	private boolean containsColor(Color required, ObjectList colors) {
		for (Color color : (Iterable<Color>)colors) {
			if(color.equals(required)) return true;
			}
		
		return false;
		}
	

	private boolean isUsedBy(Color required, ObjectListView groups) {
		for (LinkedGroup group: (Iterable<LinkedGroup>)groups) {
			if(required.equals(group.getColor())) return true;
			}
		
		return false;
		}
	
	// weighted RGB distance, weights depend on the mean red value
	private double colorDistance(Color c1, Color c2) {
		double rmean = (c1.getRed() + c2.getRed())/2;
		int r = c1.getRed()- c2.getRed();
		int g = c1.getGreen() - c2.getGreen();
		int b = c1.getBlue() - c2.getBlue();
		// Example: black against (0, 50, 0) gives sqrt(4*2500) = 100, which is not too close.
		// Black against (0, 0, 50) gives sqrt(2.996*2500) ≈ 86.5, which isTooClose rejects.
		return Math.sqrt((2 + rmean /256)* r * r + 4 * g * g + (2 +(255 - rmean)/256) * b * b);
		}

	}
