/*
 * Holds the table appearance and font settings of one view as named properties in a
 * PropertyContainer. The constructor registers each default through the PropertyGroup's change
 * listener and then takes the group's model as the live container, which the typed getters,
 * setValue and the two copy methods read and write by name. Settings travel as XML: toElement and
 * loadSettings use an epx_settings wrapper, while saveDefaultSettings and loadDefaultSettings
 * handle the bare container, all through ServiceLocator. getFontAdapter exposes the font keys
 * through the FontSettings interface.
 */
package CVS.q.epx;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

public class AppearanceSettings
{
    /**
     * Created lazily by getFontAdapter and dropped by dispose.
     */
    private FontAdapter fontAdapter;
    /**
     * The live container that every lookup uses; it starts as settingsSource's model, but
     * setSettings can replace it.
     */
    private PropertyContainer settings;
    private PropertyGroup settingsSource = new PropertyGroup();

    public AppearanceSettings()
    {
        // Each visit registers one property with its default in settingsSource; settings is taken
        // from the group only after all of them are added.
        PropertyVisitor c = settingsSource.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();
        c.visit(factory.colorProperty("March quarterly 1", Color.WHITE));
        c.visit(factory.colorProperty("March quarterly 2", Color.RED));
        c.visit(factory.colorProperty("March quarterly 3", Color.GREEN));
        c.visit(factory.colorProperty("March quarterly 4", Color.BLUE));
        c.visit(factory.colorProperty("March quarterly 5", Color.YELLOW));
        c.visit(factory.colorProperty("March quarterly 6", Color.MAGENTA));
        c.visit(factory.colorProperty("March quarterly 7", Color.ORANGE));
        c.visit(factory.colorProperty("March quarterly 8", Color.PINK));
        c.visit(factory.colorProperty("March quarterly 9", Color.GRAY));
        c.visit(factory.colorProperty("March quarterly 10", Color.getHSBColor(13, 240, 150)));
        c.visit(factory.colorProperty("Highlight level 1", new Color(255, 255, 153)));
        c.visit(factory.colorProperty("Highlight level 2", new Color(255, 255, 173)));
        c.visit(factory.colorProperty("Highlight level 3", new Color(255, 255, 189)));
        c.visit(factory.boolProperty("Enable Highlight", Boolean.TRUE));
        c.visit(factory.colorProperty("Highlight Foreground", Color.BLACK));
        c.visit(factory.colorProperty("Odd cell background", Color.WHITE));
        c.visit(factory.colorProperty("Even cell background", new Color(242, 242, 242)));
        c.visit(factory.colorProperty("Odd cell foreground", Color.BLACK));
        c.visit(factory.colorProperty("Even cell foreground", Color.BLACK));
        c.visit(factory.boolProperty("Bold", false));
        c.visit(factory.intProperty("font size", 12));
        c.visit(factory.boolProperty("override font size", true));
        c.visit(factory.boolProperty("override font family", false));
        c.visit(factory.stringProperty("font family", 
                                           FontFactory.defaultFamily.toString(),
                                           FontFactory.getFamilyNameEnumeration()));
        c.visit(factory.stringProperty("symbol", "RED"));
        c.visit(factory.intProperty("filter", 0));
        c.visit(factory.boolProperty("Spread Logs Expanded", true));
        c.visit(factory.boolProperty("Packs Logs Expanded", false));
        // A second font size registration, this one with its default from FontFactory and a range
        // of 9 to 36.
        c.visit(factory.intProperty("font size", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
        // Row Insets ranges from 0 to 15; getRowInsets doubles it.
        c.visit(factory.intProperty("Row Insets", 0, 0, 15));
        settings = settingsSource.getModel();
    }

    public void dispose()
    {
        // Clearing the adapter means the next getFontAdapter call builds a new one.
        if (fontAdapter != null)
            fontAdapter = null;
        settingsSource.release();
    }

    /**
     * Returns null, after printing the message, when the name is unknown or the value is not a
     * Color.
     */
    public Color getColor(String aColorname)
    {
        try
        {
            Property p = settings.getProperty(aColorname);
            return (Color) p.getValue();
        }
        catch (Throwable x)
        {
            System.err.println(x.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public Object clone()
    {
        // Starts from a fresh instance holding every default, then copies this container's values
        // over them; the font adapter is not carried over and is built again on demand.
        AppearanceSettings result = new AppearanceSettings();
        result.settings.copyFrom(settings);
        return result;
    }

    /**
     * Unknown keys are ignored, and a value equal to the current one is not written again.
     * Failures are reported rather than thrown.
     */
    public void setValue(String aKey, Object aNewValue)
    {
        Property p = settings.getProperty(aKey);
        if (p == null)
            return;
        try
        {
            if (p.getValue().equals(aNewValue))
                return;
            p.setValue(aNewValue);
        }
        catch (Throwable x)
        {
            ErrorReporter.report(x, getClass());
        }
    }

    /**
     * An unknown key gives null after the exception message is printed.
     */
    public Object getValue(String aKey)
    {
        try
        {
            Property ito = settings.getProperty(aKey);
            return ito.getValue();
        }
        catch (Throwable x)
        {
            System.err.println(x.getLocalizedMessage());
            return null;
        }
    }

    public void saveToFile(String aFileName)
    {
        // Sends the epx_settings tree built by toElement under the given name.
        ServiceLocator.getInstance().sendCachedRequest(aFileName, toElement());
    }

    /**
     * Applies the root of the cached default document directly, the same bare shape
     * saveDefaultSettings writes. Any failure is ignored and the current values stay.
     */
    public void loadDefaultSettings()
    {
        try
        {
            XmlNode doc = ServiceLocator.getInstance().getCachedResponse("epx_settings_default.xml");
            if (doc != null)
            {
                settings.setPropertyKind(doc);
            }
        }
        catch (Exception ee)
        {
        }
    }

    /**
     * Expects the wrapper that toElement builds and applies only its child named container; a
     * missing document or child leaves the settings unchanged, and errors are reported.
     */
    public void loadSettings(String fileName)
    {
        try
        {
            XmlNode doc = ServiceLocator.getInstance().getCachedResponse(fileName);
            if (doc != null)
            {
                XmlNode l = doc.getChild("container");
                if (l != null)
                {
                    settings.setPropertyKind(l);
                }
            }

        }
        catch (Exception ee)
        {
            ErrorReporter.report(ee, getClass(), "loadSettings");
        }
    }

    public void saveDefaultSettings()
    {
        ServiceLocator.getInstance().saveFile("epx_settings_default.xml", 
                                              true,
                                              settings.getPropertyKind());
    }

    public PropertyContainer getSettings()
    {
        return settings;
    }

    /**
     * Later reads and writes go to the given container; settingsSource is not changed.
     */
    public void setSettings(PropertyContainer aSettings)
    {
        settings = aSettings;
    }

    /**
     * Doubles the stored Row Insets value, so 3 gives 6 and the full range 0 to 15 gives 0 to 30.
     * A missing property or a value that is not an Integer is reported and gives 0.
     */
    public int getRowInsets()
    {
        try
        {
            return 2 * ((Integer)settings.getProperty("Row Insets").getValue());
        }
        catch (Exception ee)
        {
            ErrorReporter.report(ee, getClass(), "Get Insets Value");
            return 0;
        }
    }

    /**
     * Copies the three highlight levels, the highlight foreground and the four cell colors from
     * the source. It writes the properties directly, skipping the equality check in setValue; a
     * name missing on either side throws and leaves the earlier copies in place.
     */
    public void copyHighlightColors(PropertyContainer sourceContainer)
    {
        settings.getProperty("Highlight level 1").setValue(sourceContainer.getProperty("Highlight level 1").
                                                                   getValue());
        settings.getProperty("Highlight level 2").setValue(sourceContainer.getProperty("Highlight level 2").
                                                                   getValue());
        settings.getProperty("Highlight level 3").setValue(sourceContainer.getProperty("Highlight level 3").
                                                                   getValue());
        settings.getProperty("Highlight Foreground").setValue(sourceContainer.getProperty("Highlight Foreground").
                                                                      getValue());
        settings.getProperty("Even cell background").setValue(sourceContainer.getProperty("Even cell background").
                                                                      getValue());
        settings.getProperty("Odd cell background").setValue(sourceContainer.getProperty("Odd cell background").
                                                                     getValue());
        settings.getProperty("Even cell foreground").setValue(sourceContainer.getProperty("Even cell foreground").
                                                                      getValue());
        settings.getProperty("Odd cell foreground").setValue(sourceContainer.getProperty("Odd cell foreground").
                                                                     getValue());
    }

    /**
     * The reverse direction of copyHighlightColors: pushes the same eight values from this
     * container into the theme, and a missing name throws in the same way.
     */
    public void exportCellColors(EpxModuleTheme aSpread)
    {
        aSpread.getProperty("Odd cell background").setValue(settings.getProperty("Odd cell background").
                                                                    getValue());
        aSpread.getProperty("Odd cell foreground").setValue(settings.getProperty("Odd cell foreground").
                                                                    getValue());
        aSpread.getProperty("Even cell background").setValue(settings.getProperty("Even cell background").
                                                                     getValue());
        aSpread.getProperty("Even cell foreground").setValue(settings.getProperty("Even cell foreground").
                                                                     getValue());
        aSpread.getProperty("Highlight level 1").setValue(settings.getProperty("Highlight level 1").
                                                                      getValue());
        aSpread.getProperty("Highlight level 2").setValue(settings.getProperty("Highlight level 2").
                                                                      getValue());
        aSpread.getProperty("Highlight level 3").setValue(settings.getProperty("Highlight level 3").
                                                                      getValue());
        aSpread.getProperty("Highlight Foreground").setValue(settings.getProperty("Highlight Foreground").
                                                                     getValue());
    }

    /**
     * publish settings to an XML-Element
     * @return
     *         XmlNode instance
     * @link XmlNode
     */
    public XmlNode toElement()
    {
        XmlNode xmlSettings = new XmlNode("epx_settings");
        xmlSettings.addChild(settings.getPropertyKind());
        return xmlSettings;
    }

    /**
     * get sttings from XML-Element
     * @param aElement
     *             XMl element instance
     */
    public void fromElement(XmlNode aElement)
    {
        // Applies the element as given, with no wrapper handling and no error catching.
        settings.setPropertyKind(aElement);
    }

    /**
     * A missing property makes this default to true; a value of another type still throws.
     */
    public boolean isHighlightEnabled()
    {
        try
        {
            return (Boolean)settings.getProperty("Enable Highlight").getValue();
        }
        catch (NullPointerException ee)
        {
            return true;
        }
    }

    public FontSettings getFontAdapter()
    {
        // Builds one adapter bound to this instance and returns that same adapter on later calls.
        if (fontAdapter == null)
        {
            fontAdapter = new FontAdapter(this);
        }
        return fontAdapter;
    }
}
