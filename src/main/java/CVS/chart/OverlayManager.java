package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.Sorter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

//==============================================================================
/**
 * manages the overlays attached to the chart
 */
public class OverlayManager
{
    /**
     * display options, loaded and saved alongside the overlays and released first on dispose
     */
    private ChartDisplayOptions store;
    /**
     * overlay settings keyed by id, in the form "overlay_no_N"; guarded by lock
     */
    private HashMap overlays;
    /**
     * guards every read and write of the overlays map
     */
    private Object lock = new Object();
    private boolean disposed;

    private OverlayIdComparator idComparator;
    private HashMap defaultOverlays;

    //-----------------------------------------------------
    public OverlayManager()
    {
        this.overlays = new HashMap();

        this.store = new ChartDisplayOptions();

        this.idComparator = new OverlayIdComparator(this);

        // five built-in overlays, overlay_no_0 to overlay_no_4; kept for load() to fall back on
        this.defaultOverlays = new HashMap(5);
        this.addDefaultOverlays(this.defaultOverlays);

        // the working map starts with the same instances as the defaults, not copies
        this.overlays.putAll(this.defaultOverlays);

        this.disposed = false;
    }

    //-----------------------------------------------------
    public void dispose() 
    {
        // repeat calls do nothing
        if (this.disposed)
            return;

        // the store is released outside the lock, before the overlays
        this.store.release();

        synchronized(this.lock)
        {
            Iterator i = this.overlays.keySet().iterator();
            while(i.hasNext())
                ((ChartStyleSettings)this.overlays.get(i.next())).
                    release();

            this.overlays.clear();
        }

        this.disposed = true;
    }

    //-----------------------------------------------------
    /*
     * load the chart display settings. every child named "overlay_no_..."
     * becomes an overlay in the manager list, otherwise the default
     * overlays are added
     */
    public void load(XmlNode xml) 
    {
        this.store.loadXml(xml);

        synchronized(this.lock)
        {
            // earlier overlays are dropped even if the xml holds none, in which case the defaults
            // return below
            this.overlays.clear();

            boolean loaded = false;
            String name;
            Vector children = xml.getChildren();
            for (int i = 0; i < children.size(); i++) 
            {
                // check all names, loading each one that begins with "overlay_no_"
                name = ((XmlNode)children.elementAt(i)).getCode();
                if (name.startsWith("overlay_no_") == true) 
                {
                    loaded = true;
                    ChartStyleSettings style =
                        new ChartStyleSettings(name, new Color(153, 204, 255));
                    style.loadXml(xml);
                    this.overlays.put(name, style);
                }
            } 

            // nothing loaded, fall back to the defaults
            if (loaded == false)
                this.overlays.putAll(this.defaultOverlays);
        }
    }

    //-----------------------------------------------------
    public XmlNode save()
    {
        XmlNode node = this.store.toXml();

        // Call the toXml method for each overlay settings of the chart
        // and add them to the xml
        
        // get a copy of the map and save that instead
        HashMap styles;
        synchronized(this.lock)
        {
            // copy under the lock so the toXml calls below run without holding it
            styles = new HashMap(this.overlays.size());
            styles.putAll(this.overlays);
        }

        // children are added in map order, not sorted by overlay number
        Iterator i = styles.keySet().iterator();
        Object key;
        while (i.hasNext()) 
        {
            key = i.next();
            node.addChild(
                ((ChartStyleSettings) styles.get(key)).toXml());
        }
        styles.clear();
        styles = null;

        return node;
    }

    //-----------------------------------------------------
    public ChartDisplayOptions getStore()
    {
        return this.store;
    }

    //-----------------------------------------------------
    public ChartStyleSettings getOverlay(String id) 
    {
        ChartStyleSettings style;
        synchronized(this.lock)
        {
            style = (ChartStyleSettings) this.overlays.get(id);
        }

        // an unknown id gets a new style under "No Id Allocated" that is not added to the map, so
        // this never returns null
        if (style == null) 
            style = this.createDefaultOverlay();
        
        return style;
    }

    //-----------------------------------------------------
    /**
     * retrieve a default overlay (settings) using the specified id. if the id
     * has not been allocated, then allocate it. if there is no default
     * overlay for the id, then create a new default one and return it.
     */
    public ChartStyleSettings getOverlayOrDefault(String id)
    {
        // if there's no id, then allocate it
        if (id == null)
            id = this.nextOverlayId();

        // seed a default style
        ChartStyleSettings style = (ChartStyleSettings)
            this.defaultOverlays.get(id);

        // if still no style, create a default
        if (style == null)
            style = this.createDefaultOverlay();

        return style;
    }

    //-----------------------------------------------------
    /**
     * add this style to the list of overlays
     */
    public void addOverlay(ChartStyleSettings style)
    {
        // give the style an alloc id
        if (style.isAllocated() == false)
            style.hasView(this.nextOverlayId());

        // replaces any overlay already stored under the same allocation id
        synchronized(this.lock)
        {
            this.overlays.put(style.getAllocationId(), style);
        }
    }

    //-----------------------------------------------------
    /**
     * return a sorted list view of the overlays
     */
    public ObjectListView getOverlayList()
    {
        ObjectListView view;

        synchronized(this.lock)
        {
            ObjectList list = new ObjectList(this.overlays.size());

            ObjectList names = new ObjectList();

            names.addAll(this.overlays.keySet().iterator());

            // sorted by numeric suffix, so overlay_no_10 follows overlay_no_9
            Sorter.sort(
                names,
                this.idComparator);

            for (int i = 0; i < names.size(); i++)
                list.add((ChartStyleSettings) this.overlays.get(names.get(i)));

            // the view is built while the lock is held
            view = list.getView();
        }

        return view;
    }

    //-----------------------------------------------------
    /**
     * remove this overlay from the manager list and renumber succeeding overlays
     */
    public void removeOverlay(String id) 
    {
        synchronized(this.lock)
        {
            // renumbering runs even if the id was not present
            this.overlays.remove(id );

            // rebuild other overlay attached to the chart
            this.renumberFrom(id);
        }
    }

    //-----------------------------------------------------
    public void renumberFrom(String id)
    {
        synchronized(this.lock)
        {
            ObjectList names = new ObjectList();

            names.addAll(this.overlays.keySet().iterator());

            Sorter.sort(
                names,
                this.idComparator);

            // renumber 
            String name;
            // the removed overlay's number; "No Id Allocated" gives -1, so every overlay is
            // renumbered
            int start = parseOverlayNo(id);
            int no;
            for (int i = 0; i < names.size(); i++)
            {
                name = (String)names.get(i);
                no = parseOverlayNo(name);
                // overlays numbered below the removed one keep their ids
                if (no >= start)
                {
                    // renumber this overlay
                    ChartStyleSettings style;
                    // the style is rebuilt from its xml because both its map key and its id change
                    XmlNode xml = ((ChartStyleSettings)
                        this.overlays.remove(name)).toXml();

                    // the overlay at sorted position i becomes overlay_no_i; e.g. removing
                    // overlay_no_1 from 0,1,2 moves overlay_no_2 to overlay_no_1
                    id = this.overlayIdFor(i - 1);

                    style = new ChartStyleSettings();
                    style.applySensitiveXml(xml);
                    style.hasView(id);
                    this.overlays.put(id, style);
                }
            }
        }
    }

    //-----------------------------------------------------
    private ChartStyleSettings createDefaultOverlay() 
    {
        // placeholder id that parseOverlayNo maps to -1
        return new ChartStyleSettings(
            "No Id Allocated",
            new Color(153, 204, 255));
    }

    //-----------------------------------------------------
    private void addDefaultOverlays(HashMap overlays) 
    {
        // overlayIdFor adds one, so -1..3 give overlay_no_0..overlay_no_4
        String id = this.overlayIdFor(-1);
        overlays.put(
            id,
            new ChartStyleSettings(
                id,
                new Color(153, 204, 255)));

        id = this.overlayIdFor(0);
        overlays.put(
            id,
            new ChartStyleSettings(
                id,
                new Color(204, 153, 255)));

        id = this.overlayIdFor(1);
        overlays.put(
            id,
            new ChartStyleSettings(
                id,
                new Color(255, 153, 153)));

        id = this.overlayIdFor(2);
        overlays.put(
            id,
            new ChartStyleSettings(
                id,
                new Color(255, 204, 153)));

        id = this.overlayIdFor(3);
        overlays.put(
            id,
            new ChartStyleSettings(
                id,
                new Color(153, 255, 255)));
    }

    //-----------------------------------------------------
    private String nextOverlayId()
    {
        // examine all current indicator names and create the next value

        ObjectList names;
        synchronized(this.lock)
        {
            // an empty map starts numbering at overlay_no_0
            if (this.overlays.size() == 0)
                return "overlay_no_" + (String.valueOf(0));

            names = new ObjectList();

            // names are copied under the lock and sorted outside it
            names.addAll(this.overlays.keySet().iterator());
        }

        // sort, then parse the last name element as the count
        Sorter.sort(
            names,
            this.idComparator);

        // parse out a next-sequence integer
        int i = parseOverlayNo((String)names.last());

        // the highest name is the placeholder, so numbering restarts at 0
        if (i == -1)
            return "overlay_no_" + (String.valueOf(0));

        // e.g. highest overlay_no_4 gives overlay_no_5
        return "overlay_no_" + Integer.toString(i + 1);
    }

    //-----------------------------------------------------
    private String overlayIdFor(int no)
    {
        // e.g. 0 gives "overlay_no_1"
        return "overlay_no_" + (String.valueOf(no + 1));
    }

    //-----------------------------------------------------
    public static int parseOverlayNo(String id)
    {
        if (id.equals("No Id Allocated") == true)
            return -1;
        else
        {
            // takes everything after the first "overlay_no_"; Integer.parseInt throws
            // NumberFormatException if that is not an integer
            return Integer.parseInt(id.substring(
                id.indexOf("overlay_no_") + "overlay_no_".length()));
        }
    }
}//end OverlayManager
// EOF
