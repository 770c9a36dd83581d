package CVS.icons;

import javax.swing.ImageIcon;

/**
 * The legacy icons that IconRegistry lacks, listed in settings/config_image_resources_v2.xml.
 */
public class LegacyFallbackIconSet {

	private static LegacyFallbackIconSet instance;

	private final ImageResources resources;

	private LegacyFallbackIconSet() {
		resources = new ImageResources(new DefaultIconTable());
	}

	public static synchronized LegacyFallbackIconSet getInstance() {
		if (instance == null)
			instance = new LegacyFallbackIconSet();
		return instance;
	}

	public ImageIcon getIcon(String name) {
		return resources.getIcon(name);
	}
}
