package CVS.icons;

import javax.swing.ImageIcon;

/**
 * The V2024 (unified) icons: the SVG files of IconRegistry2.
 */
public class IconSet2024 {

	private static IconSet2024 instance;

	private final ImageResources resources;

	private IconSet2024() {
		resources = new ImageResources(new IconRegistry2());
	}

	public static synchronized IconSet2024 getInstance() {
		if (instance == null)
			instance = new IconSet2024();
		return instance;
	}

	public ImageIcon getIcon(String name) {
		return resources.getIcon(name);
	}

	public ImageIcon getScaledIcon(String name, float width, float height) {
		return resources.getScaledIcon(name, width, height);
	}

	/**
	 * The icon tinted with the current color theme when that theme is a V2024 one.
	 */
	public ImageIcon getColoredIcon(String name) {
		return resources.getCachedIcon(name);
	}

	public void preload() {
		resources.preloadAll();
	}
}
