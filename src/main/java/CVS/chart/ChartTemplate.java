/*
 * Keeps the XML sections of a chart's saved settings together with a chart type. It turns them
 * into one "settings" element and back, so ServiceLocator can store them under a file name. toXml
 * tags each non-null section with an "id" attribute and adds it as a child. fromXml looks sections
 * up by that id first, then by tag name, and last treats the whole node as general. Each field
 * after general holds the section whose id is the previous field's name: indicators carries
 * "descriptor", and so on up to orders, which carries "conditionalOrders".
 */
package CVS.chart;

import java.util.Vector;

import CVS.LifecycleObject;
import CVS.charts.primitives.PrimitivePatcher;
import CVS.quotes.ServiceLocator;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class ChartTemplate extends LifecycleObject
{
    /**
     * Set by whoever builds the template and used by saveDefault to pick the file. toXml does not
     * write it, so a template read back takes its type from the caller of fromXml.
     */
    private ChartType type;
    
    /**
     * A template built by fromXml never has this null, because fromXml falls back to the whole
     * input node when it finds no general section.
     */
    private XmlNode general;
    private XmlNode indicators;
    private XmlNode primitives;
    private XmlNode groups;
    private XmlNode overlay;
    private XmlNode quickChange;
    private XmlNode alarms;
    private XmlNode conditionalOrders;
    private XmlNode orders;
    
    /**
     * Only the general section is set and every other section is null, so toXml writes a settings
     * element with a single child.
     */
    public ChartTemplate(ChartType type,
                         XmlNode general)
    {
        this(type, general, null, null, null, null, null, null, null, null);
    }
    
    /**
     * Arguments are taken by position. fromXml passes its "descriptor" section in the indicators
     * slot, its "indicators" section in the primitives slot, and so on, so each slot name is one
     * step behind the section id it receives.
     */
    public ChartTemplate(ChartType type,
                         XmlNode general,
                         XmlNode indicators,
                         XmlNode primitives,
                         XmlNode groups,
                         XmlNode overlay,
                         XmlNode quickChange,
                         XmlNode alarms,
                         XmlNode conditionalOrders,
                         XmlNode orders)
    {
        this.type = type;
        
        this.general = general;
        this.indicators = indicators;
        this.primitives = primitives;
        // This slot receives the "primitives" section from fromXml. removeDuplicates edits that
        // section's "all_resolutions" child in place and returns the same node. It reads only its
        // argument, so the later fields being still unset does not affect it.
        this.groups = removeDuplicates(groups);
        this.overlay = overlay;
        this.quickChange = quickChange;
        this.alarms = alarms;
        this.conditionalOrders = conditionalOrders;
        this.orders = orders;
    }
    
    /**
     * Drops every reference, including the type. Afterwards each getter returns null, and toXml
     * yields a settings element with no children.
     */
    @Override
    public void release()
    {
        type = null;
        
        general = null;
        indicators = null;
        primitives = null;
        groups = null;
        overlay = null;
        quickChange = null;
        alarms = null;
        conditionalOrders = null;
        orders = null;
    }
    
    public ChartType getType()
    {
        return type;
    }
    
    public XmlNode getGeneral()
    {
        return general;
    }
    
    /**
     * Returns the "descriptor" section, which is a chart, spread or pfchart element when found by
     * tag name. This getter and each one below it return the field one name further along, so each
     * result is the section toXml writes under the id matching the getter's name.
     */
    public XmlNode getDescriptor()
    {
        return indicators;
    }
    
    public XmlNode getIndicators()
    {
        return primitives;
    }
    
    public XmlNode getPrimitives()
    {
        return groups;
    }
    
    public XmlNode getGroups()
    {
        return overlay;
    }
    
    public XmlNode getOverlay()
    {
        return quickChange;
    }
    
    public XmlNode getQuickChange()
    {
        return alarms;
    }
    
    public XmlNode getAlarms()
    {
        return conditionalOrders;
    }
    
    /**
     * Returns the section that toXml writes and fromXml reads under the id "conditionalOrders".
     */
    public XmlNode getConditionalOrders()
    {
        return orders;
    }
    
    /**
     * Every type other than SPREAD and POINTS_AND_FIGURE shares Charts_default.xml. These three
     * names are exactly the ones saveToFile flags as default saves.
     */
    public static void saveDefault(ChartTemplate cpd)
    {
        if (cpd.getType() == ChartType.SPREAD)
            saveToFile(cpd, "Spread_default.xml");
        else if (cpd.getType() == ChartType.POINTS_AND_FIGURE)
            saveToFile(cpd, "PF_default.xml");
        else
            saveToFile(cpd, "Charts_default.xml");
    }
    
    /**
     * SPREAD and POINTS_AND_FIGURE try their own file first. They fall back to Charts_default.xml
     * when loadFromFile returns null, that is when nothing is stored under the name or reading
     * fails, and the fallback template still carries the requested type. Every other type reads
     * Charts_default.xml directly.
     */
    public static ChartTemplate loadDefault(ChartType chartType)
    {
        ChartTemplate cpt = null;
        
        if (chartType == ChartType.SPREAD) {
            cpt = loadFromFile(chartType, "Spread_default.xml");
            
            if (cpt != null)
                return cpt;
        } else if (chartType == ChartType.POINTS_AND_FIGURE) {
            cpt = loadFromFile(chartType, "PF_default.xml");
            
            if (cpt != null)
                return cpt;
        }
        
        return loadFromFile(chartType, "Charts_default.xml");
    }
    
    /**
     * Each section node gets its "id" attribute set and is attached under a new "settings"
     * element, so calling this changes the template's own nodes. Children follow field order and
     * null sections are left out. Any Throwable is reported and the element built so far is
     * returned; for a null template that is an empty settings element.
     */
    public static XmlNode toXml(final ChartTemplate cpd)
    {
        XmlNode settings = null;
        
        try {
            settings = new XmlNode("settings");
            
            if (cpd.general != null) {
                // These id strings are the ones the first pass of fromXml matches, so a change
                // here needs the same change there.
                cpd.general.setAttribute("id", "general");
                settings.addChild(cpd.general);
            }
            
            if (cpd.indicators != null) {
                cpd.indicators.setAttribute("id", "descriptor");
                settings.addChild(cpd.indicators);
            }
            
            if (cpd.primitives != null) {
                cpd.primitives.setAttribute("id", "indicators");
                settings.addChild(cpd.primitives);
            }
            
            if (cpd.groups != null) {
                cpd.groups.setAttribute("id", "primitives");
                settings.addChild(cpd.groups);
            }
            
            if (cpd.overlay != null) {
                cpd.overlay.setAttribute("id", "groups");
                settings.addChild(cpd.overlay);
            }
            
            if (cpd.quickChange != null) {
                cpd.quickChange.setAttribute("id", "overlay");
                settings.addChild(cpd.quickChange);
            }
            
            if (cpd.alarms != null) {
                cpd.alarms.setAttribute("id", "quick_change");
                settings.addChild(cpd.alarms);
            }
            
            if (cpd.conditionalOrders != null) {
                cpd.conditionalOrders.setAttribute("id", "alarms");
                settings.addChild(cpd.conditionalOrders);
            }
            
            if (cpd.orders != null) {
                cpd.orders.setAttribute("id", "conditionalOrders");
                settings.addChild(cpd.orders);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, ChartTemplate.class, "save to file");
        }
        
        return settings;
    }
    
    /**
     * Only the three names used by saveDefault flag the save as default. A failure, including a
     * null filename, is reported rather than thrown, and nothing is saved when toXml returns null.
     */
    public static void saveToFile(final ChartTemplate cpd, final String filename)
    {
        try {
            final XmlNode settings = toXml(cpd);
            
            if (settings != null) {
                boolean isDefault = filename.equals("Charts_default.xml") || filename.equals("Spread_default.xml") || filename.equals("PF_default.xml");
                ServiceLocator.getInstance().saveFile(filename, isDefault, settings);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, ChartTemplate.class, "save to file");
        }
    }
    
    /**
     * Returns null for a null node. The first pass matches children by "id": children without one
     * are skipped, and a repeated id keeps the last match. The second pass runs only when no child
     * has the id "general", and it may overwrite sections the first pass found. "quick_change",
     * "alarms" and "conditionalOrders" are found only by id.
     */
    public static ChartTemplate fromXml(final ChartType ct, final XmlNode node)
    {
        if (node == null)
            return null;
        
        XmlNode general = null;
        XmlNode descriptor = null;
        XmlNode indicators = null;
        XmlNode primitives = null;
        XmlNode groups = null;
        XmlNode overlay = null;
        XmlNode quickChange = null;
        XmlNode alarms = null;
        XmlNode conditionalOrders = null;
        
        // option 1: find the sections by their "id" attribute
        XmlNode self;
        // Each child is cast to XmlNode, so the child list must hold only XmlNode values.
        Vector children = node.getChildren();
        
        for (int i = 0; i < children.size(); i++) {
            self = (XmlNode)children.elementAt(i);
            String id = self.getAttribute("id");
            
            if (id == null)
                continue;
            
            if (id.equals("general")) {
                general = self;
            } else if (id.equals("descriptor")) {
                descriptor = self;
            } else if (id.equals("indicators")) {
                indicators = self;
            } else if (id.equals("primitives")) {
                primitives = self;
            } else if (id.equals("groups")) {
                groups = self;
            } else if (id.equals("overlay")) {
                overlay = self;
            } else if (id.equals("quick_change")) {
                quickChange = self;
            } else if (id.equals("alarms")) {
                alarms = self;
            } else if (id.equals("conditionalOrders")) {
                conditionalOrders = self;
            }
        }
        
        // option 2: find the sections by their tag name
        if (general == null)
        {
            for (int i = 0; i < children.size(); i++) {
                self = (XmlNode)children.elementAt(i);
                final String code = self.getCode();
                
                if (code == null)
                    continue;
                
                // A "properties" element counts as general only when it has no attributes at all.
                // "chart", "spread" and "pfchart" all map to the descriptor section, and the last
                // one seen wins.
                if (code.equals("properties") && getCount(self) == 0) {
                    general = self;
                } else if (code.equals("chart") || code.equals("spread") || code.equals("pfchart")) {
                    descriptor = self;
                } else if (code.equals("indicators")) {
                    indicators = self;
                } else if (code.equals("primitives")) {
                    primitives = self;
                } else if (code.equals("groups")) {
                    groups = self;
                } else if (code.equals("overlay")) {
                    overlay = self;
                }
            }
        }
        
        if (general == null) // maybe result is really general
        {
            // The whole input becomes general alongside whatever sections either pass found. For a
            // node with no recognized children, every other section stays null.
            general = node;
        }
        
        // Each section lands in the constructor slot one name ahead of its id, which is the layout
        // that toXml and the getters expect.
        return new ChartTemplate(ct, general, descriptor, indicators, primitives, groups, overlay, quickChange, alarms, conditionalOrders);
    }
    
    /**
     * Reads the XML that ServiceLocator returns for the file name. A missing entry gives null, and
     * so does any Throwable after it is reported; loadDefault takes null as the cue to try the
     * shared file.
     */
    public static ChartTemplate loadFromFile(final ChartType ct, final String filename)
    {
        try {
            XmlNode xml = ServiceLocator.getInstance().getCachedResponse(filename);
            
            return xml == null ? null : fromXml(ct, xml);
        } catch (Throwable e) {
            ErrorReporter.report(e, ChartTemplate.class, "load from file");
            
            return null;
        }
    }
    
    /**
     * Counts the node's attributes, which fromXml uses to tell a bare "properties" element from
     * one that carries attributes.
     */
    private static int getCount(final XmlNode node)
    {
        return node.getAttributes().size();
    }
    
    /**
     * Does nothing when the section or its "all_resolutions" child is absent. Otherwise
     * PrimitivePatcher edits that child in place. The removed counts are logged only when patchXml
     * returns true, and the patcher is released whether or not it changed anything. The same node
     * is always returned.
     */
    private XmlNode removeDuplicates(final XmlNode groupsXml)
    {
        if (groupsXml != null) {
            XmlNode recordsXml = groupsXml.getChild("all_resolutions");
            
            if (recordsXml != null) // this subnode exist
            {
                final PrimitivePatcher patcher = new PrimitivePatcher();
                
                if (patcher.patchXml(recordsXml)) {
                    DebugLogger.archiveLog("Chart - primitives - duplicated instruments removed: " + patcher.getInstrumentCount() + ", duplicated primitives removed: "
                            + patcher.getPrimitiveCount());
                }
                
                patcher.release();
            }
        }
        
        return groupsXml;
    }
}
