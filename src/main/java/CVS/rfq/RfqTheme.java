/*
 * Keeps the five RFQ table colors as named color properties: even and odd row backgrounds and
 * foregrounds, plus the grid color. createSettings supplies the defaults, onColorsChanged derives
 * all five from one base color, and save and saveTo write them into RfqModule column and table
 * settings under fixed keys. The same keys are used by AdvancedPanel when it moves colors between
 * the live settings and a theme.
 */
package CVS.rfq;

import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.model.TableSettings;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.Color;

/**
 *   Holds the theme for the RFQ module
 *
 */
public class RfqTheme
    extends ModuleConfig
{
    /**
     * Holds the fade flag from the last onColorsChanged call; the foreground setters pass it when
     * adjusting a color.
     */
    private boolean hasGridColor;
    
    /**
     * These constants name the theme properties; AdvancedPanel and ThemedTable read the colors
     * through them.
     */
    public static final String ODD_BACKGROUND   = "Odd rows Background";

    public static final String ODD_FOREGROUND   = "Odd rows Foreground";

    public static final String EVEN_BACKGROUND  = "Even rows Background";

    public static final String EVEN_FOREGROUND  = "Even rows Foreground";
    
    public static final String TABLE_GRID       = "Table grid color";
    

    /**
     *  Creates the new instance with a given name
     */
    public RfqTheme(String name) {
        super(name);
    }
    
    
    @Override
    protected PropertyContainer createSettings() {
        PropertyGroup m = new PropertyGroup();
        PropertyFactory pFact = PropertyFactory.getInstance();
        PropertyVisitor l = m.getChangeListener();
        
        // Defaults: light gray even rows, white odd rows and black text on both. The grid color is
        // computed from the two default backgrounds.
        l.visit( pFact.colorProperty(EVEN_BACKGROUND, new Color(242, 242, 242)) );
        l.visit( pFact.colorProperty(EVEN_FOREGROUND, Color.BLACK) );
        l.visit( pFact.colorProperty(ODD_BACKGROUND, Color.WHITE) );
        l.visit( pFact.colorProperty(ODD_FOREGROUND, Color.BLACK) );
        l.visit( pFact.colorProperty(TABLE_GRID, ThemeColors.computeGridColorAgainst(new Color(242, 242, 242), Color.WHITE)) );

        return m.getModel();
    }


    
    
    /**
     *   Saves this theme into default settings
     */
    @Override
    public void save()
    {
        // Starts from a new RfqModule, so only the five theme colors are taken from this theme
        // before it is saved as the defaults.
        RfqModule settings = new RfqModule();
        
        TableSettings tableSettings = settings.getColumnModel();

        
        tableSettings.setSetting("even background", getSetting(EVEN_BACKGROUND).getValue());
        tableSettings.setSetting("evan foreground", getSetting(EVEN_FOREGROUND).getValue());
        tableSettings.setSetting("odd background", getSetting(ODD_BACKGROUND).getValue());
        tableSettings.setSetting("odd foreground", getSetting(ODD_FOREGROUND).getValue());
        
        settings.getTableSettings().getTableGridColorValue().setValue(getSetting(TABLE_GRID).getValue());
        
        RfqModule.saveDefaultSettings(settings);
    }
    


    /**
     *   Sets the even rows foreground adjusted for the given color.
     * 
     * @param color
     */
    protected void setEvenForeground(Color color)
    {
        // The input color passes through ColorUtils.getAdjustedColor with the stored fade flag,
        // and the setting takes the result, not the color as given.
        Color rowsFgColor               = ColorUtils.getAdjustedColor(color, null, hasGridColor);
        getSetting(EVEN_FOREGROUND).setValue(rowsFgColor);
    }
    
    /**
     *   Sets the odd rows foreground adjusted for the given color.
     * 
     * @param color
     */
    protected void setOddForeground(Color color)
    {
        Color rowsFgColor               = ColorUtils.getAdjustedColor(color, null, hasGridColor);
        getSetting(ODD_FOREGROUND).setValue(rowsFgColor);
    }
    
    @Override
    protected void onColorsChanged(Color basePriceColor, boolean fade,
            boolean zebraStripes) {
        
        this.hasGridColor = fade;
        
        // With zebra stripes on, even rows get a background adjusted from the base color; without
        // them, both row kinds use the base color.
        Color rowBgColor1               = (zebraStripes ? ColorUtils.adjustForBackground(basePriceColor) : basePriceColor);
        Color rowBgColor2               = basePriceColor;
        
        getSetting(ODD_BACKGROUND).setValue(rowBgColor2);
        getSetting(EVEN_BACKGROUND).setValue(rowBgColor1);

        // Both row kinds get the same foreground, derived from the base color and the fade flag.
        Color rowsFgColor               = ColorUtils.getAdjustedColor(basePriceColor, null, fade);
        getSetting(EVEN_FOREGROUND).setValue(rowsFgColor);
        getSetting(ODD_FOREGROUND).setValue(rowsFgColor);
        
        // The grid color is computed last, from the two backgrounds just set, so it follows the
        // new row colors.
        Color jtableGridColor1          = ThemeColors.computeGridColorAgainst((Color)getSetting(ODD_BACKGROUND).getValue(), (Color)getSetting(EVEN_BACKGROUND).getValue());
        getSetting(TABLE_GRID).setValue(jtableGridColor1);
        
    }
    

    

    /**
     *   Copies all themable fields to the given module settings
     */
    public void saveTo(RfqModule rfqModule)
    {
        // The keys match those in save. A failure is reported and the module keeps whatever was
        // already copied.
        try {
            TableSettings tableSettings = rfqModule.getColumnModel();
            
            tableSettings.setSetting("even background", getSetting(EVEN_BACKGROUND).getValue());
            tableSettings.setSetting("evan foreground", getSetting(EVEN_FOREGROUND).getValue());
            tableSettings.setSetting("odd background", getSetting(ODD_BACKGROUND).getValue());
            tableSettings.setSetting("odd foreground", getSetting(ODD_FOREGROUND).getValue());
            
            rfqModule.getTableSettings().getTableGridColorValue().setValue(getSetting(TABLE_GRID).getValue());
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CVSRFQModuleTheme.saveTo() - ");
        }
        
    }
    
}
