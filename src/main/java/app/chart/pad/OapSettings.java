/*
 * Holds the display options of the order overlay: on/off flag, placement, colors, transparency,
 * sort order and direction, font size choice, and the expanded or contracted state of each section
 * by id. Border, shadow and blended colors are derived from background and foreground and
 * recomputed when either is set. The effective font size comes either from this object's own
 * fontSize or from the chart configuration's info font settings. Setters call restart from
 * TimedObject, and loadSettings and saveSettings use the same XML attribute names so the state
 * round-trips.
 */
package app.chart.pad;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.TimedObject;
import CVS.chart.ChartSettings3;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.order.tooltip.TooltipSettings;
import CVS.collections.ObjectList;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

public class OapSettings extends TimedObject
{
    private ChartPluginSettings pluginSettings;
    private TooltipSettings context;
    private ChartSettings3 config;

    private boolean enabled;
    private PanelLocation location;
    private int x;
    private int y;
    private Color background;
    private Color foreground;
    private int transparency;
    private Color borderColor;
    private Color shadowColor;
    /**
     * Half-way mix of background and foreground, kept alongside borderColor and shadowColor by
     * updateDerivedColors.
     */
    private Color blendedColor;
    private Font boldFont;
    private Font plainFont;
    private SortOrder2 sortOrder;
    private SortDirection sortDirection;
    private int fontSize;
    private boolean useInfoFont;
    /**
     * Size handed to deriveFont: fontSize when useInfoFont is false, otherwise the chart config's
     * info font size or, when the info font follows the scales, its general font size.
     */
    private int resolvedFontSize;
    /**
     * Section states as OapHeader entries; getStatus, setStatus, copyFrom, loadSettings and
     * saveSettings lock the list itself.
     */
    private ObjectList headers;

    public OapSettings (ChartPluginSettings pluginSettings, TooltipSettings context, ChartSettings3 config)
    {
        this.pluginSettings = pluginSettings;
        this.context = context;
        this.config = config;
        enabled = false;
        // Defaults: disabled, top right at offset 0,0, white text, time order descending, font
        // size 12 following the info font.
        location = PanelLocation.TOP_RIGHT;
        y = 0;
        x = 0;
        background = new Color(0x6666ff);
        foreground = Color.WHITE;
        transparency = 0;
        boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        sortOrder = SortOrder2.BY_TIME;
        sortDirection = SortDirection.DESCENDING;
        fontSize = 12;
        useInfoFont = true;
        // config must be non-null here; the info font size wins unless the config says the info
        // font uses the scales font size.
        if (!config.getBoolean("Info Use scales font size"))
        {
            resolvedFontSize = config.getInt("Info font size");
        }
        else
        {
            resolvedFontSize = config.getInt("Font size");
        }

        headers = new ObjectList(2);
        // Derived colors are computed once here, since their getters read the fields directly.
        updateDerivedColors();
    }

    public OapSettings (OapSettings io)
    {
        // Shares the source's plugin settings, tooltip context and config, then copies its values
        // and headers.
        this(io.pluginSettings, io.context, io.config);
        copyFrom(io);
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        // Only the headers list is released; the referenced settings objects are just dropped.
        headers.release();
        pluginSettings = null;
        context = null;
        config = null;
        super.release();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled (boolean flag)
    {
        // Setting the same value returns early, so restart runs only on a real change.
        if (enabled == flag)
            return;
        enabled = flag;
        restart();
    }

    public boolean isSourceReady()
    {
        // Reads pluginSettings, so it must not be called after release.
        return pluginSettings.isShowOrders();
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public PanelLocation getLocation()
    {
        return location;
    }

    public void setPosition(PanelLocation location, int x, int y)
    {
        // Any location and offsets are accepted, and restart runs even when nothing changed.
        this.location = location;
        this.x = x;
        this.y = y;
        restart();
    }

    public Color getBackground()
    {
        return background;
    }

    public Color getForeground()
    {
        return foreground;
    }

    public Color getBorderColor()
    {
        return borderColor;
    }

    public Color getShadowColor()
    {
        return shadowColor;
    }
    
    public Color getBlendedColor()
    {
        return blendedColor;
    }

    private void updateDerivedColors()
    {
        // Called after each change to background or foreground so the three derived colors follow
        // them.
        borderColor = ColorUtil.brighten(background);
        shadowColor = ColorUtil.darken(background);
        blendedColor = ColorUtil.blend(background, foreground, 0.5);
    }

    public void setBackground(Color _background)
    {
        background = _background;
        updateDerivedColors();
        restart();
    }

    public void setForeground(Color _foreground)
    {
        foreground = _foreground;
        updateDerivedColors();
        restart();
    }

    public Color getBuyColor()
    {
        // After release pluginSettings is null and fixed blue and red are returned instead.
        if (pluginSettings != null) 
            return pluginSettings.getColor("Buy");
        return Color.BLUE;
    }

    public Color getSellColor()
    {
        if (pluginSettings != null)
            return pluginSettings.getColor("Sell");
        return Color.RED;
    }

    public Font getPlainFont()
    {
        // The stored fonts keep their default size; each call derives a new Font at
        // resolvedFontSize, so a value of 12 gives a 12-point font.
        return plainFont.deriveFont((float)resolvedFontSize);
    }

    public Font getBoldFont()
    {
        return boldFont.deriveFont((float)resolvedFontSize);
    }

    public boolean isUseInfoFont()
    {
        return useInfoFont;
    }

    public void setUseInfoFont(boolean useInfoFont)
    {
        if (this.useInfoFont == useInfoFont)
            return;
        this.useInfoFont = useInfoFont;
        // Example: with fontSize 14, turning the info font off makes resolvedFontSize 14; turning
        // it back on reloads Info font size, or Font size when Info Use scales font size is set.
        if (!useInfoFont)
        {
            resolvedFontSize = fontSize;
        }
        else if (!config.getBoolean("Info Use scales font size"))
        {
            resolvedFontSize = config.getInt("Info font size");
        }
        else
        {
            resolvedFontSize = config.getInt("Font size");
        }
        restart();
    }
    
    public int getFontSize()
    {
        return fontSize;
    }

    public void setFontSize(int fontSize)
    {
        if (this.fontSize == fontSize)
            return;

        this.fontSize = fontSize;
        // While the info font is in use the chart config decides the size, so only fontSize is
        // stored.
        if (!useInfoFont)
            resolvedFontSize = fontSize;
        restart();
    }

    public int getTransparency()
    {
        return transparency;
    }

    public void setTransparency(int transparency)
    {
        if (this.transparency == transparency)
            return;
        this.transparency = transparency;
        restart();
    }

    public SortOrder2 getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(SortOrder2 sortOrder)
    {
        if (this.sortOrder == sortOrder)
            return;
        this.sortOrder = sortOrder;
        restart();
    }

    public SortDirection getSortDirection()
    {
        return sortDirection;
    }

    public void setSortDirection(SortDirection sortDirection)
    {
        if (this.sortDirection == sortDirection)
            return;
        this.sortDirection = sortDirection;
        restart();
    }
    
    public ExpansionState getStatus(String id)
    {
        // Linear search by exact, case-sensitive id; an id that was never set returns null.
        synchronized (headers)
        {
            for (int i = 0; i < headers.size(); ++i)
            {
                OapHeader oh = (OapHeader)headers.get(i);
                if (oh.id.equals(id))
                    return oh.status;
            }

            return null;
        }
    }

    public void setStatus(String id, ExpansionState status)
    {
        // Updates the first entry with this id or appends a new one, then restarts even if the
        // status was unchanged.
        boolean found = false;
        synchronized (headers)
        {
            for (int i = 0; i < headers.size(); ++i)
            {
                OapHeader oh = (OapHeader)headers.get(i);
                if (oh.id.equals(id))
                {
                    oh.status = status;
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                OapHeader oh = new OapHeader(this);
                oh.id = id;
                oh.status = status;
                headers.add(oh);
            }
        }
        restart();
    }

    public TooltipSettings getContext()
    {
        return context;
    }

    public void copyFrom(OapSettings io)
    {
        // Copying onto itself would clear headers before reading them, so it returns at once.
        if (this == io)
            return;

        enabled = io.enabled;
        location = io.location;
        x = io.x;
        y = io.y;
        background = io.background;
        foreground = io.foreground;
        transparency = io.transparency;
        // Derived colors are copied as stored rather than recomputed.
        borderColor = io.borderColor;
        shadowColor = io.shadowColor;
        blendedColor = io.blendedColor;
        sortOrder = io.sortOrder;
        sortDirection = io.sortDirection;
        fontSize = io.fontSize;
        useInfoFont = io.useInfoFont;

        // The resolved size is recomputed from this object's own config, not taken from io.
        if (!useInfoFont)
        {
            resolvedFontSize = fontSize;
        }
        else if (!config.getBoolean("Info Use scales font size"))
        {
            resolvedFontSize = config.getInt("Info font size");
        }
        else
        {
            resolvedFontSize = config.getInt("Font size");
        }

        // The class-wide lock is taken around the headers lock, so two copies run one at a time.
        synchronized (OapSettings.class)
        {
            synchronized (headers)
            {
                // Each header is copied into a new OapHeader, so later setStatus calls on either
                // object do not affect the other.
                headers.clear();
                for (int i = 0; i < io.headers.size(); ++i)
                {
                    OapHeader ohio = (OapHeader)io.headers.get(i);
                    OapHeader oh = new OapHeader(this);
                    oh.id = ohio.id;
                    oh.status = ohio.status;
                    headers.add(oh);
                }
            }
        }
        restart();
    }

    public void loadSettings (XmlNode data)
    {
        try
        {
            String s;

            // An absent attribute keeps the current value, except sort, sortDirection and
            // oapFontSize, which fall back to BY_TIME, DESCENDING and 12.
            s = data.getAttribute("enabled");
            if (s != null)
                enabled = Boolean.parseBoolean(s);

            s = data.getAttribute("location");
            if (s != null)
            {
                // A location name that fromName does not recognise becomes CUSTOM.
                location = PanelLocation.fromName(s);
                if (location == null)
                    location = PanelLocation.CUSTOM;
            }

            s = data.getAttribute("x");
            if (s != null)
                x = Integer.parseInt(s);

            s = data.getAttribute("y");
            if (s != null)
                y = Integer.parseInt(s);

            s = data.getAttribute("background");
            if (s != null)
            {
                // Colors are stored as decimal getRGB values including alpha; new Color(int)
                // ignores the alpha byte, so -16777216 reads back as opaque black.
                int rgb = Integer.parseInt(s);
                background = new Color(rgb);
            }

            s = data.getAttribute("foreground");
            if (s != null)
            {
                int rgb = Integer.parseInt(s);
                foreground = new Color(rgb);
            }

            s = data.getAttribute("transparency");
            if (s != null)
                transparency = Integer.parseInt(s);

            s = data.getAttribute("sort");
            // Only the exact strings by_price and ascending select the non-default values.
            if (s != null && s.equals("by_price"))
                sortOrder = SortOrder2.BY_PRICE;
            else
                sortOrder = SortOrder2.BY_TIME;

            s = data.getAttribute("sortDirection");
            if (s != null && s.equals("ascending"))
                sortDirection = SortDirection.ASCENDING;
            else
                sortDirection = SortDirection.DESCENDING;

            s = data.getAttribute("oapFontSize");
            if (s != null)
                fontSize = Integer.parseInt(s);
            else
                fontSize = 12;
            
            s = data.getAttribute("useInfoFont");
            // Without a useInfoFont attribute, resolvedFontSize keeps its old value even if
            // oapFontSize changed.
            if (s != null)
            {
                useInfoFont = Boolean.parseBoolean(s);
                
                if (!useInfoFont)
                {
                    resolvedFontSize = fontSize;
                }
                else if (!config.getBoolean("Info Use scales font size"))
                {
                    resolvedFontSize = config.getInt("Info font size");
                }
                else
                {
                    resolvedFontSize = config.getInt("Font size");
                }
            }

            synchronized (headers)
            {
                headers.clear();

                Iterator iterator = data.getChildren().iterator();
                while (iterator.hasNext())
                {
                    XmlNode child = (XmlNode)iterator.next();
                    String id = child.getAttribute("id");
                    // Children lacking an id or a status are skipped.
                    if (id == null)
                        continue;

                    String status = child.getAttribute("status");
                    if (status == null)
                        continue;

                    OapHeader header = new OapHeader(this);
                    header.id = id;
                    // Only minimized maps to CONTRACTED; any other status text is read as
                    // EXPANDED.
                    header.status = status.equals("minimized") ? ExpansionState.CONTRACTED : ExpansionState.EXPANDED;

                    boolean found = false;

                    // Ids are matched ignoring case, so of two children whose ids differ only by
                    // case the first one is kept.
                    for (int i = 0; i < headers.size(); ++i)
                    {
                        OapHeader exist = (OapHeader)headers.get(i);
                        if (exist.id.equalsIgnoreCase(header.id))
                        {
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                        headers.add(header);
                }
            }

            // Skipped when parsing throws, which also leaves the fields read so far in place and
            // may leave the headers untouched; restart below runs either way.
            updateDerivedColors();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OAP load settings from xml");
        }
        restart();
    }

    /**
     * Attribute names match those loadSettings reads; failures are reported and swallowed, which
     * can leave data partly written.
     */
    public void saveSettings (XmlNode data)
    {
        try
        {
            data.setAttribute("enabled", String.valueOf(enabled));
            data.setAttribute("location", location.toString());
            data.setAttribute("x", String.valueOf(x));
            data.setAttribute("y", String.valueOf(y));
            // getRGB writes a signed decimal that loadSettings reads back with Integer.parseInt.
            data.setAttribute("background", String.valueOf(background.getRGB()));
            data.setAttribute("foreground", String.valueOf(foreground.getRGB()));
            data.setAttribute("transparency", String.valueOf(transparency));
            data.setAttribute("sort", sortOrder == SortOrder2.BY_TIME ? "by_time" : "by_price");
            data.setAttribute("sortDirection", sortDirection == SortDirection.DESCENDING ? "descending" : "ascending");
            data.setAttribute("oapFontSize", String.valueOf(fontSize));
            data.setAttribute("useInfoFont", String.valueOf(useInfoFont));

            // Headers are appended as header children without removing any children data already
            // holds; anything other than EXPANDED is written as minimized.
            synchronized (headers)
            {
                for (int i = 0; i < headers.size(); ++i)
                {
                    OapHeader header = (OapHeader)headers.get(i);
                    XmlNode child = new XmlNode("header");
                    child.setAttribute("id", header.id);
                    child.setAttribute("status", header.status == ExpansionState.EXPANDED ? "expanded" : "minimized");
                    data.addChild(child);
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OAP save settings to xml");
        }
    }
}
