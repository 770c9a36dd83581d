/*
 * Wraps a ChartContainer delegate in a disposable Swing panel, and most public methods forward one
 * call to that delegate. The constructor builds the delegate from the type byte and panel model,
 * then shows the JPanel returned by its getAlarmManager as the only content. Most forwarding
 * methods check delegate for null first. After dispose they do nothing, and getters return null,
 * false or an empty view. A few methods use delegate with no check, so they must only be called
 * before dispose. Several wrapper names differ from the delegate method they reach, and some pairs
 * of wrappers reach the same delegate method.
 */
package CVS.chart;

import CVS.ComponentsV2.DisposablePanel;
import CVS.chart.AbstractIndicator;
import CVS.charts.primitives.MessageSink;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.ObjectMap;
import CVS.themes.ModuleConfig;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;

public class ChartContainer2 extends DisposablePanel {
    
    /**
     * Created once in the constructor and set to null by dispose. The null checks throughout turn
     * each forwarding call into a no-op after that.
     */
    private ChartContainer delegate;
    
    public ChartContainer2(byte type, ChartPanelModel model) 
    {
        this.delegate = new ChartContainer(type, model);
    	
    	// The delegate must already exist here, because its getAlarmManager result becomes the
    	// single center child of this panel.
    	setContentPanel(this.delegate.getAlarmManager());
    }
    
    @Override
    public void dispose() 
    {
        // When canClose returns true, dispose stops here and leaves the delegate and the content
        // in place.
        if (canClose()) 
            return;
        // The content swap runs inline only on the Swing event thread. From any other thread, a
        // TextRenderer built on this panel is handed to SwingUtils.invokeLater instead.
        if (SwingUtils.isOnEventThread()) 
        {
            // Removing all children detaches the delegate's panel, so the empty JPanel becomes the
            // only child. Revalidate then asks Swing to lay this panel out again.
            removeAll();
            setContentPanel(new JPanel());
            revalidate();
        	
        } else 
            SwingUtils.invokeLater(new TextRenderer(this));
        // The delegate is disposed and cleared on the calling thread on both branches above,
        // before super.dispose runs.
        if (delegate != null)
        {
            delegate.dispose();
            delegate = null;
        }
        super.dispose();
    }
    
    /**
     * Each call installs a fresh BorderLayout and adds the panel at CENTER. It does not remove
     * earlier children, which is why dispose calls removeAll before swapping in an empty panel.
     */
    void setContentPanel(JPanel jpanel) 
    {
        setLayout(new BorderLayout());
        add(jpanel, BorderLayout.CENTER);
    }
    
    /**
     * No null check: it dereferences delegate directly, so it must be called before dispose.
     */
    public ChartType getSettings() 
    { 
    	return delegate.getChartType();
    }
    
    /**
     * Registers the sink through the delegate's addSeriesListener, the same call that
     * addSeriesListener further down makes. removeDataSource undoes it through
     * removeSeriesListener.
     */
    public void addDataSource(MessageSink ddfmessagesink) 
    {
        if (delegate != null)
            delegate.addSeriesListener(ddfmessagesink);
    }
    
    public void removeDataSource(MessageSink ddfmessagesink) 
    {
        if (delegate != null)
            delegate.removeSeriesListener(ddfmessagesink);
    }
    
    /**
     * Hands the content pane to the delegate's applyColors, which is exactly what attachFrame
     * does.
     */
    public void addOverlay(AbstractContentPane abstractcontentpane) 
    {
        if (delegate != null)
            delegate.applyColors(abstractcontentpane);
    }
    
    /**
     * setCode passes its string to the delegate's openChartDialogFor. reset opens the same chart
     * dialog with no argument.
     */
    public void setCode(String s) 
    {
        if (delegate != null)
            delegate.openChartDialogFor(s);
    }
    
    public void reset() 
    {
        if (delegate != null)
            delegate.openChartDialog();
    }
    
    /**
     * refreshAll asks the delegate to add an overlay chart, and recalculate shows its
     * imported-chart dialog.
     */
    public void refreshAll() 
    {
        if (delegate != null)
            delegate.addOverlayChart();
    }
    
    public void recalculate() 
    {
        if (delegate != null)
            delegate.showImportedChartDialog();
    }
    
    /**
     * activate, clearSelection and zoomIn each reach a delegate method with a different name:
     * reloadIndicators, showChartProperties and openSymbolInfo.
     */
    public void activate() 
    {
        if (delegate != null)
            delegate.reloadIndicators();
    }
    
    public void clearSelection() 
    {
        if (delegate != null)
            delegate.showChartProperties();
    }
    
    public void zoomIn() 
    {
        if (delegate != null)
            delegate.openSymbolInfo();
    }
    
    /**
     * setTimeFrame and updateView open the delegate's PF dialog with and without a string. They
     * mirror setCode and reset for the chart dialog.
     */
    public void setTimeFrame(String s) 
    {
        if (delegate != null)
            delegate.openPfDialogFor(s);
    }

    public void updateView() {
        if (delegate != null)
            delegate.openPfDialog();
    }
    
    public void openMarketDialog() {
        if (delegate != null)
        {delegate.openMarketDialog();
        }
    }
    
    /**
     * resetBars and resetOptional have init counterparts, initBars and initOptional, further down.
     * All four forward by the same name.
     */
    public void resetBars() {
        if (delegate != null)
            delegate.resetBars();
    }
    
    public void resetOptional() {
        if (delegate != null)
            delegate.resetOptional();
    }
    
    public void showConditionalOrders() {
        if (delegate != null)
            delegate.showConditionalOrders();
    }
    
    /**
     * zoomInChart, not zoomIn, is the wrapper that reaches the delegate's zoomIn.
     */
    public void zoomInChart() {
        if (delegate != null)
            delegate.zoomIn();
    }
    
    public void zoomOut() {
        if (delegate != null)
            delegate.zoomOut();
    }
    
    public void resetScroll() {
        if (delegate != null)
            delegate.resetScroll();
    }
    
    public void resetScale() {
        if (delegate != null)
            delegate.resetScale();
    }
    
    /**
     * Fits the chart to the window through the delegate's fitToWindow.
     */
    public void zoomToFit() {
        if (delegate != null)
            delegate.fitToWindow();
    }
    
    public void resetLayout() {
        if (delegate != null)
            delegate.resetLayout();
    }
    
    /**
     * setAxisLabel and getLabel set and read the delegate's status text. getLabel returns null
     * after dispose.
     */
    public void setAxisLabel(String s) {
        if (delegate != null)
            delegate.setStatusText(s);
    }
    
    public String getLabel() {
        if (delegate != null)
            return delegate.getStatusText();
        else
            return null;
    }
    
    public void decreaseFontSize() {
        if (delegate != null)
            delegate.decreaseFontSize();
    }
    
    public void increaseFontSize() {
        if (delegate != null)
            delegate.increaseFontSize();
    }
    
    /**
     * Both ints and the font are passed unchanged, in the same order, to the delegate's
     * setFontSize.
     */
    public void setLayoutMetrics(int i, int j, Font font) {
        if (delegate != null)
            delegate.setFontSize(i, j, font);
    }
    
    /**
     * setTitle saves and setSubtitle loads settings under s. They make the same delegate calls as
     * saveSettings and loadSettings below.
     */
    public void setTitle(String s) {
        if (delegate != null)
            delegate.saveSettingsTo(s);
    }
    
    public void setSubtitle(String s) {
        if (delegate != null)
            delegate.loadSettingsFrom(s);
    }
    
    /** Saves the chart settings under the window's settings name. */
    public void saveSettings(String name) {
        if (delegate != null)
            delegate.saveSettingsTo(name);
    }

    /** Loads the chart settings saved under the window's settings name. */
    public void loadSettings(String name) {
        if (delegate != null)
            delegate.loadSettingsFrom(name);
    }

    /** Called when the pane is placed in its window: takes the window's colors. */
    public void attachFrame(AbstractContentPane frame) {
        if (delegate != null)
            delegate.applyColors(frame);
    }

    public void setQuickChangeEnabled(boolean enabled) {
        if (delegate != null)
            delegate.setQuickChangeEnabled(enabled);
    }

    public void loadDefaultSettings() {
        if (delegate != null)
            delegate.loadDefaultSettings();
    }
    
    public void onSettingsReady() {
        if (delegate != null)
            delegate.onSettingsReady();
    }

    /** Tells the pane's property listeners that the chart settings were switched. */
    public void notifySwitched() {
        // Passing false then true keeps the event from being dropped. Component.firePropertyChange
        // skips the notification when the old and new values are equal.
        firePropertyChange("chartSwitched", false, true);
    }

    /** Tells the pane's property listeners that the new chart settings are kept. */
    public void notifyPersistent() {
        firePropertyChange("chartPersistent", false, true);
    }
    
    public void loadDefaultIndicators() {
        if (delegate != null)
            delegate.loadDefaultIndicators();
    }
    
    /**
     * Returns the delegate's chart settings module, or null after dispose. setChart and
     * setChartSettings apply one through applyChartSettings.
     */
    public ChartSettings2 getChart() {
        if (delegate != null)
            return delegate.getChartSettingsModule();
        else
            return null;
    }
    
    public void setChart(ChartSettings2 c) {
        if (delegate != null)
            delegate.applyChartSettings(c);
    }
    
    /**
     * Alias of setChart, with the same null guard.
     */
    public void setChartSettings(ChartSettings2 c) {
        setChart(c);
    }
    
    /**
     * setIndicators checks for null. setItems further down makes the same delegate call without
     * the check.
     */
    public void setIndicators(AbstractIndicator[] indicators) {
        if (delegate != null)
            delegate.setIndicators(indicators);
    }
    
    /**
     * enableUpdates and disableUpdates forward by the same name. No state is tracked here, so
     * unmatched calls are passed through as they come.
     */
    public void enableUpdates() {
        if (delegate != null)
            delegate.enableUpdates();
    }
    
    public void disableUpdates() {
        if (delegate != null)
            delegate.disableUpdates();
    }
    
    /**
     * After dispose this returns the view of a new empty ObjectList rather than null, so callers
     * can iterate without a null check.
     */
    public ObjectListView getModel() {
        if (delegate != null)
            return delegate.getCachedOverlays();
        else
            return (new ObjectList()).getView();
    }
    
    public void showPreferences() {
        if (delegate != null)
            delegate.showPreferences();
    }
    
    public void refreshChart() {
        if (delegate != null)
            delegate.refreshChart();
    }
    
    /**
     * setDrawingTool and getZoom set and read the delegate's render mode. getZoom returns null
     * after dispose.
     */
    public void setDrawingTool(InteractionMode mode) {
    	
        if (delegate != null)
            delegate.setRenderMode(mode);
    }
    
    public InteractionMode getZoom() {
        if (delegate != null)
            return delegate.getRenderMode();
        else
            return null;
    }
    
    public void repaintAll() {
        if (delegate != null)
            delegate.repaintAll();
    }
    
    /**
     * addMarker and removeMarker both apply the theme, through the delegate's applyTheme and
     * applyThemeToChart respectively.
     */
    public void addMarker(ChartsModuleTheme theme) {
        if (delegate != null)
            delegate.applyTheme(theme);
    }
    
    public void removeMarker(ChartsModuleTheme theme) {
        if (delegate != null)
            delegate.applyThemeToChart(theme);
    }
    
    /**
     * No null check: after dispose this throws NullPointerException. Otherwise it returns the
     * theme settings the delegate creates for s.
     */
    public ModuleConfig findPanel(String s) {
        
    	return delegate.createThemeSettings(s);
    }
    
    public void startPlayback() {
        if (delegate != null)
            delegate.startPlayback();
    }
    
    public void stopPlayback() {
        if (delegate != null)
            delegate.stopPlayback();
    }
    
    public void resetView() {
        if (delegate != null)
            delegate.resetView();
    }
    
    /**
     * A null String is passed to editOverlaySync. The cast fixes the argument's static type to
     * String.
     */
    public void showEditOverlayDefault() {
        if (delegate != null)
            delegate.editOverlaySync(((String)null));
    }
    
    public void showTabularData() {
        if (delegate != null)
            delegate.showTabularData();
    }
    
    public void refreshChartData() {
        if (delegate != null)
            delegate.refreshChartData();
    }
    
    public SeriesDescriptor getPricePanel() {
        if (delegate != null)
            return delegate.getLayoutModel();
        else
            return null;
    }
    
    public AbstractChart getDataProvider() {
        if (delegate != null)
            return delegate.getChartData();
        else
            return null;
    }
    
    /**
     * Each three-argument load method passes false as the fourth flag, so loadChart(d, s, f)
     * behaves as loadChart(d, s, f, false).
     */
    public void loadChart(ChartDescriptor descriptor, DataSource2 source, boolean flag) {
        loadChart(descriptor, source, flag, false);
    }
    
    public void loadChart(ChartDescriptor descriptor, DataSource2 source, boolean flag, boolean flag1) {
        if (delegate != null)
            delegate.loadChart(descriptor, source, flag, flag1);
    }
    
    public void loadSpreadChart(SpreadDescriptor spread, DataSource2 source, boolean flag) {
        loadSpreadChart(spread, source, flag, false);
    }
    
    /**
     * Reaches the delegate's loadSpreadChartWithOptions, not a method named loadSpreadChart.
     */
    public void loadSpreadChart(SpreadDescriptor spread, DataSource2 source, boolean flag, boolean flag1) {
        if (delegate != null)
            delegate.loadSpreadChartWithOptions(spread, source, flag, flag1);
    }
    
    public void loadPfChart(PFChartSpec spec, DataSource2 source, boolean flag) {
        loadPfChart(spec, source, flag, false);
    }
    
    public void loadPfChart(PFChartSpec spec, DataSource2 source, boolean flag, boolean flag1) {
        if (delegate != null)
            delegate.loadPfChart(spec, source, flag, flag1);
    }
    
    /**
     * The flag and the ModeFlags go through unchanged to the delegate's reloadSelection.
     */
    public void reloadSelection(boolean flag, ModeFlags flags) {
        if (delegate != null)
            delegate.reloadSelection(flag, flags);
    }
    
    /**
     * getStatus and setSymbol read and set the delegate's active data view name. getStatus returns
     * null after dispose.
     */
    public String getStatus() {
        if (delegate != null)
            return delegate.getDataViewName();
        else
            return null;
    }
    
    public void setSymbol(String s) {
        if (delegate != null)
            delegate.setActiveDataView(s);
    }
    
    public void saveChartImage() {
        if (delegate != null)
            delegate.saveChartImage();
    }
    
    public void initVolume() {
        if (delegate != null)
            delegate.initVolume();
    }
    
    public void setVolumeVisible(boolean flag) {
        if (delegate != null)
            delegate.setVolumeVisible(flag);
    }
    
    public void initBars() {
        if (delegate != null)
            delegate.initBars();
    }
    
    public void initOptional() {
        if (delegate != null)
            delegate.initOptional();
    }
    
    public void toggleGrid() {
        if (delegate != null)
            delegate.toggleGrid();
    }
    
    /**
     * Returns the delegate's header panel, or null after dispose.
     */
    public ItemCollection getMode() {
        if (delegate != null)
            return delegate.getHeaderPanel();
        else
            return null;
    }
    
    public void refreshPanel() {
        if (delegate != null)
            delegate.refreshPanel();
    }
    
    public void setSidePanelVisible(boolean flag) {
        if (delegate != null)
            delegate.setSidePanelVisible(flag);
    }
    
    public void sendChartByEmail() {
        if (delegate != null)
            delegate.sendChartByEmail();
    }
    
    public void addSeriesListener(CVS.charts.primitives.MessageSink sink) {
        if (delegate != null)
            delegate.addSeriesListener(sink);
    }
    
    public void removeSeriesListener(CVS.charts.primitives.MessageSink sink) {
        if (delegate != null)
            delegate.removeSeriesListener(sink);
    }
    
    /**
     * Reports the layer to the delegate's onLoadPriorityChanged rather than storing it as a
     * listener here.
     */
    public void addListener(Layer layer) {
        if (delegate != null)
            delegate.onLoadPriorityChanged(layer);
    }
    
    /**
     * Package-private. Returns the delegate's overlay manager, or null after dispose.
     */
    ChartHost2 getSession() {
        if (delegate != null)
            return delegate.getOverlayManager();
        else
            return null;
    }
    
    /**
     * Returns the delegate's event bridge, or null after dispose.
     */
    public TickPlayer getRenderer() {
        return delegate != null ? delegate.getEventBridge() : null;
    }
    
    /**
     * Nine methods use delegate with no null check and throw NullPointerException if called after
     * dispose: getSettingsElement, setSettingsModel, applyEntry, getStore, addPropertyListener,
     * getSnapshot, setSnapshot, attachProvider and setItems.
     */
    public CVS.xml.XmlNode getSettingsElement() { 
        return delegate.getSettingsElement();
    }
    
    public void setSettingsModel(CVS.xml.XmlNode node) {
        delegate.setSettingsElement(node);
    }
    
    public void applyEntry(AbstractIndicator indicator, String s) {
        delegate.applyOverlayItem(indicator, s);
    }
    
    public ChartArea getAnalysis() {
        if (delegate != null)
            return delegate.getChartPane();
        else
            return null;
    }
    
    public void loadSettingsFile(String s) {
        if (delegate != null)
            delegate.loadSettingsFile(s);
    }
    
    /**
     * setKey removes the overlay named s through the delegate's removeOverlayByName.
     */
    public void setKey(String s) {
        if (delegate != null)
            delegate.removeOverlayByName(s);
    }
    
    /**
     * clearOverlays, resetOverlays and disposeOverlays forward by the same name and do nothing
     * after dispose.
     */
    public void clearOverlays() {
        if (delegate != null)
            delegate.clearOverlays();
    }
    
    public void resetOverlays() {
        if (delegate != null)
            delegate.resetOverlays();
    }
    
    public void disposeOverlays() {
        if (delegate != null)
            delegate.disposeOverlays();
    }
    
    /**
     * Both nodes go, in order, to the delegate's addOverlayFromSettings.
     */
    public void setModels(CVS.xml.XmlNode node1, CVS.xml.XmlNode node2) {
        if (delegate != null)
            delegate.addOverlayFromSettings(node1, node2);
    }
    
    /**
     * Looks an overlay up by name through findOverlay. Returns null after dispose.
     */
    public ChartOverlay getStudy(String s) {
        if (delegate != null)
            return delegate.findOverlay(s);
        else
            return null;
    }
    
    /**
     * The three strings and the node are forwarded in the same order. The overlay property and
     * series methods that follow pass their arguments through the same way.
     */
    public void addOverlayComponent(String s, String s1, String s2, CVS.xml.XmlNode node) {
        if (delegate != null)
            delegate.addOverlayComponent(s, s1, s2, node);
    }
    
    public void setOverlayProperty(String s, String s1) {
        if (delegate != null)
            delegate.setOverlayProperty(s, s1);
    }
    
    public void clearOverlayProperties() {
        if (delegate != null)
            delegate.clearOverlayProperties();
    }
    
    public void updateOverlaySeries(String s, String s1,
                                    ObjectMap table) {
        if (delegate != null)
            delegate.updateOverlaySeries(s, s1, table);
    }
    
    public void updateOverlayAttribute(String s, String s1, ObjectMap table, String s2, boolean flag) {
        if (delegate != null)
            delegate.updateOverlayAttribute(s, s1, table, s2, flag);
    }
    
    public void setOverlayElement(String s, String s1, CVS.xml.XmlNode node) {
        if (delegate != null)
            delegate.setOverlayElement(s, s1, node);
    }
    
    public void removeOverlayProperty(String s, String s1) {
        if (delegate != null)
            delegate.removeOverlayProperty(s, s1);
    }
    
    /**
     * isReady reports the delegate's selection-enabled state and isLoading its grid visibility.
     * Both return false after dispose.
     */
    public boolean isReady() {
        if (delegate != null)
            return delegate.isSelectionEnabled();
        else
            return false;
    }
    
    public boolean isLoading() {
        if (delegate != null)
            return delegate.isGridVisible();
        else
            return false;
    }
    
    public ContinuationRegistry getStore() {
        return delegate.getModel();
    }
    
    public void addPropertyListener(app.chart.toolpad.model.PropertyListener listener) {
        delegate.addAlarm(listener);
    }
    
    public ChartBarSeries getSnapshot() {
        return delegate.createSnapshot();
    }
    
    /**
     * Hands the snapshot to the delegate's releaseSnapshot, while getSnapshot takes one from
     * createSnapshot.
     */
    public void setSnapshot(ChartBarSeries snapshot) {
        delegate.releaseSnapshot(snapshot);
    }
    
    public void attachProvider(AbstractChart chart) {
        delegate.changeChartData(chart);
    }
    
    /**
     * Same delegate call as setIndicators, but without the null guard.
     */
    public void setItems(AbstractIndicator[] indicators) {
        delegate.setIndicators(indicators);
    }

    public void swapPrimaryWithOverlay() {
        if (delegate != null)
            delegate.swapPrimaryOverlay();
    }
    
    public void toggleTradePad() {
        if (delegate != null)
            delegate.toggleTradePad();
    }
    
    public void deletePaintingPrimitive() {
        if (delegate != null)
            delegate.deletePaintingPrimitive();
    }
    
    public void deleteSelectedPrimitive() {
        if (delegate != null)
            delegate.deleteSelectedPrimitive();
    }
    
    public void eraseAll() {
        if (delegate != null)
            delegate.eraseAll();
    }
    
    /**
     * Alias of eraseAll, so it too does nothing after dispose.
     */
    public void clearPrimitives() {
        eraseAll();
    }
    
    /**
     * The primitive methods from here pass group and primitive ids straight through. No id is
     * checked in this class.
     */
    public void restorePrimitive(String groupId, String primitiveId, String primitiveType, CVS.xml.XmlNode properties) {
        if (delegate != null)
            delegate.restorePrimitive(groupId, primitiveId, primitiveType, properties);
    }
    
    public void removePrimitive(String groupId, String primitiveId) {
        if (delegate != null)
            delegate.removePrimitive(groupId, primitiveId);
    }
    
    public void selectPrimitive(String groupId, String primitiveId) {
        if (delegate != null)
            delegate.selectPrimitive(groupId, primitiveId);
    }
    
    public void dragPrimitive(String groupId, String primitiveId, CVS.collections.NullSafeHashtable points) {
        if (delegate != null)
            delegate.dragPrimitive(groupId, primitiveId, points);
    }
    
    public void snapPrimitives(String groupId, String primitiveId, CVS.collections.NullSafeHashtable points, String snapTarget, boolean snapped) {
        if (delegate != null)
            delegate.snapPrimitives(groupId, primitiveId, points, snapTarget, snapped);
    }
    
    public void restorePrimitiveProperties(String groupId, String primitiveId, CVS.xml.XmlNode properties) {
        if (delegate != null)
            delegate.restorePrimitiveProperties(groupId, primitiveId, properties);
    }
    
    /** The undo form of loadChart. */
    public void loadDescriptor(ChartDescriptor descriptor, DataSource2 source, boolean flag) {
        loadChart(descriptor, source, flag);
    }
    
    /**
     * Alias of swapPrimaryWithOverlay, which reaches the delegate's swapPrimaryOverlay.
     */
    public void swapPrimaryOverlay() {
        swapPrimaryWithOverlay();
    }
    
    public void refreshOverlayList() {
        if (delegate != null)
            delegate.refreshOverlayList();
    }
    
    public void rebuildOverlays() {
        if (delegate != null)
            delegate.rebuildOverlays();
    }
    
    public void updateOverlays() {
        if (delegate != null)
            delegate.updateOverlays();
    }
    
    /**
     * Reaches the delegate's setToolsPadVisible.
     */
    public void setPrimitivesPadVisible(boolean visible) {
        if (delegate != null)
            delegate.setToolsPadVisible(visible);
    }
    
    public void applySettings() {
        if (delegate != null)
            delegate.applySettings();
    }
    
    /**
     * resetSettings and refreshDisplay reuse the delegate's loadDefaultSettings and repaintAll,
     * like loadDefaultSettings and repaintAll above.
     */
    public void resetSettings() {
        if (delegate != null)
            delegate.loadDefaultSettings();
    }
    
    public void refreshDisplay() {
        if (delegate != null)
            delegate.repaintAll();
    }
    
    /**
     * increaseGap and decreaseGap forward by the same name. The step size is decided by the
     * delegate.
     */
    public void increaseGap() {
        if (delegate != null)
            delegate.increaseGap();
    }
    
    public void decreaseGap() {
        if (delegate != null)
            delegate.decreaseGap();
    }
    
    /**
     * enterLoadingMode and exitLoadingMode forward by the same name, with no pairing kept here.
     */
    public void enterLoadingMode() {
        if (delegate != null)
            delegate.enterLoadingMode();
    }
    
    public void exitLoadingMode() {
        if (delegate != null)
            delegate.exitLoadingMode();
    }
    
    /**
     * Adds an alarm to the delegate's chart pane. getChartPane's result is dereferenced directly,
     * so it must be non-null here.
     */
    public void newAlarm() {
        if (delegate != null)
            delegate.getChartPane().addAlarm();
    }
    
    /**
     * Opens the static AlarmManager alarm dialog for the delegate's chart pane.
     */
    public void chartAlarms() {
        if (delegate != null)
            CVS.alarms.AlarmManager.showAlarmDialog(delegate.getChartPane());
    }
    
    public void copyToClipboard() {
        if (delegate != null)
            delegate.copyToClipboard();
    }
    
    public void dumpToXmlFile() {
        if (delegate != null)
            delegate.dumpToXmlFile();
    }

    public void switchInfoBox() {
        if (delegate != null)
            delegate.switchInfoBox();
    }

    public void print() {
        if (delegate != null)
            delegate.print();
    }

    /**
     * Like most methods here, this does nothing once dispose has cleared the delegate.
     */
    public void newConditionalOrder() {
        if (delegate != null)
            delegate.newConditionalOrder();
    }
}
