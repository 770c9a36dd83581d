/*
 * Caches the ladder's display settings read from a PropertyContainer, and turns property changes
 * into LadderActions calls. The constructor registers this object as a change listener. release
 * unregisters it and drops the container and the view. Each getter first calls loadSettings, which
 * refreshes every cached field from the container while settingsLoaded is true, so callers get
 * current values. propertyChanged matches the changed property's name against fixed names and
 * calls the matching action; the gap settings also mark the ladder view for reset.
 */
package CVS.book.proxy;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.quotes.BookMode;
import CVS.util.ErrorReporter;

public class LadderPreferences
        extends LifecycleObject
        implements PropertyListener
{
    private LadderActions actions;
    private PropertyContainer properties;
    // Set on creation and on every property change; while set, the values are re-read on access
    private boolean settingsLoaded;
    private boolean continuousRecenter;
    private boolean fillGaps;
    private int limitGapsValue;
    private boolean showVolume;
    private boolean showTrades;
    private boolean showOrders;
    private boolean limitDepth;
    private int depthLimitValue;
    private BookMode bookType;
    private EventDispatcher ladderView;

    public LadderPreferences(PropertyContainer properties, EventDispatcher ladderView, LadderActions actions)
    {
        this.actions = actions;
        this.properties = properties;
        this.ladderView = ladderView;

        this.properties.addChangeListener(this);

        settingsLoaded = true;
    }

    public void release()
    {
        if (isReleased2())
            return;

        // Unregister while the container reference is still held, before it is nulled below.
        properties.removeChangeListener(this);
        properties = null;
        ladderView = null;

        super.release();
    }

    public void propertyChanged(Property property)
    {
        if (isReleased2())
            return;

        LadderActions actions = this.actions;
        if (actions == null)
            return;

        // Both fields are copied into locals and checked, so a release running at the same time
        // cannot null them between the check and the calls.
        EventDispatcher ladderView = this.ladderView;
        if (ladderView == null)
            return;

        try
        {
            settingsLoaded = true;

            String name = property.getName();

            // Names are matched exactly and no branch covers "Show Orders" or "Continuously
            // Recenter Ladder", so those changes fire no action and only show up on the next
            // getter call.
            if (name.equals("Fill gaps in Bid/Ask") || name.equals("Limit gaps in Bid/Ask"))
            {
                actions.onUpdate();
                ladderView.markReset();
            }

            if (name.equals("Show Volume Column") || name.equals("Show Trades Column"))
                actions.onColumnsChanged();

            // The depth switch, the depth value and the book type all share onDepthChanged.
            if(name.equals("Should limit displayed depth") || name.equals("Limit displayed depth value") || name.equals("Displayed book type"))
                actions.onDepthChanged();
        }
        catch (Throwable e)
        {
            // A failing action is reported here and does not propagate back to the container that
            // delivered the change.
            ErrorReporter.report(e, getClass(), "PL - property changed");
        }
    }

    private void loadSettings()
    {
        if (!settingsLoaded)
            return;

        try
        {
            continuousRecenter = readBoolean("Continuously Recenter Ladder");
            fillGaps = readBoolean("Fill gaps in Bid/Ask");
            limitGapsValue = readInt("Limit gaps in Bid/Ask");
            showVolume = readBoolean("Show Volume Column");
            showTrades = readBoolean("Show Trades Column");
            showOrders = readBoolean("Show Orders");

            limitDepth = readBoolean("Should limit displayed depth");
            depthLimitValue = readInt("Limit displayed depth value");

            // COMBINED is the default. A missing property reads as "", and any text other than
            // "Implied" or "Outright" keeps it; for example "Implied " with a trailing space stays
            // COMBINED.
            bookType = BookMode.COMBINED;
            String bookTypeName = readString("Displayed book type");
            if (bookTypeName.equals("Implied"))
                bookType = BookMode.IMPLIED;
            else
            if (bookTypeName.equals("Outright"))
                bookType = BookMode.OUTRIGHT;
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - assure values from properties");
        }
    }

    /**
     * A missing property or a null value gives false. A value of another type fails the cast, is
     * reported and also gives false; for example, an Integer stored under a boolean name returns
     * false.
     */
    private boolean readBoolean(String name)
    {
        try
        {
            Property property = properties.getProperty(name);
            Boolean value = property == null ? null : (Boolean)property.getValue();

            return value == null ? false : value;
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - fetch values from properties");
        }

        return false;
    }

    /**
     * Same rules as readBoolean with 0 as the default, so an unset depth limit value reads as 0.
     */
    private int readInt(String name)
    {
        try
        {
            Property property = properties.getProperty(name);
            Integer value = property == null ? null : (Integer)property.getValue();

            return value == null ? 0 : value;
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - fetch values from properties");
        }

        return 0;
    }

    /**
     * Same rules with "" as the default, so the result is never null and loadSettings can call
     * equals on it directly.
     */
    private String readString(String name)
    {
        try
        {
            Property property = properties.getProperty(name);
            String value = property == null ? null : (String)property.getValue();

            return value == null ? "" : value;
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - fetch values from properties");
        }

        return "";
    }

    /**
     * Like every getter below, this re-reads all nine properties through loadSettings before
     * returning its one field.
     */
    public boolean getFillGaps()
    {
        loadSettings();

        return fillGaps;
    }

    public int getLimitGapsValue()
    {
        loadSettings();

        return limitGapsValue;
    }

    public boolean getContinuousRecenter()
    {
        loadSettings();

        return continuousRecenter;
    }

    public boolean getShowVolume()
    {
        loadSettings();

        return showVolume;
    }

    public boolean getShowTrades()
    {
        loadSettings();

        return showTrades;
    }

    public boolean getShowOrders()
    {
        loadSettings();

        return showOrders;
    }

    public boolean getLimitDepth()
    {
        loadSettings();

        return limitDepth;
    }

    public int getDepthLimitValue()
    {
        loadSettings();

        return depthLimitValue;
    }

    public BookMode getBookType()
    {
        loadSettings();

        return bookType;
    }
}
