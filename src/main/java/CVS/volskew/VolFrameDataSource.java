/*
 * Feeds the volatility skew view from a live order book and its leg source, and records and
 * persists snapshots of those volatilities in a SkewCache. A DataUpdateListener on the book and
 * leg source calls getPanelState, which re-attaches to a new underlying or calc when either
 * changes, refreshes the date and time labels and notifies observers. A repeating
 * SnapshotTimerTask calls refresh, which first loads stored snapshot files and then, when enabled
 * in the settings, stores one SkewSeries2 per leg source in the book's quotes; a SnapshotSaveTask
 * writes them back every minute and once more on release.
 */
package CVS.volskew;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionContract;
import CVS.G.greeks.OptionGreeks;
import CVS.properties.PropertyContainer;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.ui.options.LegSource;
import CVS.ui.options.OrderBook;
import CVS.util.ErrorReporter;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.xml.XmlFile;

public class VolFrameDataSource extends LifecycleObject implements SkewModel
{
    private Contract underlying;
    /**
     * Cache for getSkewData, cleared whenever the underlying changes.
     */
    private Contract resolvedUnderlying;
    /**
     * Holds the attached leg source's name; getPanelState compares it with the book's calc name,
     * ignoring case, to detect a calc switch.
     */
    private String sourceName = " ";

    private OrderBook source;
    private ObjectListView volatilityList;
    private LegSource volatilityData;

    private ObjectList listeners;
    private VolSkewSettings options;
    /**
     * Package-visible so SnapshotSaveTask can skip saving until refresh has loaded the stored
     * snapshots.
     */
    boolean snapshotTaken;
    private SnapshotSaveTask saveTask;
    private SnapshotTimerTask snapshotTimer;
    private DataUpdateListener sourceListener;
    private DateLabelCache labels;
    private SkewCache snapshotStore;
    
    public VolFrameDataSource(OrderBook source, SkewCache snapshotStore)
    {
        this.snapshotStore = snapshotStore;
        sourceListener = new DataUpdateListener(this);
        listeners      = new ObjectList();

        this.source     = source;
        underlying      = this.source.getUnderlying();
        resolvedUnderlying = null;

        this.source.addListener(sourceListener);
        volatilityList  = this.source.getQuotes();
        volatilityData  = this.source.getLegSource();
        
        // A book without a leg source leaves volatilityData null; getPanelState attaches one when
        // it appears.
        if(volatilityData != null)
        {
            volatilityData.addListener(sourceListener);
            sourceName = volatilityData.getName();
        }
        
        labels = new DateLabelCache(this);
        saveTask = new SnapshotSaveTask(this);
        snapshotTimer = new SnapshotTimerTask(this);
        
        TimerGroup group = TimerRegistry.getInstance().getGroup("OPT");
        // Until setSettings reschedules it, refresh is called every 2 seconds after a 1 second
        // delay; saving starts after 60 seconds and repeats each minute.
        group.scheduleRepeating(snapshotTimer, 1000, 1000 * 2);
        group.scheduleRepeating(saveTask, 60000, 60000);
    }

    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        }
        
        super.release();
        underlying = null;
        resolvedUnderlying = null;
        
        snapshotTimer.cancel();
        saveTask.cancel();
        // The save runs before source is cleared below, since saveSnapshots reads the order book;
        // it only saves if snapshotTaken is set.
        saveTask.execute();// directly save the latest snapshots
        
        labels.release();
        // Unhooks from the book and leg source so their events stop calling into this released
        // object.
        source.removeListener(sourceListener);
        listeners.release();
        
        if(volatilityData != null)
        {
            volatilityData.removeListener(sourceListener);
        }
        
        sourceListener = null;
        volatilityData = null;
        source = null;
        snapshotStore = null;
    }
    
    /**
     * @return the underlying contract being analyzed.
     */
    @Override
    public Contract getSkewData() 
    {
        // Resolved once and cached; an option underlying is mapped through its option details to
        // the perpetual chain option, any other contract is used as is, and a null underlying
        // gives null.
        if(resolvedUnderlying == null && underlying != null)
        {
            if(underlying instanceof OptionContract)
            {
                ContractDetails details = ContractFactory
                    .getInstance().asOption(underlying);
                
                resolvedUnderlying = ServiceLocator.getInstance()
                    .getContractsHandler().getPerpetualMapper().resolveChainOption((Contract) details);
            }
            else
            {
                resolvedUnderlying = underlying;
            }
        }
        
        return resolvedUnderlying;
    }
   
    /**
     * @return an ObjectListView with the list of ContractCode representing
     * the option points surface.
     */
    @Override
    public ObjectListView getSurface() 
    { 
        // Quotes come from the attached leg source; null when there is none.
        if(volatilityData == null)
        {
            return null;
        }
        
        return volatilityData.getQuotes();
    }
    
    /**
     * Returns the Implied Volatility of a specific ContractCode that represents
     * a Call option.
     */
    @Override
    public double getImpliedCallVol(ContractCode code) 
    {
        // Assumes a leg source is attached; the false flag requests the call side, as true does
        // for puts below, and missing greeks give NaN.
        OptionGreeks greeks = volatilityData.getGreeks(code, false);
        
        return greeks != null ? greeks.getVolatility() : Double.NaN; 
    }

    /**
     * @return the Customized Volatility of a specific ContractCode that
     * represents a Call option.
     */
    @Override
    public double getDefinedCallVol(ContractCode code) 
    {
        OptionGreeks greeks = volatilityData.getGreeks(code, false);
        
        return greeks != null ? greeks.getCustomVolatility() : Double.NaN;
    }

    /**
     * @return the Implied Volatility of a specific ContractCode that represents
     * a Put option.
     */     
    @Override
    public double getImpliedPutVol(ContractCode code) 
    { 
        OptionGreeks greeks = volatilityData.getGreeks(code, true);
        
        return greeks != null ? greeks.getVolatility() : Double.NaN;
    }
    
    /**
     * @return the Custom Volatility of a specific ContractCode that represents
     * a Put option.
     */  
    @Override
    public double getDefinedPutVol(ContractCode code) 
    { 
        OptionGreeks greeks = volatilityData.getGreeks(code, true);
        
        return greeks != null ? greeks.getCustomVolatility() : Double.NaN;
    }
        
    @Override
    public void addListener(SkewModelObserver info)
    {
        listeners.add(info);
    }
    
    @Override
    public void removeListener(SkewModelObserver info)
    {
        listeners.removeIdentity(info);
    }
    
    private void notifyDataListeners(SkewModel point)
    {
        // Each observer is notified in its own try block, so a throwing observer is reported
        // without stopping the rest.
        for (int i = 0; i < listeners.size(); i++)
        {
            SkewModelObserver listener = (SkewModelObserver)listeners.get(i);
            
            try 
            { 
                listener.modelChanged(point); 
            }
            catch (Exception ex)
            {
                ErrorReporter.report(ex, this.getClass(), "Modules/Options/" +
                        "VolSkew/VolFrameDataSource - dataSourceUpdated: "
                        + point);
            }
        }
    }    
    
    /** 
     * Takes a snapshot of the volatilities of every option calc when
     * snapshots are enabled in the settings.
     */
    @Override
    public void refresh()
    {
        if (options == null)
        {
            //Settings haven't been set yet, so we just wait till 
            //the options are set by the UI, before trying to get updates
            //otherwise we just get NullPointerException
            return;
        }

        // The first pass after construction or a change of underlying or calc loads the stored
        // snapshot files for each calc, and setting the flag lets the save task start writing
        // them.
        if (!snapshotTaken)
        {
            deleteSnapshots();
            snapshotTaken = true;
        }

        PropertyContainer panelSettings = options.getSettings();
        // The setting is read on every call, so toggling it takes effect at the next tick.
        boolean proceed = (Boolean)panelSettings
                .getProperty("Take snapshots of options data").getValue();
        
        if (!proceed)
        {
            return;
        }

        if (volatilityList.size() == 0 || getSkewData() == null)
        {
            return;
        }
        
        int maxSnapshots = (Integer)panelSettings
            .getProperty("Number of maximum saved snapshots").getValue();
        
        // Capacity and retention days are reapplied every pass to follow setting changes.
        this.snapshotStore.setCapacity(maxSnapshots);
        
        int days = (Integer)panelSettings
            .getProperty("Number of days to retain data").getValue();
        
        this.snapshotStore.setDays(days);
        
        for (int i = 0; i < volatilityList.size(); i++)
        {
            LegSource vCalc = (LegSource)volatilityList.get(i);

            // The contract is the order book's underlying, the same for every leg source, resolved
            // to its chain option when it is an option.
            Contract c = getSourceBlockValue().getUnderlying();
            if(c instanceof OptionContract)
            {
                ContractDetails cd = ContractFactory.getInstance()
                    .asOption(c);
                
                c = ServiceLocator.getInstance().getContractsHandler()
                    .getPerpetualMapper().resolveChainOption((Contract) cd);
            }
                
            // Leg sources are skipped when the contract does not resolve, its quote is invalid, or
            // it has no strikes.
            if (c == null)
            {
                continue;
            }
            
            if (!ServiceLocator.getInstance().getQuoteHandler().findQuote(
                    c, BidAskMode.NO_BID_ASK).isQuoteValid())
            {
                continue;
            }
            
            ObjectListView strikes = vCalc.getQuotes();
            
            if (strikes == null || strikes.size() == 0)
            {
                continue;
            }
            
            long timeSnapshot = System.currentTimeMillis();
            // Each series is stamped with the current time and given getStrikeCount as its second
            // argument.
            SkewSeries2 s = new SkewSeries2(timeSnapshot, getStrikeCount());
            
            for (int j = 0; j < strikes.size(); j++)
            {
                ContractCode strike = (ContractCode)strikes.get(j);
                
                // Call and put greeks are looked up for the same strike; absent greeks store NaN
                // in the matching slot.
                OptionGreeks callGreeks = vCalc.getGreeks(strike, false);
                OptionGreeks putGreeks = vCalc.getGreeks(strike, true);
                
                double cImpliedVol = callGreeks != null ? callGreeks.getVolatility() : Double.NaN;
                
                double cDefinedVol = callGreeks != null ? callGreeks.getCustomVolatility() : Double.NaN;
                
                double pImpliedVol = putGreeks != null ? putGreeks.getVolatility() : Double.NaN;
                
                double pDefinedVol = putGreeks != null ? putGreeks.getCustomVolatility() : Double.NaN;
                
                // Values are keyed by the strike's number, the same key VolDiskDataSource uses
                // when replaying.
                s.put(strike.getNumber(), cImpliedVol, cDefinedVol, pImpliedVol,
                        pDefinedVol);
            }
            
            // This local shadows the field; the store key joins the resolved contract and the calc
            // name with an underscore.
            String sourceName = c + "_" + vCalc.getName();
            snapshotStore.addPoint(sourceName, s);
        }
    }
    
    @Override
    public LegSource getCalc()
    {
        return volatilityData;
    }

    public OrderBook getSourceBlockValue()
    {
        return source;
    }

    @Override
    public void setSettings(VolSkewSettings opts)
    {
        this.options = opts;
        
        // Replacing the task keeps only one snapshot timer running; a Snapshot Rate of 5
        // reschedules refresh every 5000 ms, first run after 5000 ms.
        if(snapshotTimer != null)
        {
            snapshotTimer.cancel();
        }
        
        snapshotTimer = new SnapshotTimerTask(this);
        
        TimerGroup group = TimerRegistry.getInstance().getGroup("OPT");
        int rate = (Integer)opts.getSettings().getProperty("Snapshot Rate")
            .getValue();
        
        group.scheduleRepeating(snapshotTimer, 1000 * rate, 1000 * rate);
    }

    @Override
    public void getPanelState()
    {
        OrderBook block = source;
        
        // The source is null after release, so late events are ignored.
        if(block == null)
        {
            return;
        }
        
        Contract blUnderlying = block.getUnderlying();
        String calcName = null;
        
        if(block.getLegSource() != null && block.getLegSource().getName() != null)
        {
            calcName =	block.getLegSource().getName();
        }
        
        // A switch is a missing or different underlying, or a calc whose name differs from
        // sourceName ignoring case.
        if (blUnderlying == null || !blUnderlying.equals(underlying) 
            || (calcName != null && sourceName.compareToIgnoreCase(calcName)!=0))
        {
            underlying = block.getUnderlying();
            // Clearing these forces getSkewData to resolve again and the next refresh to load the
            // stored snapshots for the new key.
            resolvedUnderlying = null;
            snapshotTaken = false;
            volatilityList = block.getQuotes();
            
            // The listener moves from the old leg source to the new one.
            if (volatilityData != null)
            {
                volatilityData.removeListener(sourceListener);
            }
            
            volatilityData = block.getLegSource();
            
            if(volatilityData != null)
            {
                volatilityData.addListener(sourceListener);
                sourceName = volatilityData.getName();
            }
        }
        
        // Covers a book whose leg source appears later without any switch being detected.
        if ((volatilityData == null) && (block.getLegSource() != null))
        {
            volatilityData = block.getLegSource();
            volatilityData.addListener(sourceListener);
            sourceName = volatilityData.getName();
        }
        
        // Labels are updated before observers run so getTitle and getLabel return current text.
        labels.refresh();
        notifyDataListeners(this);
    }
    
    @Override
    public String getTitle()
    {
        return labels.getDateText();
    }
    
    @Override
    public String getLabel()
    {
        return labels.getTimeText();
    }
    
    @Override
    public int getStrikeCount()
    {
        Contract und = getSkewData();
        
        if(und == null)
        {
            // -1 signals that there is no resolved underlying.
            return -1;
        }

        // Otherwise the integer field "td" of the underlying's quote is returned.
        return ServiceLocator.getInstance().getQuoteHandler().findQuote(und,
                BidAskMode.NO_BID_ASK).getInt("td");
    }
    
    // Saves the latest snapshots of all of the option calcs; also called
    // on release so that the snapshots are saved on close.
    final void saveSnapshots()
    {
        for (int i = 0; i < volatilityList.size(); i++)
        {
            LegSource vCalc = (LegSource)volatilityList.get(i);

            // The file name uses the order book's own underlying, while the store key below uses
            // the resolved contract from getSkewData.
            Contract c = getSourceBlockValue().getUnderlying();
            
            if (c == null)
            {
                continue;
            }
            
            // The path is the working folder, then settings and options_volatilities joined by
            // XmlFile.SEPARATOR, then contract, underscore, calc name and ".xml".
            String optionsDir = CVSApplication.getWorkingFolder() + "settings"
                + XmlFile.SEPARATOR + "options_volatilities" + XmlFile
                .SEPARATOR;
            
            String filename = c.toString() + "_" + vCalc.getName()+".xml";
            String fullPath = optionsDir + filename;
            String snapshotKey = getSkewData() + "_" + vCalc.getName();
            
            snapshotStore.saveSnapshots(snapshotKey, fullPath);
        }
    }

    // Hands each option calc's snapshot file to the snapshot store
    private void deleteSnapshots()
    {
        // Same path and key as saveSnapshots, but each file is loaded into the store under its
        // key.
        for (int i = 0; i < volatilityList.size(); i++)
        {
            LegSource vCalc = (LegSource)volatilityList.get(i);

            Contract c = getSourceBlockValue().getUnderlying();
            
            if (c == null)
            {
                continue;
            }
            
            String optionsDir = CVSApplication.getWorkingFolder() + "settings"
                + XmlFile.SEPARATOR + "options_volatilities" + XmlFile
                .SEPARATOR;
            
            String filename = c.toString() + "_" + vCalc.getName()+".xml";
            String fullPath = optionsDir + filename;
            String snapshotKey = getSkewData() + "_" + vCalc.getName();
            
            snapshotStore.loadSnapshots(snapshotKey, fullPath);
        }
    }
}
