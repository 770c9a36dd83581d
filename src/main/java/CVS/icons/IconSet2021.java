package CVS.icons;

import javax.swing.ImageIcon;

/**
 * The V2021 (modern) icons: the SVG files of SvgIconRegistry.
 */
public class IconSet2021 {

	private static IconSet2021 instance;

	private final ImageResources resources;

	private IconSet2021() {
		resources = new ImageResources(new SvgIconRegistry());
	}

	public static synchronized IconSet2021 getInstance() {
		if (instance == null)
			instance = new IconSet2021();
		return instance;
	}

	public ImageIcon getIcon(String name) {
		return resources.getIcon(name);
	}

	public ImageIcon getScaledIcon(String name, float width, float height) {
		return resources.getScaledIcon(name, width, height);
	}

	public void preload() {
		resources.preloadAll();
	}
}
