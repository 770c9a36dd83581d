/*
 * Keeps the ordered list of ChartGroup panels for one chart, together with the leftVsEnabled flag
 * they share. Names follow position: index 0 is "chart_area" and index n is "study_area_n".
 * renameGroups reapplies them after every reorder or removal, so a group's name changes when it
 * moves and callers must use the name that raiseGroup or lowerGroup returns. Groups are built from
 * a ChartArea's panels, reshaped by indicator and group moves, and saved to or restored from an
 * XmlNode tree. Indicators are located by label, except in replaceIndicator, which matches type
 * names; the host supplies overlay scaling for the chart area.
 */
package CVS.chart;

import CVS.chart.AbstractIndicator;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Vector;

public class ChartGroups
{
    Vector groups;
    ChartHost2 host;
    /**
     * Written by ChartGroup after each indicator change and by fromSettings; read through
     * isLeftVsEnabled.
     */
    boolean leftVsEnabled;

    /**
     * Builds one group per panel and stops at the first null panel, so later panels get no group.
     * For a DrawGroup the secondary limits go first into the range returned by host.getScaling()
     * and then into the group's own range.
     */
    public ChartGroups(ChartArea chart, ChartHost2 host)
    {  
        groups = new Vector(chart.getPanelCount()); 
        // Set before the loop because each ChartGroup.addIndicator below recomputes the flag and
        // reads host and groups.
        this.host = host;        
        for(int i=0;i<chart.getPanelCount();i++)
        {
            DrawGroup p = chart.getPanel(i);
            if(p == null)
              break;            
            // Panel 0 becomes "chart_area", panel 2 becomes "study_area_2", and so on; the scale
            // is the panel's zoom.
            ChartGroup group = new ChartGroup(this, defaultGroupName(i), p.getZoom());            
            Vector items = p.getItems();
            for(int j=0;j<items.size();j++)
                group.addIndicator((AbstractIndicator)items.elementAt(j));
            group.setSettings(p.getPrimaryLimits());
            if(p instanceof DrawGroup)
            {
                ManualRange copy = host.getScaling();
                copy.copyFrom((ManualRange)p.getSecondaryLimits());
                group.setOverlaySettings(copy);
            }
            else
              group.setOverlaySettings((ManualRange)p.getSecondaryLimits());
            // The group is appended only after it is filled, so its own indicator adds scan only
            // the groups built so far.
            groups.addElement(group);
        }    
    }  
    
    public void releaseGroups()
    {
        for(int i=0;i<groups.size();i++)
            ((ChartGroup)groups.elementAt(i)).release();
        groups.clear();
    }      
    
    public int groupCount()
    {
        return groups.size();
    }
    
    public String groupName(int index)
    {
        try
        {
            return ((ChartGroup)groups.elementAt(index)).getName();
        }
        catch(Throwable th) { return null; } 
    }
    
    public String groupNameOf(AbstractIndicator indicator)
    {
        ChartGroup group = findGroupOf(indicator);
        if(group == null)
          return null;
        return group.getName(); 
    } 
    
    public int indexOfGroup(String group)
    {
        // Exact name match; with current positional names this equals the index, e.g.
        // "study_area_2" gives 2.
        for(int i=0;i<groups.size();i++)
            if(((ChartGroup)groups.elementAt(i)).getName().equals(group))
               return i;
        return -1;    
    }
    
    public double getGroupScale(String group)
    {
        ChartGroup g = findGroup(group);
        if(g == null)
          return Double.NaN;
        return g.getScale();
    }          
  
    public ScalingSettings getGroupSettings(String group)
    {
        ChartGroup g = findGroup(group);
        if(g == null)
          return null;
        return g.getSettings();
    }
    
    public ManualRange getGroupOverlay(String group)
    {
        ChartGroup g = findGroup(group);
        if(g == null)
          return null;
        return g.getOverlaySettings();
    }
    
    public void resetScales()
    {
        for(int i=0;i<groups.size();i++)
        {
            ChartGroup g = (ChartGroup)groups.elementAt(i);
            g.getOverlaySettings().reset();
            g.getSettings().reset();            
        }
    }    
    
    public String raiseGroup(String group)
    {
        // Starting at 2 keeps index 1 from moving above the chart area. After renameGroups the
        // moved group carries its new position's name: raising "study_area_3" returns
        // "study_area_2". A name that is not found, or that sits at index 0 or 1, comes back
        // unchanged.
        for(int i=2;i<groups.size();i++)
        {
            ChartGroup g = (ChartGroup)groups.elementAt(i);
            if(g.getName().equals(group))
            {
                groups.removeElement(g);
                groups.insertElementAt(g, i-1); //move up
                renameGroups();
                return g.getName(); //return group name
            }
        }
        return group;
    }  
    
    public String lowerGroup(String group)
    {
        // Index 0 is never lowered and the last group has nowhere to go. With four groups,
        // lowering "study_area_2" moves it to index 3 and returns "study_area_3"; other names come
        // back unchanged.
        for(int i=1;i<groups.size()-1;i++)
        {
            ChartGroup g = (ChartGroup)groups.elementAt(i);
            if(g.getName().equals(group))
            {
                groups.removeElement(g);
                groups.insertElementAt(g, i+1); //move down
                renameGroups();
                return g.getName(); //return group name
            }
        }
        return group;
    } 
    
    public void moveIndicatorUp(AbstractIndicator indicator)
    {
        ChartGroup group = findGroupOf(indicator);
        if(group == null)
          return;
        // The chart area has no previous group, so its indicators stay put.
        ChartGroup prevGroup = previousGroup(group);
        if(prevGroup == null)
          return;
        // This removal may drop the emptied source group and rename the rest, but prevGroup is
        // held by reference and still receives the indicator.
        removeIndicator(indicator);
        prevGroup.addIndicator(indicator); 
    }  
    
    public void moveIndicatorDown(AbstractIndicator indicator)
    {
        ChartGroup group = findGroupOf(indicator);        
        if(group == null)
          return;
        ChartGroup nextGroup = nextGroup(group);
        if(nextGroup == null)
          return;
        // If the source group empties and is dropped, nextGroup shifts up one index and is
        // renamed, yet it still receives the indicator.
        removeIndicator(indicator);
        nextGroup.addIndicator(indicator); 
    }    
    
    public void addIndicatorGroup(AbstractIndicator indicator)
    {
        // Removing first lets groups.size() name the new group after any emptied group has been
        // dropped; the new group gets scale 0.2 and goes last.
        removeIndicator(indicator);
        ChartGroup group = new ChartGroup(this, defaultGroupName(groups.size()), 0.2);
        groups.addElement(group);
        group.addIndicator(indicator);
    }    
    
    public int groupIndicatorCount(String group)
    {
        ChartGroup g = findGroup(group);
        if(g == null)
          return 0;
        return g.indicatorCount(); 
    }    
    
    public AbstractIndicator indicatorAt(String group, int index)
    {
        ChartGroup g = findGroup(group);
        if(g == null)
          return null;
        return g.indicatorAt(index); 
    }    
    
    private ChartGroup findGroup(String groupName)
    {
        for(int i=0;i<groups.size();i++)
        {
            ChartGroup g = (ChartGroup)groups.elementAt(i);
            if(g.getName().equals(groupName))
               return g;
        }
        return null;
    }  
    
    private ChartGroup findGroupOf(AbstractIndicator indicator)
    {
        for(int i=0;i<groups.size();i++)
        {
            ChartGroup group = (ChartGroup)groups.elementAt(i);
            for(int j=0;j<group.indicatorCount();j++)
            {
                AbstractIndicator ind = group.indicatorAt(j);  
                // Matching compares labels, not identity. A stored indicator without a label is
                // reported and skipped, and an argument whose label is null matches nothing.
                if(ind.getLabel() == null)
                    ErrorReporter.report(new Throwable("indicator has no id"), getClass());
                else if(ind.getLabel().equals(indicator.getLabel()))
                   return group;
            }
        }
        return null;
    } 
    
    private ChartGroup nextGroup(ChartGroup current)
    {
        for(int i=0;i<groups.size();i++)
            if((ChartGroup)groups.elementAt(i) == current)
            {
                if(i < groups.size()-1) //not the last group
                 return (ChartGroup)groups.elementAt(i+1);
                return null;
            }
        return null;
    } 
    
    private ChartGroup previousGroup(ChartGroup current)
    {
        for(int i=0;i<groups.size();i++)
            if((ChartGroup)groups.elementAt(i) == current)
            {
                if(i > 0)
                 return (ChartGroup)groups.elementAt(i-1);
                return null;
            }
        return null;
    }  
    
    private String defaultGroupName(int index)
    {
        // isChartArea and isStudyArea test these exact strings, so the two must change together.
        return (index == 0 ? "chart_area" : "study_area_" + index);
    }
    
    private void renameGroups()
    {
        for(int i=0;i<groups.size();i++)
            ((ChartGroup)groups.elementAt(i)).setName(defaultGroupName(i));
    }
    
    public void copyGroupsFrom(ChartGroups source)
    {
        if(source == null)
          return;
        for(int i=0;i<groups.size();i++)
            ((ChartGroup)groups.elementAt(i)).release();
        groups.removeAllElements();
        // Copies only names and scales: the new groups start with no indicators and fresh range
        // objects, and leftVsEnabled is left as it was.
        for(int i=0;i<source.groups.size();i++)
        {                        
            ChartGroup oldGroup = (ChartGroup)source.groups.elementAt(i);
            ChartGroup newGroup = new ChartGroup(this, oldGroup.getName(), oldGroup.getScale());
            groups.addElement(newGroup);
        }
    } 
    
    public void addIndicator(AbstractIndicator indicator)
    {
        ChartGroup addTo = null;
        // Indicators with isShowAll true join the first group, so at least one group must exist or
        // firstElement throws NoSuchElementException. Every other indicator gets a new last study
        // group with scale 0.2.
        if(indicator.isShowAll())
          addTo = (ChartGroup)groups.firstElement();
        else
        {
            addTo = new ChartGroup(this, defaultGroupName(groups.size()), 0.2);
            groups.addElement(addTo);
        }
        addTo.addIndicator(indicator);
    }  
    
    public void removeIndicator(AbstractIndicator indicator)
    {        
        ChartGroup inGroup = findGroupOf(indicator);
        if(inGroup == null) //not found!
          return;
        inGroup.removeIndicator(indicator);
        // Index 0 is kept even when empty. An emptied study group is dropped and released, and the
        // rest are renamed: removing the last indicator of study_area_1 among three groups turns
        // study_area_2 into study_area_1.
        if(groups.indexOf(inGroup) > 0 && inGroup.indicatorCount() == 0) //remove empty group
        {
            groups.removeElement(inGroup);
            inGroup.release();
            renameGroups();
        }
    } 
    
    public boolean replaceIndicator(AbstractIndicator indicator, String oldName, byte sourceType)
    {
        AbstractIndicator old = null;
        ChartGroup group = null;
        // Matches on type name. The break leaves only the inner loop, so when several groups hold
        // a match, the first match in the last such group is used.
        for(int i=0;i<groups.size();i++)
        {
            ChartGroup g = (ChartGroup)groups.elementAt(i);
            for(int j=0;j<g.indicatorCount();j++)
            {
                AbstractIndicator indic = g.indicatorAt(j);
                if(indic.getLabel() == null)
                    ErrorReporter.report(new Throwable("indicator has no id"), getClass());
                else if(indic.getTypeName().equals(oldName))
                {
                   group = g;
                   old = indic;
                   break;
                }
            }
        }
        if(group == null)
          return false;
        int oldIdx = group.indicatorIndex(old);
        // Uses the group's own removal, so an emptied study group is not dropped before the
        // replacement goes back in.
        group.removeIndicator(old);
        
        // The passed indicator supplies only its name; the registry builds a fresh instance for
        // sourceType.
        AbstractIndicator newIndicator = IndicatorRegistry.getInstance().createIndicator(indicator.getName(), sourceType);
        // Styles carry over pairwise up to the smaller component count; null components on either
        // side are skipped.
        for(int i=0;i<newIndicator.getComponentCount() && i<old.getComponentCount();i++)
        {
            SeriesOptions comp = newIndicator.getComponentAt(i);
            SeriesOptions oldComp = old.getComponentAt(i);
            if(comp == null || oldComp == null)
              continue;
            comp.style.getAttributes().copyFrom(oldComp.style.getAttributes());
        }
        newIndicator.getProperties().copyFrom(old.getProperties());
        // Inserting at oldIdx keeps the replacement where the old indicator sat.
        group.insertIndicator(newIndicator, oldIdx);
        
        return true;
    }    
    
    public void removeAllIndicators()
    {   
        // Works on a snapshot because each removal can shrink or delete groups; indicators that
        // findGroupOf cannot locate by label stay where they are.
        Vector all = allIndicators();
        for(int i=0;i<all.size();i++)
            removeIndicator((AbstractIndicator)all.elementAt(i));
    }
    
    public void removeIndicatorsExcept(AbstractIndicator indicator)
    {
        Vector all = allIndicators();
        for(int i=0;i<all.size();i++)
        {
            AbstractIndicator check = (AbstractIndicator)all.elementAt(i);
            if(check.equals(indicator))
                continue;
            removeIndicator(check);
        }
    }
    
    public Vector allIndicators()
    {
        // Builds a new Vector on each call, in group order and then list order; changing it leaves
        // the groups untouched.
        Vector all = new Vector();
        for(int i=0;i<groups.size();i++)
        {
            ChartGroup g = (ChartGroup)groups.elementAt(i);
            for(int j=0;j<g.indicatorCount();j++)
                all.addElement(g.indicatorAt(j));
        }
        return all;
    }            
    
    public Vector indicatorsExcept(AbstractIndicator exc)
    {
        Vector result = new Vector();
        for(int i=0;i<groups.size();i++)
        {            
            ChartGroup g = (ChartGroup)groups.elementAt(i);
            for(int j=0;j<g.indicatorCount();j++)
            {
                AbstractIndicator indicator = g.indicatorAt(j);
                if(indicator.equals(exc))
                  continue;
                result.addElement(indicator);
            }
        }
        return result;
    }
    
    public boolean detachFirstIndicator(String groupName)
    {
        ChartGroup group = findGroup(groupName);
        if(group == null)
          return false;
        // With exactly two indicators, the main series plus one, moving the visible one to the end
        // would change nothing.
        if(group.indicatorCount() == 2)
          return false; //cant detach; will be the same
        AbstractIndicator indicator = group.firstVisibleIndicator();
        if(indicator == null)
          return false;
        // Moves the first visible indicator to the end of the same group, e.g. study [main, A, B]
        // becomes [main, B, A], then zeroes the overlay's relative limits.
        group.removeIndicator(indicator);
        group.addIndicator(indicator);
        group.getOverlaySettings().setRelativeLimits(0, 0);
        return true;
    }
    
    public boolean swapEndIndicators(String groupName)
    {
        ChartGroup group = findGroup(groupName);
        if(group == null)
          return false;
        if(group.indicatorCount() == 2)
          return false; //can't swap!
        AbstractIndicator indicator = group.firstVisibleIndicator();
        if(indicator == null)
          return false; //no more to swap!
        // Takes the first visible indicator's index, pulls out the last visible one and inserts it
        // there: study [main, A, B, C] becomes [main, C, A, B]. The overlay's relative limits are
        // then zeroed.
        int idx = group.indexOfIndicator(indicator);       
        AbstractIndicator indicator2 = group.lastVisibleIndicator();
        group.removeIndicator(indicator2);
        group.insertIndicator(indicator2, idx);
        group.getOverlaySettings().setRelativeLimits(0, 0);        
        return true;
    }    
    
    public String indicatorName(String groupName)
    {
        // Null when leftVsEnabled is false, when the group is missing, or when it has no visible
        // indicator.
        AbstractIndicator indicator = findVisibleIndicator(groupName);        
        if(indicator != null)            
            return indicator.getTypeName();
        return null;
    }
    
    public String indicatorId(String groupName)
    {
        AbstractIndicator indicator = findVisibleIndicator(groupName);        
        if(indicator != null)            
          return indicator.getLabel();
        return null;
    }
    
    public XmlNode toSettings()
    {
        XmlNode root = new XmlNode("groups");
        for(int i=0;i<groups.size();i++)
        {
            ChartGroup group = (ChartGroup)groups.elementAt(i);
            XmlNode groupNode = new XmlNode("group");
            // Group names are not written; fromSettings rebuilds them from position.
            groupNode.setAttribute("scale", String.valueOf(group.scale));
                        
            for(int j=0;j<group.indicatorCount();j++)
            {
                AbstractIndicator indicator = group.indicatorAt(j);
                XmlNode indicatorNode = new XmlNode("indicator");
                // Each indicator is saved only as its escaped label, which fromSettings resolves
                // against the indicators already held.
                indicatorNode.setAttribute("id", DoubleStrings.escapePseudoAscii(indicator.getLabel()));
                groupNode.addChild(indicatorNode);
            }
            groupNode.addChild(group.getSettings().toSettings());
            // Chart area: host overlays take precedence and are saved by the host. Otherwise an
            // active group overlay is saved with type "indicators", which fromSettings reads back
            // into the group itself.
            if(i == 0)
            {
                if(host.hasOverlays())
                  groupNode.addChild(host.saveScalingSettings());
                else if(group.isOverlayActive())
                {
                    XmlNode overlay = group.getOverlaySettings().toSettings();
                    overlay.setAttribute("type", "indicators"); //indicator overlay!
                    groupNode.addChild(overlay);
                }
            }
            else if(group.isOverlayActive())
              groupNode.addChild(group.getOverlaySettings().toSettings());
            root.addChild(groupNode);
        }   
        // Written after all groups, so on load it is read after every group's indicators have been
        // added.
        XmlNode lvsNode = new XmlNode("leftVSEnabled");
        lvsNode.setAttribute("enabled", String.valueOf(isLeftVsEnabled()));
        root.addChild(lvsNode);
        return root;
    }
    
    public void fromSettings(XmlNode settings)
    {
        if(settings == null)
          return;
        // Existing indicators are indexed by label before the groups are discarded, so only
        // indicators already held can be restored. Ids with no match are skipped, indicators
        // absent from the XML leave the groups, and unlabelled indicators are not indexed.
        Hashtable allIndicators = new Hashtable();
        for(int i=0;i<groups.size();i++)
        {
            ChartGroup group = (ChartGroup)groups.elementAt(i);
            for(int j=0;j<group.indicatorCount();j++)
            {
                AbstractIndicator indicator = group.indicatorAt(j);
                if(indicator.getLabel() != null)
                  allIndicators.put(indicator.getLabel(), indicator);
            }
            group.release();
        }        
        groups.clear();       
 
        Vector groupNodes = settings.getChildren();
        for(int i=0;i<groupNodes.size();i++)
        {
            XmlNode groupNode = (XmlNode)groupNodes.elementAt(i);
            if(groupNode.getCode().equals("leftVSEnabled"))
            {
                // Sets the flag directly; any indicator added to a group read afterwards
                // recomputes it.
                leftVsEnabled = Boolean.parseBoolean(groupNode.getAttribute("enabled"));
                continue;
            }
            double scale = Double.NaN;
            try
            { 
                // If getAttribute gives null or an unparsable string, parseDouble throws and the
                // scale falls back to 0.2.
                scale = Double.parseDouble(groupNode.getAttribute("scale")); 
            }
            catch(Throwable th) { scale = 0.2; }
            // Named from the count of groups kept so far, so a skipped empty group leaves no gap
            // in the names.
            ChartGroup group = new ChartGroup(this, defaultGroupName(groups.size()), scale);
            XmlNode settingsNode = groupNode.getChild("scallingSettings");
            if(settingsNode != null)
              group.getSettings().readSettings(settingsNode);
            
            XmlNode overlayNode = groupNode.getChild("overlayScallingSettings");
            if(overlayNode != null)
            {  
                // i counts every child node; in toSettings output, node 0 is the chart area group.
                // The host loads the node and the group copies the host's scaling. A type
                // attribute marks an indicator overlay, which the group also reads itself.
                if(i == 0) //chart area only; whatever the type
                {  
                    host.loadScalingSettings(overlayNode);
                    group.setOverlaySettings(host.getScaling());
                    if(overlayNode.getAttribute("type") != null) //chart area overlay
                      group.getOverlaySettings().readSettings(overlayNode);
                }
                else
                  group.getOverlaySettings().readSettings(overlayNode);
            }
            Vector indicatorNodes = groupNode.getChildren();
            for(int j=0;j<indicatorNodes.size();j++)
            {
                XmlNode indicatorNode = (XmlNode)indicatorNodes.elementAt(j);
                if(indicatorNode.getCode().equals("indicator"))
                {
                    String id = DoubleStrings.unescapePseudoAscii(indicatorNode.getAttribute("id"));
                    if(id == null)
                      continue;
                    AbstractIndicator indicator = (AbstractIndicator)allIndicators.get(id);
                    if(indicator != null)
                      group.addIndicator(indicator);                        
                }
            }
            // Empty groups are dropped unless no group has been kept yet, so the first group node
            // always yields the chart area.
            if(group.indicatorCount() > 0 || groups.size() == 0)
                groups.addElement(group);
        }
    }  
    
    public StudyAreaPanel createEditor()
    {
        return new StudyAreaPanel(this);
    }     
    
    public boolean isLeftVsEnabled()
    {
        return this.leftVsEnabled;
    }
    
    private AbstractIndicator findVisibleIndicator(String groupName)
    {
        if(isLeftVsEnabled())
        {
            ChartGroup group = findGroup(groupName);        
            if(group == null)
              return null;
            return group.firstVisibleIndicator();
        }
        return null;
    }
    
    final boolean isChartArea(String groupName)
    {
        // Accepts null: an exact match for the chart area, a prefix match for study areas.
        return (groupName != null && groupName.equals("chart_area"));
    }
    
    final boolean isStudyArea(String groupName)
    {
        return (groupName != null && groupName.startsWith("study_area_"));
    }    
}
