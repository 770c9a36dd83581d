/*
 * Mirrors eight ladder display properties from a PropertyContainer and turns their changes into
 * refresh calls. The constructor subscribes to each property, and propertyChanged routes a change
 * by its name. Gap settings restart the book on the LadderRefresher and mark the DepthDispatcher
 * complete. The volume and trades columns trigger refreshVolume, and the depth limit or book type
 * trigger refreshDepth. Each getter first calls loadSettings, so values come from the store at
 * access time, and release unsubscribes the same eight properties and drops all references.
 */
package CVS.depth.model;

import CVS.LifecycleObject;
import CVS.quotes.BookMode;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;

class LadderSettings extends LifecycleObject implements PropertyListener 
{
	private PropertyContainer store;
	private boolean settingsLoaded;

	private boolean fillGaps;
	private int gapLimit;
	private boolean showVolume;
	private boolean showTrades;
	private boolean showOrders;
	private boolean limitDepth;
	private int depthLimit;
	private BookMode bookType;

	private LadderRefresher refresher;
	private DepthDispatcher model;

	public LadderSettings(PropertyContainer store, DepthDispatcher model, LadderRefresher refresher) {
		this.store = store;
		this.model = model;
		this.refresher = refresher;

		// The same eight names must be removed in release; a name added here without a matching
		// removal would keep this listener registered after release.
		this.store.getProperty("Fill gaps in Bid/Ask").addChangeListener(this);
		this.store.getProperty("Limit gaps in Bid/Ask").addChangeListener(this);
		this.store.getProperty("Show Volume Column").addChangeListener(this);
		this.store.getProperty("Show Trades Column").addChangeListener(this);
		this.store.getProperty("Should limit displayed depth").addChangeListener(this);
		this.store.getProperty("Limit displayed depth value").addChangeListener(this);
		this.store.getProperty("Displayed book type").addChangeListener(this);
		this.store.getProperty("Show Orders").addChangeListener(this);

		this.settingsLoaded = true;
	}

	@Override
	public void release() 
	{
		// Repeated release calls return here, so listeners are removed only once.
		if (isReleased2())
		{
			return;
		}

		this.store.getProperty("Fill gaps in Bid/Ask").removeChangeListener(this);
		this.store.getProperty("Limit gaps in Bid/Ask").removeChangeListener(this);
		this.store.getProperty("Show Volume Column").removeChangeListener(this);
		this.store.getProperty("Show Trades Column").removeChangeListener(this);
		this.store.getProperty("Should limit displayed depth").removeChangeListener(this);
		this.store.getProperty("Limit displayed depth value").removeChangeListener(this);
		this.store.getProperty("Displayed book type").removeChangeListener(this);
		this.store.getProperty("Show Orders").removeChangeListener(this);

		this.store = null;
		this.model = null;
		this.refresher = null;

		super.release();
	}

	@Override
	public void propertyChanged(Property property) 
	{
		if (isReleased2())
		{
			return;
		}

		// Locals keep the null check and the calls below on the same references, and after release
		// the nulled fields stop any refresh.
		LadderRefresher refresher = this.refresher;
		DepthDispatcher model = this.model;
		if (refresher == null || model == null)
		{
			return;
		}

		try 
		{
			// settings are read again on the next access
			this.settingsLoaded = true;

			// some settings require the refreshing of the whole book
			String name = property.getName();
			// The name checks are not chained with else, but the names differ, so at most one
			// branch runs; a change to "Show Orders" runs none of them.
			if (name.equals("Fill gaps in Bid/Ask") || name.equals("Limit gaps in Bid/Ask"))
			{
				refresher.onBookStart();
				model.markComplete();
			}
			if (name.equals("Show Volume Column") || name.equals("Show Trades Column"))
			{
				refresher.refreshVolume();
			}
			if (name.equals("Should limit displayed depth") || name.equals("Limit displayed depth value") || name.equals("Displayed book type"))
			{
				refresher.refreshDepth();
			}
		} catch (Throwable t) {
			// Any failure is reported here rather than thrown back to the property that fired the
			// change.
			ErrorReporter.report(t, getClass(), "DoM - property changed");
		}
	}

	private void loadSettings()
	{
		// While the flag is set, each call re-reads every value from the store.
		if (!this.settingsLoaded)
		{
			// nothing happened
			return;
		}

		this.fillGaps = readBoolean("Fill gaps in Bid/Ask");
		this.gapLimit = readInt("Limit gaps in Bid/Ask");
		this.showVolume = readBoolean("Show Volume Column");
		this.showTrades = readBoolean("Show Trades Column");
		this.showOrders = readBoolean("Show Orders");
		this.limitDepth = readBoolean("Should limit displayed depth");
		this.depthLimit = readInt("Limit displayed depth value");

		// Book type defaults to COMBINED; "Implied" gives IMPLIED and "Outright" gives OUTRIGHT,
		// while any other text, including the empty string from a missing value, keeps COMBINED.
		this.bookType = BookMode.COMBINED;
		String typeName = readString("Displayed book type");
		if (typeName.equals("Implied"))
		{
			this.bookType = BookMode.IMPLIED;
		}
		else if (typeName.equals("Outright"))
		{
			this.bookType = BookMode.OUTRIGHT;
		}
	}

	/**
	 * A missing property, a null value, a non-Boolean value or a released store (null, so
	 * getProperty throws) all yield false.
	 */
	private boolean readBoolean(String name)
	{
		try 
		{
			Property property = this.store.getProperty(name);
			Boolean value = property == null ? null : (Boolean) property.getValue();
			return value == null ? false : value.booleanValue();
		} catch (Throwable t)
		{
			return false;
		}
	}

	/**
	 * Same fallbacks as readBoolean, returning 0.
	 */
	private int readInt(String name)
	{
		try 
		{
			Property property = this.store.getProperty(name);
			Integer value = property == null ? null : (Integer) property.getValue();
			return value == null ? 0 : value.intValue();
		} catch (Throwable t)
		{
			return 0;
		}
	}

	/**
	 * Returns the empty string on the same failures.
	 */
	private String readString(String name)
	{
		try 
		{
			Property property = this.store.getProperty(name);
			String value = property == null ? null : (String) property.getValue();
			return value == null ? "" : value;
		} catch (Throwable t)
		{
			return "";
		}
	}

	/**
	 * Every getter refreshes from the store before returning its field.
	 */
	public boolean getFillGaps()
	{
		loadSettings();
		return this.fillGaps;
	}

	public int getGapLimit()
	{
		loadSettings();
		return this.gapLimit;
	}

	public boolean getShowVolume()
	{
		loadSettings();
		return this.showVolume;
	}

	public boolean getShowTrades()
	{
		loadSettings();
		return this.showTrades;
	}

	public boolean getShowOrders()
	{
		loadSettings();
		return this.showOrders;
	}

	public boolean getLimitDepth()
	{
		loadSettings();
		return this.limitDepth;
	}

	public int getDepthLimit()
	{
		loadSettings();
		return this.depthLimit;
	}

	public BookMode getBookType()
	{
		loadSettings();
		return this.bookType;
	}
}
