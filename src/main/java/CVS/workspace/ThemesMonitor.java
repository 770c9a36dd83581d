package CVS.workspace;

import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.test.InstanceMonitor;
import CVS.themes.ModuleConfig;
import CVS.themes.ModuleFactory;
import CVS.themes.Theme;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.M.undo.ShowHideUndoAction;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////////////////
////
////        ThemesMonitor.java
////
////    A singleton utility class that holds references to modules that
////    support themes and tells them to apply themes when asked to.
////
////
/////////////////////////////////////////////////////////////////////////////////////////

/**
 * ThemesMonitor is a singleton utility class that keeps track of the listeners interested in
 *      receiving settings from the active theme.
 *
 *      Listeners are stored in a hashtable indexed on theme key. When themes are applied,
 *      the active theme's modules are iterated and passed to the listeners registered for
 *      each key; afterwards the module configurations are saved.
 */
class ThemesMonitor {

    /**
     * The single instance of the class.
     */
    private static ThemesMonitor INSTANCE = null;

    /**
     * Map indexing listeners by theme.
     */
    private Hashtable listenersByTheme;

    /**
     * Retrieves the single instance of the class.
     *
     * @return the single instance of ThemesMonitor
     */
    public static ThemesMonitor getInstance() {
        // The instance is created on the first call. Its constructor reads the active theme at
        // that moment.
        if (INSTANCE == null) INSTANCE = new ThemesMonitor();
        return INSTANCE;
    }

    /**
     * Private constructor of the singleton.
     *
     */
    private ThemesMonitor() {
        /** InstanceMonitor **/
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        /*********************/

        listenersByTheme = new Hashtable();

        // One empty list is created per module of the active theme at construction. Modules added
        // to the theme later get no list, and any failure here leaves the table empty, so every
        // registration is then ignored.
        try {
            Theme activeTheme = ThemesManager.getInstance().getActiveThemeSnapshot();

            Enumeration themeNames = activeTheme.getModuleNames();
            while (themeNames.hasMoreElements()) {
                String themeName = (String)themeNames.nextElement();
                listenersByTheme.put(themeName, new Vector(1));
            }
        }
        catch (Throwable t2) {

        }
    }

    /** InstanceMonitor **/
    @Override
    protected void finalize()
        throws Throwable
    {
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }
    /*********************/

    /**
     * Adds a module to the list of listeners.
     * @param moduleType the module name
     * @param listener the module to register to theme events
     */
    public void addListener(String moduleType, FileEventListener listener) {
        // Lists are keyed by theme key, so several module names can share one, such as "Charts"
        // and "Spread Charts". Names unknown to toThemeKey are ignored.
        Vector listeners = listenersFor(toThemeKey(moduleType));
        if (listeners == null) return;

        try { listeners.addElement(listener); }
        catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Workspaces/ThemesMonitor - addElement");
        }
    }

    /**
     * Removes listener from the list of listeners to the module name.
     * @param listenerName the name of the module
     * @param listener The listener to stop supplying theme data to.
     *
     */
    public void removeListener(String listenerName, FileEventListener listener) {
        Vector listeners = listenersFor(toThemeKey(listenerName));
        if(listeners==null) return;

        try {
            listeners.removeElement(listener);
        }
        catch(Exception e) {
            ErrorReporter.report(e, getClass(), "Workspaces/ThemesMonitor - removeElement");
        }
    }

    /**
     * Applies theme to listeners retrieved by module name.
     * @param theme name of theme to apply
     * @param moduleConfig the module config to apply
     * @param from number of listeners already processed
     * @param to total number of listeners
     * @param cl listener notified of the progress
     */
    private void applyTheme(String theme, ModuleConfig moduleConfig, int from, int to, SettingChangeListener cl) {
        // from and to drive the progress report. Listener i reports (from + i) * 100 / to percent,
        // for example from 3, to 10 and i 1 give 40.
        Vector listeners = listenersFor(theme);
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            FileEventListener listener = (FileEventListener)listeners.elementAt(i);
            // A failing listener is reported and skipped, so the rest still receive the theme and
            // progress still advances.
            try { listener.onFileChanged(moduleConfig); }
            catch (Exception e) {
                ErrorReporter.report(e, getClass(), "Workspaces / ThemesMonitor - callApplyTheme");
            }
            cl.onSettingChanged((from + i) *100/to, Messages.getMessage("General", "applying_theme_message"));
        }
    }

    /**
     * Returns the listeners subscribed to receive themes for theme type.
     *
     * @param themeType the module type to retrieve listeners
     * @return the listeners, or null if there are none for the type
     */
    private Vector listenersFor(String themeType) {
        Vector listeners = null;
        // A null key returns null, the same result as a key with no registered list.
        if(themeType!=null) listeners = (Vector)listenersByTheme.get(themeType);
        return listeners;
    }

    /**
     * Returns the number of listeners interested in receiving themes for theme type.
     * @param themeName the name of the module
     * @return the number of listeners
     */
    private int countListeners(String themeName) {
        Vector listeners = listenersFor(themeName);
        if(listeners!=null) return listeners.size();
        else return 0;
    }

    /**
     * Returns the number of all listeners interested in receiving themes.
     * @return the total number of listeners
     */
    private int countAllListeners() {
        int count = 0;
        Enumeration vector = listenersByTheme.elements();
        while(vector.hasMoreElements()) {
            Vector listeners = (Vector)vector.nextElement();
            if(listeners == null) {
                continue;
            }
            count += listeners.size();
        }
        return count;
    }

    /**
     * Goes through all ordered listeners and tells them to apply the current theme.
     * @param cl A listener interested in being notified of the progress.
     */
    public void applyAllThemes(SettingChangeListener cl) {
        // Captured before any listener runs, so the undo step covers the whole application.
        ShowHideUndoAction showHide1 = new ShowHideUndoAction();
        try {
            // The total is counted once, so every percentage shares one denominator.
            int total = countAllListeners();
            int count = 0;
            // -1 is sent at the start of each phase. Real percentages come only from applyTheme.
            cl.onSettingChanged(-1, Messages.getMessage("General", "applying_theme_message"));
            Theme activeTheme = ThemesManager.getInstance().getActiveThemeSnapshot();

            // These are the same module names that keyed the table in the constructor, so every
            // list is visited.
            Enumeration themeNames = activeTheme.getModuleNames();
            while (themeNames.hasMoreElements()) {
                try {
                    String name = (String)themeNames.nextElement();
                    // Each module has its own try block, so one failure does not stop the others.
                    // count advances by the module's list size to keep progress continuous.
                    applyTheme(name, activeTheme.getModule(name), count, total, cl);
                    count += countListeners(name);
                }
                catch (Throwable e) {
                    ErrorReporter.report(e, getClass());
                }
            }

            cl.onSettingChanged(-1, Messages.getMessage("General", "save_settings_default_message"));

            // Saving walks the fixed name list mapped through toThemeKey, not the theme's own
            // names. Modules missing from the theme are skipped.
            Enumeration names = themeNames(); // Module names whose settings are saved.
            while(names.hasMoreElements()) {
                try {
                    String moduleName = toThemeKey((String)names.nextElement()); // Convert to theme key.
                    if(moduleName==null) continue; // Unknown module name; nothing to save.
                    ModuleConfig moduleConfig = activeTheme.getModule(moduleName); // Get the module based on the key.
                    if(moduleConfig==null) continue; // If the module is null, we leave it alone.
                    moduleConfig.save();
                }
                catch(Throwable e) {
                    ErrorReporter.report(e, getClass());
                }
            }
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass());
        }

        // Runs even when applying or saving failed, so the default theme is saved and an undo step
        // is registered in every case.
        UndoThemes.getInstance().saveDefaultTheme();

        /*
         * Record the state after applying the theme and register an undoable
         * spanning the states before and after.
         */
        ShowHideUndoAction showHide2 = new ShowHideUndoAction();
        UndoManager.ensureInstance().addUndoable(showHide1, showHide2);
    }

    /**
     * Converts module names to theme keys.
     * @param preConvert the module name to convert
     * @return the theme key, or null if the name is unknown
     */
    private String toThemeKey(String preConvert) {
        String postConvert = null;
        if(preConvert.equals("Charts") || preConvert.equals(
                "P&F Charts") || preConvert.equals("Spread Charts"))
            postConvert = "Charts";
        else if(preConvert.equals("Quote Monitor"))
            postConvert = "Monitor";
        else if (preConvert.equals("Options"))
            postConvert = "Advanced Options";
        else if(preConvert.equals("Options All Months"))
            postConvert = "Options All Months";
        else if(preConvert.equals("Options Chain"))
            postConvert = "Options Basic";
        else if(preConvert.equals("News"))
            postConvert = "News";
        else if(preConvert.equals("Ticker"))
            postConvert = "Ticker";
        else if(preConvert.equals("Trade Blotter"))
            postConvert = "Tabular Trade Blotter";
        else if(preConvert.equals("Snapshot Quote"))
            postConvert = "Snapshot";
        else if(preConvert.equals("Quote Pages"))
            postConvert = "QuotesPage";
        else if(preConvert.equals("Time & Sales"))
            postConvert = "TimeAndSales";
        else if(preConvert.equals("Depth Of Market"))
            postConvert = "DepthOfMarket";
        else if(preConvert.equals("Orders And Positions") || preConvert.equals("Broker Workstation"))
            postConvert = "Orders and Positions";
        else if(preConvert.equals("Orders & Positions Monitor"))
            postConvert = "Orders and Positions";
        else if(preConvert.equals("Quote Board"))
            postConvert = "Quote Board";
        else if(preConvert.equals("Price Ladder"))
            postConvert = "PriceLadder";
        else if(preConvert.equals("Show RFQ"))
            postConvert = "Request For Quotes";
        else if(preConvert.equals("Block Trades"))
            postConvert = "Block Trades";
        else if(preConvert.equals("E-px"))
            postConvert = "E-px";
        else if(preConvert.equals("E-quivalents"))
            postConvert = "E-quivalents";
        else if(preConvert.equals("User Defined Strategies"))
            postConvert = "User Defined Strategies";
        else if(preConvert.equals("Indicator Builder"))
            postConvert = "Indicator Builder";
        else if(preConvert.equals("Spread Matrix"))
            postConvert = "Spread Matrix";
        else if(preConvert.equals("Account Risk Monitor"))
            postConvert = "Account Risk Monitor";
        else if(preConvert.equals("Positions Risk Monitor"))
            postConvert = "Positions Risk Monitor";
        else if(preConvert.equals("Contra Orders Monitor"))
            postConvert = "Contra Orders Monitor";
        else if(preConvert.equals("eNLT Orders Monitor"))
            postConvert = "eNLT Orders Monitor";
        else if(preConvert.equals("Market Making")){
            postConvert = "Market Making";
        }
        else if(preConvert.equals("Forward Curve")){
            postConvert = "Forward Curve";
        } else if(preConvert.equals(CVSModulesFactory.dataSuiteName)) {
        	// The data suite maps to the module factory's default module name rather than to its
        	// own name.
        	postConvert = ModuleFactory.DEFAULT_MODULE_NAME;
        }
        else if(preConvert.equals("Account Information")) {
            postConvert = "Account Information";
        }
        else if(preConvert.equals("News Cards")) {
            postConvert = "News Cards";
        }
        else if(preConvert.equals("Account Summary")) {
            postConvert = "Account Summary";
        }
        else if(preConvert.equals("Equity Derivatives")) {
            postConvert = "Equity Derivatives";
        }
        else if(preConvert.equals("Instrument")) {
            postConvert = "Instrument";
        }
        else if(preConvert.equals("Trading Report")) {
            postConvert = "Trading Report";
        }
        else if(preConvert.equals("Trading Summary")) {
            postConvert = "Trading Summary";
        }
        else if(preConvert.equals("Event Based Instruments")) {
            postConvert = "Event Based Instruments";
        }
        else if(preConvert.equals("Equities Monitor")) {
            postConvert = "Equities Monitor";
        }
        else if(preConvert.equals("id_trading_algos")) {
            postConvert = "id_trading_algos";
        }

        return postConvert;
    }

    /**
     * Returns the module types that account for module settings.
     */
    private Enumeration themeNames() {
        Vector moduleNames = new Vector(14);
        moduleNames.addElement("Charts");
        moduleNames.addElement("Quote Monitor");
        moduleNames.addElement("Options");
        moduleNames.addElement("Options All Months");
        moduleNames.addElement("Options Chain");
        moduleNames.addElement("News");
        moduleNames.addElement("Ticker");
        moduleNames.addElement("Trade Blotter");
        moduleNames.addElement("Snapshot Quote");
        moduleNames.addElement("Quote Pages");
        moduleNames.addElement("Time & Sales");
        moduleNames.addElement("Depth Of Market");
        moduleNames.addElement("Price Ladder");
        moduleNames.addElement("Orders And Positions");
        moduleNames.addElement("Quote Board");
        moduleNames.addElement("E-px");
        moduleNames.addElement("Show RFQ");
        moduleNames.addElement("Block Trades");
        moduleNames.addElement("E-quivalents");
        moduleNames.addElement("User Defined Strategies");
        moduleNames.addElement("Indicator Builder");
        moduleNames.addElement("Spread Matrix");
        moduleNames.addElement("Forward Curve");
        moduleNames.addElement(CVSModulesFactory.dataSuiteName);
        moduleNames.addElement("Account Information");
        moduleNames.addElement("Account Summary");
        moduleNames.addElement("News Cards");
        moduleNames.addElement("Equity Derivatives");
        moduleNames.addElement("Instrument");
        moduleNames.addElement("Trading Report");
        moduleNames.addElement("Trading Summary");
        moduleNames.addElement("Event Based Instruments");
        return moduleNames.elements();
    }
}
