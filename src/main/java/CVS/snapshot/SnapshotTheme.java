/*
 * Holds the snapshot module's color and count settings and keeps the colors consistent with each
 * other. createSettings registers nine color properties and one integer property, with defaults
 * that depend on AppVersion.isQtBased. onColorsChanged derives every color from one base color,
 * while applyPricesColor and applyTimestampsColor re-derive one row's text colors after that row's
 * background is edited. The darkMode field is written by onColorsChanged and read by both apply
 * methods, so those use the mode from the last onColorsChanged call. save and saveTo copy the
 * values into containers under their own "P_" and "T_" keys.
 */
package CVS.snapshot;

import CVS.AppVersion;
import CVS.ComponentsV2.ThemeColors;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;

/*
  Changes in PropertySetting values should be performed to save the new data
 */
public class SnapshotTheme extends ModuleConfig 
{

    /**
     * Stays false until onColorsChanged first sets it.
     */
    private boolean darkMode;

    public SnapshotTheme(String instanceID) {
        super(instanceID);
    }

    /*
      Create a new settings container for the properties of this view
     */
    @Override
    protected PropertyContainer createSettings() {

        PropertyGroup tmpSettings = new PropertyGroup();
        PropertyFactory factory = PropertyFactory.getInstance();
        // Each property is handed to the group's change-listener visitor, and the group's model is
        // returned at the end.
        PropertyVisitor setting = tmpSettings.getChangeListener();

        // Both branches register the same names and differ only in default colors. The grid color
        // is computed from that branch's two background defaults.
        if (AppVersion.isQtBased()) {
            setting.visit(factory.colorProperty("prices background color", Color.LIGHT_GRAY));
            setting.visit(factory.colorProperty("prices color", Color.BLACK));
            setting.visit(factory.colorProperty("prices higher value color", new Color(0, 102, 153)));
            setting.visit(factory.colorProperty("prices lower value color", Color.RED));

            setting.visit(factory.colorProperty("timestamps background color", Color.WHITE));
            setting.visit(factory.colorProperty("timestamps color", Color.BLACK));
            setting.visit(factory.colorProperty("timestamps higher value color", new Color(0, 102, 153)));
            setting.visit(factory.colorProperty("timestamps lower value color", Color.RED));
            setting.visit(factory.colorProperty("Table Grid Color", ThemeColors.computeGridColorAgainst(Color.LIGHT_GRAY, Color.WHITE)));

            setting.visit(factory.intProperty("snapshots number", 5, 1,20));
        }
        else {
            setting.visit(factory.colorProperty("prices background color", Color.WHITE));
            setting.visit(factory.colorProperty("prices color", Color.BLACK));
            setting.visit(factory.colorProperty("prices higher value color", new Color(0, 165, 0)));
            setting.visit(factory.colorProperty("prices lower value color", Color.RED));

            setting.visit(factory.colorProperty("timestamps background color", new Color (242, 242, 242)));
            setting.visit(factory.colorProperty("timestamps color", Color.BLACK));
            setting.visit(factory.colorProperty("timestamps higher value color", new Color(0, 165, 0)));
            setting.visit(factory.colorProperty("timestamps lower value color", Color.RED));
            setting.visit(factory.colorProperty("Table Grid Color", ThemeColors.computeGridColorAgainst(Color.WHITE, new Color (242, 242, 242))));

            setting.visit(factory.intProperty("snapshots number", 5, 1,20));
        }

        return tmpSettings.getModel();
    }


    /*
     Adjusts the prices row foreground, higher and lower value colors
     so they stay readable on the given background color.
     */
    protected void applyPricesColor(Color base) {
        // The foreground comes from the new background and the darkMode stored by the last
        // onColorsChanged call.
        Color fg = ColorUtils.getAdjustedColor(base,null,darkMode);

        // Green and red are replaced by contrast colors only when isDistinctFrom(base, color)
        // returns true; otherwise the fixed colors are kept.
        Color higher = new Color(0, 165, 0);
        if (ColorUtil.isDistinctFrom(base, higher))
            higher = ColorUtil.getContrastColor(base, higher);
        Color lower = Color.RED;
        if (ColorUtil.isDistinctFrom(base, lower))
            lower = ColorUtil.getContrastColor(base, lower);

        // Only the three text colors are set; the grid color is left as it was.
        getSetting("prices color").setValue(fg);
        getSetting("prices higher value color").setValue(higher);
        getSetting("prices lower value color").setValue(lower);
    }


    /**
     * Does the same as applyPricesColor, but writes the timestamps row's three text colors.
     */
    protected void applyTimestampsColor(Color base) {
            Color fg = ColorUtils.getAdjustedColor(base,null,darkMode);

            Color higher = new Color(0, 165, 0);
            if (ColorUtil.isDistinctFrom(base, higher))
                higher = ColorUtil.getContrastColor(base, higher);
            Color lower = Color.RED;
            if (ColorUtil.isDistinctFrom(base, lower))
                lower = ColorUtil.getContrastColor(base, lower);


        getSetting("timestamps color").setValue(fg);
        getSetting("timestamps higher value color").setValue(higher);
        getSetting("timestamps lower value color").setValue(lower);
    }

    /*
     Derives all the row and grid colors from the given base background color.
     */
    @Override
    protected void onColorsChanged(Color base, boolean darkMode, boolean isChangeFinal) {
        // Stored first so that later apply calls use the same mode this call used.
        this.darkMode=darkMode;

        Color bg = base;
        // The timestamps background is derived from the prices background, and the grid color is
        // then computed from the pair.
        Color bg2 = ColorUtils.adjustForBackground(bg);
        Color fg = ColorUtils.getAdjustedColor(bg, null, darkMode);

        // The higher and lower colors are computed against the prices background only, and both
        // rows share them.
        Color higher = new Color(0, 165, 0);
        if (ColorUtil.isDistinctFrom(bg, higher))
            higher = ColorUtil.getContrastColor(bg, higher);
        Color lower = Color.RED;
        if (ColorUtil.isDistinctFrom(bg, lower))
            lower = ColorUtil.getContrastColor(bg, lower);


        Color optimalGridColor = ThemeColors.computeGridColorAgainst(bg, bg2);

        // All nine color properties are overwritten; the snapshot count is left unchanged.
        getSetting("prices color").setValue(fg);
        getSetting("timestamps color").setValue(fg);
        getSetting("prices background color").setValue(bg);
        getSetting("timestamps background color").setValue(bg2);
        getSetting("prices higher value color").setValue(higher);
        getSetting("prices lower value color").setValue(lower);
        getSetting("timestamps higher value color").setValue(higher);
        getSetting("timestamps lower value color").setValue(lower);
        getSetting("Table Grid Color").setValue(optimalGridColor);

    }

    /*
     Save the changes of the settings to the default container.
     */
    @Override
    public void save() {
        // Defaults are loaded first, so any stored value not written below keeps its current
        // default before saveDefaults writes everything back.
        SnapshotSettings settings = new SnapshotSettings(null);
        settings.loadDefaults();
        PropertyContainer defaults = settings.getPreferences();

        // "P_" keys take the prices row values and "T_" keys the timestamps row values. The grid
        // color is stored only under "T_Grid".
        defaults.getProperty("P_Background").setValue(getSetting("prices background color").getValue());
        defaults.getProperty("P_Foreground").setValue(getSetting("prices color").getValue());
        defaults.getProperty("P_Higher Value").setValue(getSetting("prices higher value color").getValue());
        defaults.getProperty("P_Lower Value").setValue(getSetting("prices lower value color").getValue());

        defaults.getProperty("T_Background").setValue(getSetting("timestamps background color").getValue());
        defaults.getProperty("T_Foreground").setValue(getSetting("timestamps color").getValue());
        defaults.getProperty("T_Higher Value").setValue(getSetting("timestamps higher value color").getValue());
        defaults.getProperty("T_Lower Value").setValue(getSetting("timestamps lower value color").getValue());
        defaults.getProperty("T_Grid").setValue(getSetting("Table Grid Color").getValue());

        defaults.getProperty("Snapshots Number").setValue(getSetting("snapshots number").getValue());
        settings.saveDefaults();
    }

    /**
     * Writes the same mapping as save, but into the caller's container. A Throwable thrown partway
     * is reported and stops the copy at that line; values already written stay in target.
     */
    public void saveTo(PropertyContainer target) {
    	try {
	    	target.getProperty("P_Background").setValue(getSetting("prices background color").getValue());
	    	target.getProperty("P_Foreground").setValue(getSetting("prices color").getValue());
	    	target.getProperty("P_Higher Value").setValue(getSetting("prices higher value color").getValue());
	    	target.getProperty("P_Lower Value").setValue(getSetting("prices lower value color").getValue());
	    	
	        target.getProperty("T_Background").setValue(getSetting("timestamps background color").getValue());
	        target.getProperty("T_Foreground").setValue(getSetting("timestamps color").getValue());
	        target.getProperty("T_Higher Value").setValue(getSetting("timestamps higher value color").getValue());
	        target.getProperty("T_Lower Value").setValue(getSetting("timestamps lower value color").getValue());
	        target.getProperty("T_Grid").setValue(getSetting("Table Grid Color").getValue());

	        target.getProperty("Snapshots Number").setValue(getSetting("snapshots number").getValue());
    	}
    	catch (Throwable e) {
    		ErrorReporter.report(e, getClass(), "CVSSnapshotModuleTheme.saveTo() - ");
    	}
    }
}
