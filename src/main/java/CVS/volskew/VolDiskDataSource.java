/*
 * Replays volatility snapshots stored in a SkewCache for one underlying and source name.
 * loadSnapshot reads the snapshot at index under the key "underlying_sourceName", rebuilds the
 * strike points, the date and time labels and the sample count, then advances index, so after each
 * load index names the next snapshot. play, stop, pause, next and previous drive that index and
 * report each state change to StringActionListeners as event strings, while SkewModelObservers are
 * told after each manual load so they can redraw. Volatilities come from the loaded SkewSeries2,
 * keyed by each strike's number.
 */
package CVS.volskew;

import CVS.cache.ContractCode;
import CVS.collections.LongListView;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.quotes.ServiceLocator;
import CVS.ui.options.LegSource;
import CVS.util.ErrorReporter;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.text.DateFormat;
import java.util.Date;

public class VolDiskDataSource implements SkewModel
{
    private SkewSeries2 surface;
    private ObjectList points;
    /**
     * Starts stopped, so next works before play has ever run.
     */
    private boolean stopped = true;
    private boolean paused  = false;
    private Contract underlying;
    private String sourceName;
    
    private String dateText;
    private String timeText;
    private int    sampleCount;
    
    private ObjectList dataListeners;
    private ObjectList actionListeners;
    private VolSkewSettings settings;
    
    /**
     * Name of the last control action; loadSnapshot reads it to decide what to do when the last
     * snapshot is reached.
     */
    public  String status = "";

    /**
     * Position of the next snapshot to load; stop resets it to 0.
     */
    private int index;

    private SlideshowTask slideTimer;
    
    private SkewCache snapshotManager;
    
    public VolDiskDataSource(Contract und, String src,
            SkewCache snapshotManager)
    {
        this.underlying = und;
        this.sourceName = src;
        
        this.snapshotManager= snapshotManager;
        points = new ObjectList();
        dataListeners = new ObjectList();
        actionListeners = new ObjectList(1);
    }
    
    /** 
     * Returns the underlying contract being analized 
     */
    @Override
    public Contract getSkewData() 
    {
        // Maps the underlying to its option details and resolves it through the perpetual mapper;
        // play refuses to start when this gives null.
        ContractDetails details = ContractFactory.getInstance()
                .asOption(underlying);
        
        return ServiceLocator.getInstance().getContractsHandler()
                .getPerpetualMapper().resolveChainOption((Contract) details);
    }
    
    /** 
     * Returns an ObjectListView with the list of ContractCode representing
     * the option points surface
     */
    @Override
    public ObjectListView getSurface() 
    { 
        return points.getView();
    }
    
    /**
     * Returns the Implied Volatility of a specific ContractCode that represents
     * a Call option.
     */
    @Override
    public double getImpliedCallVol(ContractCode code) 
    { 
        // NaN until loadSnapshot has set a surface; the lookup key is the strike's number.
        return surface != null ? surface.getImpliedCallVol(
                code.getNumber()) : Double.NaN;
    }
    
    /**
     * Returns the Customized Volatility of a specific ContractCode that
     * represents a Call option.
     */
    @Override
    public double getDefinedCallVol(ContractCode code) 
    { 
        return surface != null ? surface.getDefinedCallVol(
                code.getNumber()) : Double.NaN;
    }
    
    /**
     * Returns the Implied Volatility of a specific ContractCode that represents
     * a Put option.
     */    
    @Override
    public double getImpliedPutVol(ContractCode code) 
    { 
        return surface != null ? surface.getImpliedPutVol(
                code.getNumber()) : Double.NaN;
    }
    
    /**
     * Returns the Custom Volatility of a specific ContractCode that represents
     * a Put option.
     */    
    @Override
    public double getDefinedPutVol(ContractCode code) 
    { 
        return surface != null ? surface.getDefinedPutVol(
                code.getNumber()) : Double.NaN;
    }
        
    @Override
    public void addListener(SkewModelObserver listener)
    {
        dataListeners.add(listener);
    }
    
    @Override
    public void removeListener(SkewModelObserver listener)
    {
        dataListeners.removeIdentity(listener);
    }
    
    void notifyDataListeners(SkewModel sender)
    {
        // Each observer is called in its own try block, so one that throws is reported and the
        // rest are still notified.
        for (int i = 0; i < dataListeners.size(); i++)
        {
            SkewModelObserver listener = (SkewModelObserver)
                dataListeners.get(i);
            
            try 
            { 
                listener.modelChanged(sender); 
            }
            catch (Exception ex)
            {
                ErrorReporter.report(ex, this.getClass(), "Modules/Options/" +
                        "VolSkew/VolDiskDataSource - dataSourceUpdated: "
                        + sender);
            }
        }
    }

    public void addActionListener(StringActionListener listener)
    {
        actionListeners.add(listener);
    }
    
    public void removeActionListener(StringActionListener listener)
    {
        actionListeners.removeIdentity(listener);
    }
    
    public void fireAction(String event)
    {
        // Events fired include Play, Stop, Next, Previous, Next Disabled and Previous Disabled.
        for (int i = 0; i < actionListeners.size(); i++)
        {
            StringActionListener listener = (StringActionListener)
                actionListeners.get(i);
            
            try 
            { 
                listener.actionPerformed(event); 
            }
            catch (Exception ex)
            {
                ErrorReporter.report(ex, this.getClass(), "Modules/Options/" +
                        "VolSkew/VolDiskDataSource - actionPerformed: "
                        + event);
            }
        }
    }
    
    /** 
     * Does nothing for stored snapshots.
     */
    @Override
    public void refresh()
    {
    }
    
    /**
     * Starts a slide-show mode for stored snapshots
     *
     */    
    public void play()
    {
        if (getSkewData() == null)
        {
            return;
        }
        
        if(slideTimer != null)
        {
            slideTimer.cancel();
        }
        
        // A fresh task replaces any earlier one so only one slideshow timer runs.
        slideTimer = new SlideshowTask(this);
        TimerGroup timer = TimerRegistry.getInstance().getGroup("OPT");
        // Requires setSettings first; the rate is in seconds, so 3 gives a tick every 3000 ms
        // after an initial 1000 ms delay.
        int rate = (Integer)settings.getSettings().getProperty("Slide-show Rate")
            .getValue();
        
        stopped = false;
        fireAction("Play");
        status  = "Play";
        paused  = false;
        
        timer.scheduleRepeating(slideTimer, 1000, rate * 1000);
    }
    
    /**
     * Stops a slide-show mode for stored snapshots
     *
     */    
    public void stop()
    {
        if(slideTimer != null)
        {
            slideTimer.cancel();
        }

        stopped = true;
        paused  = false;
        index   = 0;
        status = "Stop";
        fireAction("Stop");
    }

    /**
     * Suspend and stand-by a slide-show mode for stored snapshots
     * for future calls to be made to previous() and next()
     */    
    public void pause()
    {
        // Unlike stop, pause keeps index and fires no action, so next and previous continue from
        // the current snapshot.
        if(slideTimer != null)
        {
            slideTimer.cancel();
        }

        status ="Pause";
        paused = true;
    }
    
    /**
     * Shows the following stored snapshot
     *
     */    
    public void next()
    {
        // Manual stepping is ignored while the slideshow is running.
        if (!paused && !stopped)
        {
            return;
        }
            
        if(slideTimer != null)
        {
            slideTimer.cancel();
        }
        
        status = "Next";
        fireAction("Next");
        
        loadSnapshot();
        notifyDataListeners(this);
    }

    /**
     * Shows the previous stored snapshot
     *
     */    
    public void previous()
    {
        if(!paused && !stopped)
        {
            return;
        }
            
        if(slideTimer != null)
        {
            slideTimer.cancel();
        }

        status = "Previous";
        // Because index already points past the shown snapshot, going back one means subtracting
        // 2: after showing snapshot 3 index is 4, becomes 2, and loading snapshot 2 leaves it at
        // 3.
        if ((index-2) < 0)
        {
            // With index 0 or 1 there is no earlier snapshot, so only the disabled event is sent
            // and nothing reloads.
            fireAction("Previous Disabled");
            return;
        }
        else
        {
            index -= 2;
        }
        fireAction("Previous");
        loadSnapshot();
        notifyDataListeners(this);
    }
    
    /**
     * Loads the current snapshot
     *
     */    
    public void loadSnapshot()
    {
        // Points are rebuilt from scratch so strikes of the previous snapshot do not linger.
        points.clear();

        String key = underlying + "_" + sourceName;
        surface = snapshotManager.getPoint(key, index);

        DateFormat dateFormatter = DateFormat.getDateInstance();
        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        
        // The snapshot's id is treated as an epoch millisecond timestamp for the title and label.
        Date date = new Date(surface.getId());
        
        dateText = dateFormatter.format(date);
        timeText = timeFormatter.format(date);
        
        sampleCount = surface.getPrecision();

        LongListView indexList = surface.getStrikeIndex();
        char symbol = underlying.getPriceSymbol();
        
        for (int i = 0; i < indexList.size(); i++)
        {
            long strikeIndex = indexList.get(i);
            // Each stored strike index is paired with the underlying's price symbol to rebuild a
            // ContractCode.
            ContractCode cc = new ContractCode(symbol, strikeIndex);
            points.add(cc);
        }
        
        index++;
        
        // After the last snapshot is loaded, a running slideshow stops, which resets index to 0,
        // while manual stepping reports Next Disabled.
        if (index >= snapshotManager.getPointCount(key))
        {
            if(status.equalsIgnoreCase("Play"))
            {
                stop();
            }
            else if(status.equalsIgnoreCase("Next"))
            {
                fireAction("Next Disabled");
            }
        }
    }
    
    @Override
    public void setSettings(VolSkewSettings opts)
    { 
        this.settings = opts; 
    }

    @Override
    public void getPanelState()
    {
        // Only re-notifies observers; the replayed data does not change here.
        notifyDataListeners(this);
    }
    
    @Override
    public String getTitle()
    {
        // Date of the loaded snapshot, null before any load.
        return dateText;
    }
    
    @Override
    public String getLabel()
    {
        return timeText;
    }
    
    @Override
    public int getStrikeCount()
    {
        // The loaded series' precision, 0 before any load.
        return sampleCount;
    }
    
    @Override
    public LegSource getCalc()
    {
        // No live leg source backs replayed data.
        return null;
    }
}
