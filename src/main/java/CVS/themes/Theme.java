/*
 * Keeps one colour config per module title in a map keyed by that title, builds them all when the
 * theme is constructed, and persists them as XML. The constructor reads the base colour and two
 * flags from its Theme2 once, then asks ModuleFactory.createThemedModule for each title in a fixed
 * list and drops any title the factory does not know. toXml writes one child per stored config
 * tagged with its title, and fromXml matches children back by that tag into the configs that
 * already exist; save, load and clone all build on this pair. Once isReleased2() reports true,
 * addModule, save, load and fromXml do nothing, and toXml returns null.
 */
package CVS.themes;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

/**
 * A named set of module configs, one per title the factory recognizes, all coloured from the same
 * Theme2 when the theme is built. Two themes are equal when their settings ids are equal,
 * whatever their module contents.
 */
public class Theme extends LifecycleObject
{
    /**
     * Taken from settings.toString() at construction and never changed afterwards. toString uses
     * it, and clone uses it to rebuild the theme.
     */
    private String name;
    /**
     * Source of the colours applied at construction and of the id that decides equals and
     * hashCode.
     */
    private Theme2 settings;
    /**
     * Raw Hashtable from title to ModuleConfig. Hashtable accepts neither null keys nor null
     * values, which is why addModule skips null titles and null modules and getModule guards
     * against a null title.
     */
    private Hashtable modules;

    /**
     * Wraps a fresh Theme2 made from the name. The stored name is then whatever that Theme2's
     * toString returns, not the argument itself.
     */
    Theme(String name)
    {
        this(new Theme2(name));
    }

    /**
     * Reads the three colour settings once and passes the same values to every addModule call, so
     * all modules start from one base colour. A title listed below that ModuleFactory.createModule
     * does not know gets no entry. "Account Entitlements" and "Indicator Builder" are known to the
     * factory but not listed here, so getModule returns null for them.
     */
    Theme(Theme2 theme)
    {
        this.settings = theme;
        this.name = theme.toString();

        Color themeColor = settings.getBaseColor();
        boolean useBlackAndWhiteForeground = settings
                .usesBlackAndWhiteForeground();
        boolean useOddEvenRowsColor = settings.usesOddEvenRowsColor();

        // Must exist before the first addModule call, which stores into it.
        modules = new Hashtable();

        addModule("Charts", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("News", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("Monitor", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("Advanced Options", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Options All Months", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Options Basic", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Ticker", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("Tabular Trade Blotter", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Snapshot", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("QuotesPage", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("TimeAndSales", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("PriceLadder", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("DepthOfMarket", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        // "Positions Monitor" and "Orders Monitor" have no branch in ModuleFactory.createModule,
        // so these two calls get null and add nothing to the map.
        addModule("Positions Monitor", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Orders Monitor", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("Orders and Positions", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Quote Board", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("E-px", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("Request For Quotes", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Block Trades", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("E-quivalents", themeColor, useBlackAndWhiteForeground,
                useOddEvenRowsColor);
        addModule("User Defined Strategies", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Spread Matrix", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Account Risk Monitor", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Positions Risk Monitor", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Contra Orders Monitor", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("eNLT Orders Monitor", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Forward Curve", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule(ModuleFactory.DEFAULT_MODULE_NAME, themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Account Information", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Market Making", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Algo Trading", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("News Cards", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Account Summary", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Equity Derivatives", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Instrument", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Trading Report", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Trading Summary", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Event Based Instruments", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("Equities Monitor", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);
        addModule("id_trading_algos", themeColor,
                useBlackAndWhiteForeground, useOddEvenRowsColor);

    }

    /**
     * A second call returns at once. Each config is released before the map is cleared, and
     * super.release() runs last, so the modules are released while the theme itself is not yet
     * marked released.
     */
    @Override
    public void release()
    {
        if (isReleased2())
            return;

        Enumeration enu = modules.elements();
        while (enu.hasMoreElements())
            ((ModuleConfig) enu.nextElement()).release();
        modules.clear();

        super.release();
    }

    String getName()
    {
        return name;
    }

    /**
     * Stores the coloured config under the exact title string passed in, which is the key that
     * getModule, toXml and fromXml later use.
     */
    private void addModule(String title, Color themeColor,
            boolean useBlackAndWhiteForeground, boolean useOddEvenRowsColor)
    {
        if (isReleased2() || title == null)
            return;

        ModuleConfig module = ModuleFactory.getInstance()
                .createThemedModule(title, themeColor,
                        useBlackAndWhiteForeground, useOddEvenRowsColor);
        if (module != null)
            modules.put(title, module);
    }

    /**
     * Returns the ModuleConfig associated with the specified title in
     * this Theme instance.
     * 
     * @param title
     *            the title of the module
     * @return the corresponding module or null if not found
     */
    public ModuleConfig getModule(String title)
    {
        // The null check is needed because Hashtable.get throws on a null key. A title that is not
        // in the map also gives null.
        return (title == null) ? null : (ModuleConfig) modules.get(title);
    }

    /**
     * Returns an enumeration of the module titles contained in this theme.
     * 
     * @return the keys of the module theme
     */
    public Enumeration getModuleNames()
    {
        // Keys come back in Hashtable order, not in the order the constructor added them.
        return modules.keys();
    }

    /**
     * Returns an exact copy of this Theme instance.
     */
    @Override
    public Object clone()
    {
        // The copy starts from a new Theme2 built from the name, not from this theme's
        // settings object. Only module state is carried over, through the XML round trip. If this
        // theme is released, toXml yields null, fromXml ignores it, and the copy keeps freshly
        // created module defaults.
        Theme result = new Theme(name);
        result.fromXml(toXml());

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if ((obj == null) || (getClass() != obj.getClass()))
            return false;

        Theme that = (Theme) obj;

        // Only the settings ids are compared, so two themes with different names or module colours
        // are equal when their Theme2 ids match. Objects.equals treats two null ids as equal.
        return Objects.equals(this.settings.getId(), that.settings.getId());
    }

    @Override
    public int hashCode()
    {
        // Hashes the same id that equals compares, so equal themes share a hash code.
        return settings.getId().hashCode();
    }

    /**
     * Saves the theme properties to the specified file.
     * 
     * @param fileName
     *            the name of the file in which the theme properties will be
     *            saved
     */
    public void save(String fileName)
    {
        if (isReleased2())
            return;

        // toXml cannot return null here, because the released case returned above. The file
        // receives one theme element with a child for each module.
        XmlFile file = new XmlFile(fileName);
        file.save(toXml());
    }

    /**
     * Loads the theme properties from the specified file.
     * 
     * @param fileName
     *            the name of the file from which the theme properties will be
     *            loaded
     */
    public void load(String fileName)
    {
        if (isReleased2())
            return;

        XmlFile file = new XmlFile(fileName);
        XmlNode themeNode = file.load();
        // A file that yields no node leaves every module as it was.
        if (themeNode == null)
            return;

        fromXml(themeNode);
    }

    /**
     * Produces a theme element with one child per stored config. Each child is made by the
     * config's saveToElement and given an id attribute holding its title, and the children follow
     * Hashtable order. Returns null once the theme is released, which both clone and fromXml
     * tolerate.
     */
    XmlNode toXml()
    {
        if (isReleased2())
            return null;

        XmlNode result = new XmlNode("theme");

        Enumeration e = modules.keys();
        while (e.hasMoreElements())
        {
            String title = (String) e.nextElement();
            ModuleConfig module = (ModuleConfig) modules.get(title);
            if (module == null)
                continue;
            XmlNode moduleNode = module.saveToElement();
            moduleNode.setAttribute("id", title);

            result.addChild(moduleNode);
        }

        return result;
    }

    /**
     * Applies XML back onto the existing configs. A child whose id names a stored title goes to
     * that config's loadFromElement, and children with unknown ids are skipped. Configs with no
     * matching child keep their current state, and no config is created or removed here.
     */
    void fromXml(XmlNode theme)
    {
        if (isReleased2() || theme == null)
            return;

        try
        {
            // This local variable shadows the field, which is why the lookup below goes through
            // this.modules.
            Vector modules = theme.getChildren();
            for (int i = 0; i < modules.size(); i++)
            {
                XmlNode module = (XmlNode) modules.elementAt(i);
                String title = module.getAttribute("id");
                ModuleConfig moduleConfig = (ModuleConfig) this.modules
                        .get(title);
                if (moduleConfig == null)
                    continue;

                moduleConfig.loadFromElement(module);
            }
        }
        catch (Throwable ex)
        {
            // The catch sits outside the loop, so a failure on one child ends the whole load.
            // Children already applied keep their new values, and the remaining children are not
            // read.
            ErrorReporter.report(ex, getClass(), "at load from XML");
        }
    }

    Theme2 getSettings()
    {
        return settings;
    }

    @Override
    public String toString()
    {
        return "Theme " + name;
    }
}
