/*
 * Lazily created singleton holding the chosen icons type and whether the icons dialog has been
 * shown. It reads config_icons_type.xml in the settings folder when first created, and save writes
 * both values back.
 */
package CVS.icons;

import CVS.CVSApplication;
import CVS.M.panels.LayoutVersion;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

public class IconConfig {

	private static String configPath;

	private String iconsType;

	private boolean loaded = true;

	private boolean dialogShown = false;

	private static volatile IconConfig instance;

	/**
	 * Double-checked creation on the volatile field, so at most one instance is built even when
	 * first calls run at the same time.
	 */
	public static IconConfig getInstance() {
		if (instance == null) {
			synchronized (IconConfig.class) {
				if (instance == null) {
					instance = new IconConfig();
				}
			}
		}
		return instance;
	}

	private IconConfig() {
		configPath = CVSApplication.getSettingsFolder() + "config_icons_type.xml";
		load();
	}

	private void load() {
		try {
			XmlFile file = new XmlFile(configPath, false);
			if (file.exists()) {
				XmlNode node = file.load();
				applyConfig(node);
			} else
				loaded = false;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Resources - load config file for icon types");
		}
	}

	/**
	 * A missing attribute leaves the field's current value; parseBoolean treats anything but true,
	 * in any case, as false.
	 */
	private void applyConfig(XmlNode node) {
		String iconsType = node.getAttribute("iconsType");
		if (iconsType != null)
			this.iconsType = iconsType;
		String dialogShown = node.getAttribute("hasIconsDialogBeenShown");
		if (dialogShown != null)
			this.dialogShown = Boolean.parseBoolean(dialogShown);
	}

	public void save() {
		// On the event thread the write is handed to the default context as a SaveConfigTask,
		// which calls save again when the context runs it.
		if (SwingUtils.isOnEventThread()) {
			ContextRegistry.getOrCreateInstance().getDefaultContext().submit(new SaveConfigTask(this));
			return;
		}
		try {
			XmlFile file = new XmlFile(configPath, false);
			file.save(buildConfig());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Resources - save config file for icons type");
		}
	}

	private XmlNode buildConfig() {
		XmlNode root = new XmlNode("config");
		// The type is written only when it is set and non-empty, while the dialog flag is always
		// written.
		if (iconsType != null && !iconsType.isEmpty()) {
			root.setAttribute("iconsType", iconsType);
		}
		root.setAttribute("hasIconsDialogBeenShown", Boolean.toString(dialogShown));
		return root;
	}

	public String getIconsType() {
		return iconsType;
	}

	public LayoutVersion getIconsTypeEnum() {
		return LayoutVersion.fromValue(iconsType);
	}

	public void setIconsType(String iconsType) {
		this.iconsType = iconsType;
	}

	public void setDialogShown(boolean dialogShown) {
		this.dialogShown = dialogShown;
	}

	public boolean isDialogShown() {
		return dialogShown;
	}
}
