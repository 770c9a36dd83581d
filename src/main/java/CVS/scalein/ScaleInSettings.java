package CVS.scalein;

import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.orderentry.OrderEntrySettings;
import CVS.xml.XmlNode;

/**
 * The scale-in settings.
 */
public class ScaleInSettings {

    /**
     * The singleton instance.
     */
    private static volatile ScaleInSettings INSTANCE = null;

    /**
     * The reference counter.
     */
    private static volatile int REFCOUNT = 0;

    /**
     * Obtains a reference to the instance of this class.
     *
     * @return singleton
     */
    public static synchronized ScaleInSettings acquire() {
        // A new instance is created only when no references are held, so each acquire after the
        // last release builds fresh settings and schedules a fresh load.
        if (REFCOUNT == 0) {
            INSTANCE = new ScaleInSettings();
        }

        // Every acquire must be matched by exactly one release with the returned object, or the
        // settings are never flushed.
        REFCOUNT++;
        return INSTANCE;
    }

    /**
     * Releases the reference to the instance of this class.
     *
     * @param obj instance to clean up
     */
    public static synchronized void release(ScaleInSettings obj) {
        // An object that is not the current instance, including null or one from an earlier
        // acquire cycle, is ignored and does not change the count.
        if (obj != INSTANCE) {
            return;
        }

        REFCOUNT--;
        if (REFCOUNT == 0) {
            // Flushing before the instance is dropped writes any pending change, because
            // cancelling the save task saves first when it is dirty.
            INSTANCE.flush();
            INSTANCE = null;
        }
    }

    private int limitLevels;
    private int limitQty;
    private int icebergLevels;
    private int icebergQty;
    private int icebergLots;
    private SaveSettingsTask saver;

    /**
     * Constructs a ScaleInSettings object.
     */
    private ScaleInSettings() {
        // These defaults apply until the load task runs, and they remain when the file lacks the
        // matching element.
        this.limitLevels = 5;
        this.limitQty = 1;
        this.icebergLevels = 5;
        this.icebergQty = 5;
        this.icebergLots = 1;
        // Creating the saver attaches its one-second repeating timer, so every instance owns one
        // timer until flush cancels it.
        this.saver = new SaveSettingsTask(this);
        // Loading runs later on the default context, so getters can return the defaults right
        // after construction. If scheduling fails, the error is reported and the defaults stay.
        scheduleLoad();
    }

    /**
     * Flushes the settings to the xml configuration file.
     */
    private void flush() {
        this.saver.cancelSafely();
    }

    /**
     * Stores the limit number of levels for the single order.
     *
     * @param levels number of levels for single order
     */
    public void setLimitLevels(int levels) {
        // An unchanged value returns early, so setting the same value never marks the file for
        // writing.
        if (this.limitLevels == levels) {
            return;
        }
        this.limitLevels = levels;
        scheduleSave();
    }

    /**
     * Returns the stored limit number of levels for single order.
     *
     * @return number of levels for single order
     */
    public int getLimitLevels() {
        return this.limitLevels;
    }

    /**
     * Stores the limit order quantity setting for the single order.
     *
     * @param qty order quantity for single order
     */
    public void setLimitQty(int qty) {
        if (this.limitQty == qty) {
            return;
        }
        this.limitQty = qty;
        scheduleSave();
    }

    /**
     * Returns the limit order quantity setting for single order.
     *
     * @return order quantity for single order
     */
    public int getLimitQty() {
        return this.limitQty;
    }

    /**
     * Stores the number of levels for iceberg order.
     *
     * @param levels number of levels for iceberg order
     */
    public void setIcebergLevels(int levels) {
        if (this.icebergLevels == levels) {
            return;
        }
        this.icebergLevels = levels;
        scheduleSave();
    }

    /**
     * Returns the stored number of levels for iceberg order.
     *
     * @return number of levels for iceberg order
     */
    public int getIcebergLevels() {
        return this.icebergLevels;
    }

    /**
     * Stores the quantity for the iceberg order.
     *
     * @param qty quantity for the iceberg order
     */
    public void setIcebergQty(int qty) {
        if (this.icebergQty == qty) {
            return;
        }
        this.icebergQty = qty;
        scheduleSave();
    }

    /**
     * Returns the quantity for the iceberg order.
     *
     * @return quantity for the iceberg order
     */
    public int getIcebergQty() {
        return this.icebergQty;
    }

    /**
     * Stores the number of lots for the iceberg order.
     *
     * @param lots number of lots for the iceberg order
     */
    public void setIcebergLots(int lots) {
        if (this.icebergLots == lots) {
            return;
        }
        this.icebergLots = lots;
        scheduleSave();
    }

    /**
     * Returns the number of lots for the iceberg order.
     *
     * @return number of lots for the iceberg order
     */
    public int getIcebergLots() {
        return this.icebergLots;
    }

    /**
     * Schedules loading the settings from the xml configuration file.
     */
    private void scheduleLoad() {
        try {
            ContextRegistry.getOrCreateInstance().getDefaultContext()
                .schedule(new LoadSettingsTask(this));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - scale-in: schedule load settings");
        }
    }

    /**
     * Schedules saving the scale-in settings to the xml configuration file.
     */
    private void scheduleSave() {
        // All saves go to the same task, which writes the file
        // at most once per second.
        this.saver.markDirty();
    }

    /**
     * Loads the scale-in settings from the xml configuration file.
     */
    final void loadSettings() {
        try {
            ServiceLocator locator = ServiceLocator.getInstance();
            XmlNode scaleIn = locator.loadXml("scale_in_levels.xml", false);

            // When no document is returned, only the two quantities are seeded. Levels and lots
            // keep their defaults.
            if (scaleIn != null) {
                XmlNode single = scaleIn.getChild("limit");
                if (single != null) {
                    String response = single.getAttribute("levels");
                    // A value that cannot be parsed throws NumberFormatException, which is
                    // reported below. Fields assigned before it keep the loaded values, and later
                    // ones keep their defaults.
                    this.limitLevels = Integer.parseInt(response);
                    response = single.getAttribute("qty");
                    this.limitQty = Integer.parseInt(response);
                }
                XmlNode iceberg = scaleIn.getChild("iceberg");
                if (iceberg != null) {
                    String response = iceberg.getAttribute("levels");
                    this.icebergLevels = Integer.parseInt(response);
                    response = iceberg.getAttribute("qty");
                    this.icebergQty = Integer.parseInt(response);
                    response = iceberg.getAttribute("lots");
                    this.icebergLots = Integer.parseInt(response);
                }
            } else {
                // Loaded or seeded values are not marked dirty, so loading never triggers a save.
                OrderEntrySettings configuration = OrderEntrySettings.getInstance();
                // If the stored value is not an Integer, the cast throws. This is reported below
                // and the defaults are kept.
                int defaultQty = (Integer) configuration.getSettings()
                    .getProperty("Default quantity for all orders").getValue();
                this.limitQty = defaultQty;
                this.icebergQty = defaultQty;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - scale-in: failed to load settings");
        }
    }

    /**
     * Stores the scale-in settings into the xml configuration file.
     */
    final void saveSettings() {
        try {
            // Both elements are always written with every attribute, in the layout that
            // loadSettings reads back.
            XmlNode scaleIn = new XmlNode("scale_in_levels");

            XmlNode single = new XmlNode("limit");
            scaleIn.addChild(single);
            single.setAttribute("levels", String.valueOf(this.limitLevels));
            single.setAttribute("qty", String.valueOf(this.limitQty));

            XmlNode iceberg = new XmlNode("iceberg");
            scaleIn.addChild(iceberg);
            iceberg.setAttribute("levels", String.valueOf(this.icebergLevels));
            iceberg.setAttribute("qty", String.valueOf(this.icebergQty));
            iceberg.setAttribute("lots", String.valueOf(this.icebergLots));

            ServiceLocator locator = ServiceLocator.getInstance();
            locator.saveXml("scale_in_levels.xml", false, scaleIn);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - scale-in: failed to save settings");
        }
    }
}
