/*
 * Keeps one shared, reference-counted set of drawing prototypes, one per name the drawing registry
 * lists, each holding the default properties for that kind of drawing. The constructor builds the
 * prototypes, queues the load of saved settings on the Swing thread, attaches a repeating timer
 * task and registers an application listener. Editing through setDrawing or refreshColors sets the
 * dirty flag, and scheduleSave then writes every prototype's properties to an XML file on a worker
 * thread. The last matching release tears all of this down.
 */
package CVS.charts.primitives;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Money;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.chart.gann.AbstractPrimitive;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class DrawingPrimitives {
    /**
     * INSTANCE and refCount are read and changed only inside the class-synchronized acquire and
     * release.
     */
    private static DrawingPrimitives INSTANCE = null;
    private static int refCount = 0;
    private boolean disposed;
    private Hashtable drawers;
    /**
     * setDrawing sets this flag and scheduleSave clears it, so a save runs only after at least one
     * edit.
     */
    private boolean dirty;
    /**
     * Starts with every registry name, and loadFromNode calls removeIdentity for each name it
     * finds in the saved file.
     */
    private ObjectList settingsStore;
    private RefreshTask refreshTask;
    private EventForwarder resolutionListener;
    NullChartState changeListener;

    Money resourceManager;

    private DrawingPrimitives() {
        // A failure anywhere below is only reported, so acquire can still return a partly built
        // instance.
        try {
            disposed = false;
            dirty = false;
            drawers = new Hashtable();
            changeListener = new NullChartState(this);
            settingsStore = new ObjectList();

            DrawingRegistry registry = DrawingRegistry.getInstance();
            resourceManager = new Money();

            Enumeration drawNames = registry.getNames();
            while (drawNames.hasMoreElements()) {
                String key = (String) drawNames.nextElement();
                // The name is stored even when the registry yields no drawer for it, so the store
                // may list names that getDrawing answers with null.
                settingsStore.add(key);

                AbstractPrimitive drawer = registry.createDrawing("*-*", key, changeListener);
                if (drawer == null) continue;
                drawers.put(key, drawer);
            }
            // The saved settings are applied later on the event thread, so until then the drawers
            // hold the registry defaults.
            loadSettings();

            long base = 10000;
            refreshTask = new RefreshTask(this);
            // The timer gets the value 10000 for both of its time arguments.
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(refreshTask, base, base);

            resolutionListener = new EventForwarder(this);
            CVSApplication.getInstance().addListener(resolutionListener);
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
    }

    private void dispose() {
        // The flag makes a second dispose a no-op.
        if (disposed) return;
        disposed = true;
        CVSApplication.getInstance().removeListener(resolutionListener);
        resolutionListener = null;
        if (refreshTask != null) refreshTask.cancelSafely();
        refreshTask = null;
        changeListener = null;

        // The values are copied to an array first, so releasing the drawers does not walk the live
        // table that is cleared just after.
        Object array[] = drawers.values().toArray();
        for (int i = 0; i < array.length; i++) {
            ((AbstractPrimitive) array[i]).release();
        }

        drawers.clear();
        settingsStore.release();
    }

    /**
     * Each call must be paired with release(). The first call builds the instance.
     */
    public static synchronized DrawingPrimitives acquire() {
        // The count goes up on every call, including the one that builds the instance.
        ++refCount;
        if (INSTANCE == null) INSTANCE = new DrawingPrimitives();
        return INSTANCE;
    }

    /**
     * Only the count decides disposal: after two acquires, the first release leaves refCount at 1,
     * and the second brings it to 0, disposes and clears INSTANCE. A later call finds INSTANCE
     * null and returns without touching the count.
     */
    public static synchronized void release(DrawingPrimitives d) {
        if (INSTANCE == null) return;
        --refCount;
        if (refCount == 0) {
            INSTANCE.dispose();
            INSTANCE = null;
        }
    }

    private void loadSettings() {
        SwingUtils.invokeLater(new SettingsLoader(this, true));
    }

    /**
     * For each drawer this scans the root's direct children and applies the first one whose type
     * attribute equals the drawer's name. Drawers with no match keep their current properties. A
     * null root is ignored, and any error stops the pass and is reported.
     */
    void loadFromNode(XmlNode root) {
        if (root == null) return;
        try {
            Enumeration keys = drawers.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                AbstractPrimitive drawer = (AbstractPrimitive) drawers.get(key);
                Vector children = root.getChildren();
                if (children == null) continue;

                for (int i = 0; i < children.size(); i++) {
                    XmlNode child = (XmlNode) children.elementAt(i);
                    String type = child.getAttribute("type");
                    if (type == null) continue;
                    if (type.equals(key)) {
                        drawer.getProperties().setPropertyKind(child);
                        settingsStore.removeIdentity(key);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "load from file");
        }
    }

    /**
     * Builds a glyphs_properties root with one child per drawer, tagged with its name in the type
     * attribute, and saves it as chart_glyphs.xml. Failures are reported, not thrown.
     */
    final void saveSettings() {
        try {
            XmlNode root = new XmlNode("glyphs_properties");
            Enumeration keys = drawers.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                AbstractPrimitive drawer = (AbstractPrimitive) drawers.get(key);
                XmlNode node = drawer.getProperties().getPropertyKind();
                node.setAttribute("type", key);
                root.addChild(node);
            }
            ServiceLocator.getInstance().saveFile("chart_glyphs.xml", true, root);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "save to file");
        }
    }

    /**
     * Uses black when AppVersion.isNotQtBased() is true and white otherwise. It goes through
     * setDrawing, so every drawer is marked dirty and will be saved.
     */
    final void refreshColors() {
        Color color = Color.WHITE;
        if (AppVersion.isNotQtBased()) color = Color.BLACK;
        Enumeration enumeration = drawers.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            AbstractPrimitive drawer = (AbstractPrimitive) drawers.get(key);
            PropertyContainer properties = drawer.deriveColoredProperties(color);
            setDrawing(key, properties);
        }
    }

    /**
     * Returns null for a name with no drawer.
     */
    public PropertyContainer getDrawing(String identity) {
        AbstractPrimitive drawer = (AbstractPrimitive) drawers.get(identity);
        if (drawer == null) return null;
        return drawer.getProperties();
    }

    public void setDrawing(String identity, PropertyContainer properties) {
        AbstractPrimitive drawer = (AbstractPrimitive) drawers.get(identity);
        if (drawer == null) return;
        // Copies the values into the drawer's own container rather than keeping the passed object.
        drawer.getProperties().copyFrom(properties);
        dirty = true;
    }

    /**
     * Returns null for an unknown name. Otherwise it returns what the drawer derives for the given
     * color, leaving the stored properties unchanged.
     */
    public PropertyContainer getDrawingForColor(String identity, Color color) {
        AbstractPrimitive drawer = (AbstractPrimitive) drawers.get(identity);
        if (drawer == null) return null;
        return drawer.deriveColoredProperties(color);
    }

    /**
     * Synchronized, so two callers cannot both see the flag set and start two savers. The flag is
     * cleared before the thread starts, so an edit made during the save marks the set dirty again
     * and is saved on a later call.
     */
    final synchronized void scheduleSave() {
        if (!dirty) return;
        dirty = false;
        SettingsSaver runner = new SettingsSaver(this, "Charts.DrawingPrimitives - save settings");
        runner.start();
    }

    public ObjectListView getSettingsStore() {
        return settingsStore.getView();
    }
}
