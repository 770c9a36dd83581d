package CVS.icons;

import javax.swing.ImageIcon;

/**
 * The legacy icons: the PNG files of IconRegistry.
 */
public class LegacyIconSet {

	private static LegacyIconSet instance;

	private final ImageResources resources;

	private LegacyIconSet() {
		resources = new ImageResources(new IconRegistry());
	}

	public static synchronized LegacyIconSet getInstance() {
		if (instance == null)
			instance = new LegacyIconSet();
		return instance;
	}

	public ImageIcon getIcon(String name) {
		return resources.getIcon(name);
	}
}
