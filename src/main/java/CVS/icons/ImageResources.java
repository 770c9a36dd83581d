/*
 * Loads and caches icons for the ids in an IconTable. getIcon resolves an id through an alias file
 * or through classpath resources under images/. It tries the mapped path or .png, then .gif, then
 * .svg, and caches either the result or a placeholder. getScaledIcon keeps per-id groups of icons
 * at exact sizes, and getCachedIcon caches by path with theme tinting. Lookups by id mark the id
 * as used for IconCleaner's periodic sweep.
 */
package CVS.icons;

import CVS.AppVersion;
import CVS.BuildType;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.image.ColorTheme;
import CVS.image.ThemeManager;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;

import java.awt.Image;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

class ImageResources {

	/**
	 * Shared empty icon stored for ids that failed to load, so later calls return null without
	 * searching again.
	 */
	private static final ImageIcon placeholder = new ImageIcon();

	private IconTable resources;
	private Hashtable iconCache;
	private Hashtable scaledCache;
	private Hashtable pathCache;
	private IconCleaner cleaner;

	ImageResources(IconTable resources) {
		this.resources = resources;
		iconCache = new Hashtable();
		scaledCache = new Hashtable();
		pathCache = new Hashtable(1);
		cleaner = new IconCleaner(iconCache, scaledCache);
	}

	public void preloadAll() {

		try {
			ObjectList keys = new ObjectList();

			// The keys are copied under the table's monitor; the slow loading then runs on the
			// copy.
			synchronized (resources) {
				Enumeration e = resources.keys();
				while (e.hasMoreElements())
					keys.add((String) e.nextElement());
			}

			for (int i = 0; i < keys.size(); i++) {
				String key = (String) keys.get(i);
				String path = resources.get(key);

				if (path != null)
					loadFromPath(key, path);
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "SVG - init");
		}
	}

	public ImageIcon getIcon(String key) {

		if (key == null)
			return null;

		// Marks the id as used before the lookup, so the next cleaner sweep keeps it.
		cleaner.getGroup(key);

		ImageIcon result = (ImageIcon) iconCache.get(key);

		if (result != null) {
			if (result == placeholder)
				return null;
		} else {

			if (resources.hasAlias(key))
				result = IconLoader.loadFileIcon(resources.getAlias(key));
			else
				result = loadDefault(key);

			cacheIcon(key, result);
		}
		return result;
	}

	private ImageIcon loadDefault(String key) {

		String value = resources.get(key);
		ImageIcon result = null;

		// For example, id arrow with no table entry tries arrow.png, then arrow.gif, then
		// arrow.svg. The .gif and .svg fallbacks are built from the id, never from a mapped path.
		if (value == null) {

			if (key.endsWith(".png"))
				value = key;
			else
				value = key + ".png";
		}

		result = loadFromPath(key, value);

		if (result == null)
			result = loadFromPath(key, key.endsWith(".gif") ? key : key + ".gif");

		if (result == null)
			result = loadFromPath(key, key.endsWith(".svg") ? key : key + ".svg");

		return result;
	}

	private void cacheIcon(String key, ImageIcon icon) {

		if (icon != null)
			iconCache.put(key, icon);
		else
			iconCache.put(key, placeholder);
	}

	public ImageIcon getCachedIcon(String key) {
		if (key == null) {
			return null;
		}
		ImageIcon result = (ImageIcon) pathCache.get(key);
		// Cached under whatever theme is current at first load; a theme whose isVersion2024 is
		// true tints the icon before it is stored.
		if (result == null) {
			ColorTheme theme = ThemeManager.getInstance().getCurrent().getColorTheme();
			if (theme != null && theme.isVersion2024()) {
				result = theme.tint(IconLoader.loadIcon(key));
			} else {
				result = IconLoader.loadIcon(key);
			}
			pathCache.put(key, result);
		}
		return result;
	}

	public ImageIcon getScaledIcon(String key, float width, float height) {

		if (key == null)
			return null;

		try {
			cleaner.getGroup(key);

			ImageIcon result = null;

			ScaledIconCache group = (ScaledIconCache) scaledCache.get(key);

			// Sizes must match exactly as floats, so 16 by 16 and 16.5 by 16.5 become separate
			// entries in one group.
			if (group != null) 
				result = group.get(width, height);
			

			if (result == null) {

				result = loadScaled(key, width, height);

				if (result != null)
				{
					if (group == null) {
						group = new ScaledIconCache();
						group.add(result, width, height);
						scaledCache.put(key, group);
					} else
						group.add(result, width, height);
				}

			}
			return result;

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ImageResources.getScaledImage() - for file path " + key);
			return null;
		}
	}

	private ImageIcon loadFromPath(String key, String path) {

		URL url = null;
		ImageIcon icon = null;

		try {
			// Resources are looked up through the system class loader under images/. The
			// underscore SVG fallback applies only for a devel or test build whose build type is
			// BUILD_TYPE_ECLIPSE. Load errors are swallowed and give null.
			url = ClassLoader.getSystemResource("images/" + path);

			if (url == null) 
				url = findDisabledSvg(path);
			

			if (url != null) {
				if (path.toLowerCase().endsWith(".svg")) {
					Image image = SvgImageLoader.loadImage(url);
					icon = new ImageIcon(image, key);
				} else
					icon = new ImageIcon(url, key);
			}

		} catch (Throwable t) {
			;
		}

		return icon;
	}

	private URL findDisabledSvg(String path) {
		URL disabledUrl = null;

		if (path == null)
			return null;

		if (AppVersion.isDevelOrTest() && AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) {
			try {
				if (path.toLowerCase().endsWith(".svg")) {
					// For example, icons/up.svg becomes icons/up_.svg.
					String disabledPath = path.substring(0, path.length() - 4) + "_.svg";
					disabledUrl = ClassLoader.getSystemResource("images/" + disabledPath);
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "Load disabled SVG icon");
			}
		}
		return disabledUrl;
	}

	private ImageIcon loadScaled(String key, float width, float height) {
		String path = resources.get(key);
		if (path == null)
			path = key;

		// SVG paths are rendered directly at the requested size. Otherwise only an alias file can
		// be scaled, and an id with neither gives null.
		if (path != null && path.toLowerCase().endsWith(".svg")) {
			URL url = ClassLoader.getSystemResource("images/" + path);

			if (url != null) {
				Image image = SvgImageLoader.loadScaledImage(url, width, height);
				return new ImageIcon(image);
			}
		}

		ImageIcon icon = null;

		if (resources.hasAlias(key))
			icon = IconLoader.loadFileIcon(resources.getAlias(key));

		if (icon != null) {
			if (icon.getIconWidth() == width && icon.getIconHeight() == height)
				return icon;
			// Sizes that do not match are rounded, so a request of 15.6 by 15.6 scales to 16 by
			// 16.
			return ImageTools.scaleIcon(icon, Math.round(width), Math.round(height));
		}

		return null;
	}

}
