/*
 * Panel that builds one DepthSummaryPanel per equivalents group from server configuration and
 * holds the settings and totals those groups share. The constructor schedules TotalsReader to
 * repeat and queues EqvLoadTask, which runs loadProducts to fill panels and equivalentsByKey and
 * lay out either the single group or one tab per group. TotalsReader reads the volume source
 * through openVolumeFile, looks entries up in equivalentsByKey and writes foreTotals and
 * backTotals. save writes the settings plus each group's state tagged with its group name. load
 * reads them back and leaves the per-group restore to EqvUpdateThread once loaded is true.
 */
package CVS.equivalents;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.collections.NullSafeHashtable;
import CVS.quotes.ServerAPI;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

class EqvPanel extends ComponentPanel {

    static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private CloseAndMaxTabbedPane tabs;
    /**
     * Maps group name to DepthSummaryPanel. print relies on indexes here matching tab indexes when
     * there is more than one group.
     */
    OrderedMap panels;
    NumericHolder foreTotals;
    NumericHolder backTotals;
    /**
     * Cleared after the first failed open of the volume source and never set back to true, so the
     * totals task then stops for good.
     */
    private boolean online;
    private EqvSettings settings;
    private RateMonitor volumeLoader;
    private ServerAPI config;
    /**
     * Set only by EqvLoadTask after loadProducts returns; EqvUpdateThread polls it before
     * restoring group state.
     */
    boolean loaded;
    private TimerGroup scheduler;
    private TotalsReader totalsTask;

    public EqvPanel() {
        initFields();
        initLayout();
    }

    private void initFields() {
        try {
            online = true;
            tabs = new CloseAndMaxTabbedPane(SwingConstants.TOP);
            tabs.setTabPlacementEnabled(false);
            tabs.setTabBorderVisible(false);
            tabs.setScrollButtonsVisible(false);
            config = ServerAPI.getInstance();
            panels = new OrderedMap();
            settings = new EqvSettings();
            totalsTask = new TotalsReader(this);

            foreTotals = new NumericHolder();
            backTotals = new NumericHolder();
            scheduler = TimerRegistry.getInstance().getGroup("EQV");
            // Runs TotalsReader with initial delay 0 and then with period 60000 until
            // stopTotalsTask unschedules it.
            scheduler.scheduleRepeating(totalsTask, 0L, 60000L);
            volumeLoader = new RateMonitor();
            registerListener();
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Local members initialization");
        }
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Teardown runs only when canClose() is false. It stops the totals task and disposes the
     * volume loader, nulling it so a second call skips that step.
     */
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        super.destroy();
        stopTotalsTask();
        if (volumeLoader != null) {
            volumeLoader.dispose();
            volumeLoader = null;
        }
    }

    /**
     * Opens a new reader on the remote volume file on each call, and TotalsReader closes it in a
     * finally block. Returns null when offline or when opening fails.
     */
    final BufferedReader openVolumeFile() {
        if (!online) {
            return null;
        }

        try {
            String volumesURL = "ftp://ftp.cmegroup.com/datasuite/PRODUCTVOLUME.TXT";
            InputStream in = new URL(volumesURL).openStream();
            return new BufferedReader(new InputStreamReader(in));
        } catch (IOException e) {
            ErrorReporter.report(e, getClass(), "The CME Total Volume file is not avaliable.");
            this.online = false;
            return null;
        }
    }

    /**
     * Acts only when both the task and its scheduler are set, and clears both, so repeated calls
     * do nothing.
     */
    final void stopTotalsTask() {
        if (totalsTask != null) {
            if (scheduler != null) {
                scheduler.unscheduleTask(totalsTask);
                totalsTask.cancelSafely();
                totalsTask = null;
                scheduler = null;
            }
        }
    }

    private void registerListener() {
        // Product loading is queued on the "EQV" context rather than run here, so loaded stays
        // false until that task finishes.
        ContextRegistry.getOrCreateInstance().getContext("EQV").enqueue(new EqvLoadTask(this));
    }

    /**
     * Builds a name-to-ContractEntry map for one group and also records each entry in
     * equivalentsByKey under its symbol, so a later entry with the same symbol replaces an earlier
     * one there. The map always starts with a "--None--" key mapped to null, and a null node
     * yields only that key.
     */
    private OrderedMap buildProductMap(XmlNode eqvs, NullSafeHashtable inverse) {
        OrderedMap localDefs = new OrderedMap();
        localDefs.put("--None--", null);
        if (eqvs == null) {
            return localDefs;
        }

        if (eqvs.getCode() == null) {
            String groupName = "E-quivalents";
        }

        Enumeration e = eqvs.getChildren().elements();
        while (e.hasMoreElements()) {
            XmlNode n = (XmlNode) e.nextElement();
            String name = n.getAttribute("name");
            String symbol = n.getAttribute("symbol");
            String value = n.getAttribute("conversion");
            String value2 = n.getAttribute("inverseQuote");
            String invertedValue = n.getAttribute("id");
            String displaySymbol = symbol;
            // With an id present, a symbol ending in the fixed suffix has the suffix stripped and
            // takes its display symbol from inverse. Its pairing entry must come earlier, in this
            // group or a previous one, or the display symbol is null. Any other symbol is
            // registered in inverse.
            if (invertedValue != null) {
                String suffix = "CME";
                if (symbol.endsWith(suffix)) {
                    symbol = symbol.substring(0, symbol.length() - suffix.length());
                    displaySymbol = (String) inverse.get(invertedValue);
                } else {
                    inverse.put(invertedValue, symbol);
                    // register the pair under the reversed quote direction as well
                    try {
                        // An id of the form "A/B" is also stored as "B/A". An id without two parts
                        // is not stored reversed.
                        StringTokenizer st = new StringTokenizer(invertedValue, "/");
                        String baseCurrency = st.hasMoreTokens() ? st.nextToken() : null;
                        String resultingCurrency = st.hasMoreTokens() ? st.nextToken() : null;
                        if (baseCurrency != null && resultingCurrency != null) {
                            inverse.put(resultingCurrency + "/" + baseCurrency, symbol);
                        }
                    } catch (Throwable ee) {
                        ErrorReporter.report(ee, getClass(), "cannot inverse: " + invertedValue);
                    }
                }
            }
            RateType conversionType = null;
            // An inverseQuote attribute takes priority over strategy: "true" in any letter case
            // gives DIRECT and any other text gives INDIRECT. Without it, a missing strategy or 0
            // gives DIRECT, 1 gives INDIRECT and 2 gives INDEX. Any other number leaves the type
            // null, and a non-numeric value throws.
            if(value2 != null) {
                boolean b = Boolean.parseBoolean(value2);
                conversionType = b ? RateType.DIRECT : RateType.INDIRECT;
            } else {
                String rateStr = n.getAttribute("strategy");
                int rateCode = rateStr != null ? Integer.parseInt(rateStr) : 0;
                switch(rateCode) {
                    case 0: conversionType = RateType.DIRECT;
                        break;
                    case 1: conversionType = RateType.INDIRECT;
                        break;
                    case 2: conversionType = RateType.INDEX;
                        break;
                }
            }
            ContractEntry cd = new ContractEntry(name, symbol, value, conversionType);
            // TotalsReader later resolves this display symbol, not the stored symbol, to a
            // contract.
            cd.setDisplayMonth(displaySymbol);
            equivalentsByKey.put(symbol, cd);
            localDefs.put(name, cd);
        }
        return localDefs;
    }
    NullSafeHashtable equivalentsByKey = new NullSafeHashtable();

    /**
     * Every "groupProduct" node of type "equivalents" under each top-level child of the firm
     * config becomes one panel, keyed by its name attribute.
     */
    final void loadProducts() {
        String firmId = ServerAPI.getInstance().getFirmId();
        XmlNode b = ServerAPI.getInstance().readSetting("DATASUITE/" + firmId + "/config.xml", true);

        // Shared across all groups so that a suffixed symbol can find its pair from an earlier
        // group.
        NullSafeHashtable inverse = new NullSafeHashtable();

        if (b != null) {
            Iterator it = b.getChildren().iterator();
            while (it.hasNext()) {
                XmlNode group = (XmlNode) it.next();
                Iterator xmlIt = group.getChildren().iterator();
                while (xmlIt.hasNext()) {
                    XmlNode node = (XmlNode) xmlIt.next();
                    String tag = node.getCode();
                    if (tag != null && tag.equals("groupProduct")) {
                        String attr = node.getAttribute("type");
                        if (attr != null && attr.equals("equivalents")) {
                            OrderedMap localDefs = buildProductMap(node, inverse);
                            panels.put(node.getAttribute("name"),
                                    new DepthSummaryPanel(settings, localDefs));
                        }
                    }
                }
            }
        }
        // With no configured group, the cached currency list becomes a single "E-quivalents"
        // group. If that list is missing too, nothing is added to the layout.
        if (panels.size() == 0) {
            XmlNode eqvs = config.getCachedSetting("currencies.xml", true);
            if (eqvs == null) {
                return;
            }
            OrderedMap localDefs = buildProductMap(eqvs, inverse);
            panels.put("E-quivalents", new DepthSummaryPanel(settings, localDefs));
        }
        // A single group is shown directly; two or more are added as tabs in map key order.
        if (panels.size() == 1) {
            add((Component)panels.getValueAt(0), BorderLayout.CENTER);
        } else {
            for (String group : (Vector<String>)panels.getKeys()) {
                tabs.addTab(group, (Component) panels.get(group));
            }
            add(tabs, BorderLayout.CENTER);
        }
    }

    /**
     * Uses the selected tab when there are tabs, otherwise the only group. With no tab selected
     * the index is -1 and nothing opens.
     */
    public void print() {
        int idx = panels.size() > 1 ? tabs.getSelectedIndex() : 0;
        if (idx < 0) {
            return;
        }
        ((DepthSummaryPanel) panels.getValueAt(idx)).openDepthDialog();
    }

    public EqvSettings getSettings() {
        return settings;
    }

    /**
     * Appends each group's saved state, tagged with its group name, to the exported settings
     * element and sends the result under fileName.
     */
    public void save(String fileName) {
        XmlNode n = settings.exportElement();
        for (int i = 0; i < panels.size(); i++) {
            DepthSummaryPanel ps = (DepthSummaryPanel) panels.getValueAt(i);
            String groupName = (String) panels.getKey(i);
            XmlNode child = ps.saveState();
            child.setAttribute("name", groupName);
            n.addChild(child);
        }
        ServerAPI.getInstance().sendCachedRequest(fileName, n);
    }

    public void refresh() {
        for (int i = 0; i < panels.size(); i++) {
            DepthSummaryPanel ps = (DepthSummaryPanel) panels.getValueAt(i);
            ps.reloadFont();
        }
    }

    /**
     * The container child restores the settings properties, and every other child is indexed by
     * its name attribute. EqvUpdateThread then restores the matching groups on its own thread once
     * loading has finished.
     */
    public void load(String fileName) {
        XmlNode n = ServerAPI.getInstance().getCachedSetting(fileName);
        XmlNode prop = n.getChild("container");
        settings.getProperties().setPropertyKind(prop);
        NullSafeHashtable childNodes = new NullSafeHashtable();
        for (XmlNode child : (Vector<XmlNode>)n.getChildren()) {
            if (child.getCode().equals("container")) {
                continue;
            }
            childNodes.put(child.getAttribute("name"), child);
        }
        EqvUpdateThread t = new EqvUpdateThread(this, childNodes);
        t.start();
    }

    public void clearAndRefresh() {
        settings.loadDefaults();
        refresh();
    }

    private Side direction = Side.FORE;

    /**
     * A null or unchanged side is ignored, so the groups are updated only on a real change; BACK
     * maps to RenderMode.BACK and FORE to RenderMode.FORE.
     */
    public void setDirection(Side d) {
        if (d == null || direction == d) {
            return;
        }
        direction = d;
        RenderMode ds = d == Side.BACK ? RenderMode.BACK : RenderMode.FORE;
        for (int i = 0; i < panels.size(); i++) {
            DepthSummaryPanel p = (DepthSummaryPanel) panels.getValueAt(i);
            p.setSide(ds);
        }
    }

    /**
     * Does nothing unless FontUtils reports that the new font changes this panel's font for the
     * difference aSize - aType. Otherwise the scaled font is set here and passed to every group.
     */
    public void applyFont(int aType, int aSize, Font f) {
        FontSettings settings = getSettings().getFontSettings();
        if(!FontUtils.isFontModifiedBy(settings, getFont(), f, aSize - aType)) {
            return;
        }
        Font sf = FontUtils.scaleFont(settings, f, aType, aSize);
        setFont(sf);
        for (int i = 0; i < panels.size(); i++) {
            DepthSummaryPanel p = (DepthSummaryPanel) panels.getValueAt(i);
            p.applyFont(sf);
        }
    }
}
