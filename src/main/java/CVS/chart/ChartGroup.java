/*
 * Holds one panel group of a chart: an ordered indicator list, a scale factor, and range objects
 * for primary scaling and for overlay limits. Its name, tested by the owning ChartGroups, decides
 * how visible indicators are found. In the chart area they are those with isShowAll false, and
 * only while the host has no overlays. In a study area they start at index 1. Each add, insert or
 * remove recomputes the owner's shared leftVsEnabled flag.
 */
package CVS.chart;

import java.util.Objects;
import java.util.Vector;

class ChartGroup 
{
    private String name;
    double scale;
    private Vector indicators;
    /**
     * Both range objects live as long as the group; the setters hand new values to their copyFrom,
     * so references returned by the getters stay the live instances.
     */
    private ScalingSettings settings;
    private ManualRange overlaySettings;
    /**
     * Must be non-null: the visibility checks and the flag update read its name tests, host and
     * groups.
     */
    final ChartGroups owner;
    
    public ChartGroup(ChartGroups owner, String name, double scale) 
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.name = name;
        this.scale = scale;
        this.indicators = new Vector(1);
        this.settings = new ScalingSettings();
        overlaySettings = new ManualRange();
    }
    
    public void release() 
    {
        settings.release();
        overlaySettings.release();
        indicators.clear();
    }
    
    public String getName() 
    {
        return name;
    }
    
    public void setName(String name) 
    {
        this.name = name;
    }

    public double getScale()
    {
        return scale;
    }

    public ScalingSettings getSettings()
    {
        return settings;
    }
    
    public void setSettings(ScalingSettings s)
    {
        settings.copyFrom(s);
    }  

    public ManualRange getOverlaySettings() 
    {
        return overlaySettings;
    }
    
    public void setOverlaySettings(ManualRange settings)
    {
        overlaySettings.copyFrom(settings);
    }    
    
    public void addIndicator(AbstractIndicator indicator) 
    {
        indicators.addElement(indicator);
        updateLeftVsFlag();
    }
    
    public void insertIndicator(AbstractIndicator indicator, int index)
    {
        indicators.insertElementAt(indicator, index);
        updateLeftVsFlag();
    }    
    
    public void removeIndicator(AbstractIndicator indicator) 
    {
        indicators.removeElement(indicator);
        updateLeftVsFlag();
    }
    
    public int indicatorCount() 
    {
        return indicators.size();
    }
    
    public AbstractIndicator indicatorAt(int idx)
    {
        // Any failure, such as an index outside 0..size-1, yields null instead of an exception.
        try { return (AbstractIndicator)indicators.elementAt(idx); }
        catch(Throwable th) { return null; }        
    }    
    
    public int indicatorIndex(AbstractIndicator indicator)
    {
        return indicators.indexOf(indicator);
    }
    
    final boolean isOverlayActive()
    {
        // Chart area: active only when the host has no overlays and some indicator has isShowAll
        // false. Study area: needs the main series plus at least one more. Any other name gives
        // false.
        if(owner.isChartArea(name))
        {
            if(owner.host.hasOverlays())
              return false;
            else
            {
                for(AbstractIndicator indicator : (Vector<AbstractIndicator>)this.indicators)
                    if(!indicator.isShowAll())
                      return true;
                return false;
            }
        }
        else if(owner.isStudyArea(name))
          return indicatorCount() >= 2;
        return false;
    }
    
    final AbstractIndicator firstVisibleIndicator()
    {
        if(owner.isChartArea(name))
        {             
            // The host check sits in the loop condition, so with host overlays the loop never runs
            // and null is returned.
            for(int i=0;!owner.host.hasOverlays() && i<indicators.size();i++)
                    {
                        AbstractIndicator indicator = (AbstractIndicator)indicators.elementAt(i);
                        if(!indicator.isShowAll())
                          return indicator;
                    }
        }
        else if(owner.isStudyArea(name))
        {
            if(indicators.size() >= 2) //first = main chart!
              return (AbstractIndicator)indicators.elementAt(1);
        }
        return null;
    }
    
    final AbstractIndicator lastVisibleIndicator()
    {
        // The fallback is taken by every group other than an overlay-free chart area, including a
        // chart area whose host has overlays, and it returns the last element once the size
        // reaches two.
        if(owner.isChartArea(name) && !owner.host.hasOverlays())
        {             
            for(int i=this.indicators.size();--i>=0;)
            {
                AbstractIndicator indicator = (AbstractIndicator)indicators.elementAt(i);
                if(!indicator.isShowAll())
                  return indicator;
            }
        }
        else if(indicators.size() >= 2)
          return (AbstractIndicator)indicators.lastElement();
        return null;
    }
    
    final int indexOfIndicator(AbstractIndicator indicator)
    {
        if(indicator == null)
          return -1;
        return indicators.indexOf(indicator);
    }
       
    private void updateLeftVsFlag()
    {
        if(owner.isChartArea(name)) //chart area
        {
            if(owner.host.hasOverlays())
            {
                owner.leftVsEnabled = true;
                return;
            }  
            // This group is tested directly because owner.groups may not hold it yet: the
            // ChartGroups constructor and fromSettings append a group only after filling it.
            if(hasVisibleIndicator(this))
            {
                owner.leftVsEnabled = true;
                return;
            }   
            // For a chart area with no host overlays and no visible indicator, a study group
            // holding more than its main series still enables the flag.
            for(ChartGroup group : (Vector<ChartGroup>)owner.groups) //did we get more results in study areas?
                if(!owner.isChartArea(group.name))
                    if(group.indicatorCount() > 1) //first = main chart!
                    {
                        owner.leftVsEnabled = true;
                        return;
                    }
            owner.leftVsEnabled = false;        
        }
        else //not chart area
        {
            // Study group: [main, RSI] has size 2 and enables the flag at once; otherwise a chart
            // area with a visible indicator, or a study group above one indicator, does.
            if(indicators.size() > 1)
            {
                owner.leftVsEnabled = true;
                return;
            }            
            for(ChartGroup group : (Vector<ChartGroup>)owner.groups)
            {
                if(owner.isChartArea(group.name))
                {
                    if(hasVisibleIndicator(group))
                    {
                        owner.leftVsEnabled = true;
                        return;
                    }  
                }
                else if(group.indicatorCount() > 1)
                {
                    owner.leftVsEnabled = true;
                    return;
                }
            }
            owner.leftVsEnabled = false;
        }
    }
    
    private boolean hasVisibleIndicator(ChartGroup me)
    {
        // Judges the group passed in, not this one; any name other than the chart area returns
        // false without scanning.
        if(!this.owner.isChartArea(me.name))
          return false;
        int size = me.indicatorCount();
        for(int i=0;i<size;i++)
            if(!me.indicatorAt(i).isShowAll())
               return true;
        return false;
    }
}
