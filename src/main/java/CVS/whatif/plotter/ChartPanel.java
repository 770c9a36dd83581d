/*
 * Builds and wires the what-if chart: a SeriesModel that holds the shown series, plus rulers,
 * legend, canvas, plot and controllers that share the canvas AxisMapper. Listener callbacks and
 * dispose change no state directly; each wraps its arguments in a task and submits it to one
 * shared task context. Methods such as addDescriptorNow, which those tasks call, update the model
 * and then push its new state to every child through updateChildren. Construction ends by queueing
 * an axis refresh, and releaseComponents tears the children down and clears the settings and
 * factory references.
 */
package CVS.whatif.plotter;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class ChartPanel extends ComponentPanel
        implements SelectionListener, ChartActionListener, SettingsListener,
        UnderlyingValueListener, LegListener, SpinnerListener {

    /**
     * config and projector are set to null by releaseComponents; reload checks config for null to
     * detect a released panel.
     */
    private PlotterSettings config;
    private SeriesFactory projector;
    private SeriesModel model;
    private WhatIfChartPanel plot;
    private PlotOverlay yRuler;
    private VerticalSelector verticalRuler;
    private HorizontalSelector xRuler;
    private PayoffCanvas scale;
    private PairSyncController rulerSync;
    private CrosshairController hoverPanel;
    private ModelValueNotifier zoomController;
    private PriceUpdateHandler scrollbar;
    private DragBoundsController syncController;
    private SpinnerWheelController tooltip;
    private DescriptorPanel legend;
    private DeviationRangeCalculator refresher;
    private SettingsIconButton exporter;
    private HeaderLabel statusBar;
    private UnderlyingSpinnerRow footerBar;
    private LegEditorPanel headerBar;

    public ChartPanel(final PlotterSettings config, final SeriesFactory dataSelection, final ValueFunction chartKey) {
        this.config = config;
        this.projector = dataSelection;

        // initialization
        final OutputMeasure paramType = config.getVerticalType();
        final InputVariable valueType = config.getHorizontalType();
        // This one StyleLevel instance is shared by the model and the spinner controller created
        // below.
        final StyleLevel style = new StyleLevel(0, 0, 3);
        model = new SeriesModel(dataSelection, paramType, valueType, chartKey, style);
        // The canvas is built before the plot, overlay and controllers because they take its axes
        // and its AxisMapper, so they all convert coordinates with one mapping.
        scale = new PayoffCanvas(config);
        legend = new DescriptorPanel(this, dataSelection, config);
        plot = new WhatIfChartPanel(config, dataSelection.getDataSource(),
                scale.getPriceAxis(), scale.getAxisMapper());
        yRuler = new PlotOverlay(config, dataSelection.getDataSource(), scale.getTimeAxis(), scale.getAxisMapper());
        xRuler = new HorizontalSelector("HRZ");
        verticalRuler = new VerticalSelector("VRT");
        // Both rulers must exist before the controller that links them, and each ruler receives it
        // as a filter only afterwards.
        rulerSync = new PairSyncController(verticalRuler, xRuler, this);
        // bind synchronization filters to rulers
        xRuler.setHorizontalFilter(rulerSync);
        verticalRuler.setVerticalFilter(rulerSync);
        syncController = new DragBoundsController(config, dataSelection.getDataSource(), scale.getAxisMapper(), scale);
        hoverPanel = new CrosshairController(scale.getAxisMapper(), scale, plot, yRuler);
        zoomController = new ModelValueNotifier(dataSelection.getMapping(), scale, plot, yRuler);
        scrollbar = new PriceUpdateHandler(dataSelection.getLabel(), scale, plot);
        refresher = new DeviationRangeCalculator(config, chartKey, dataSelection.getDataSource(), dataSelection.getMapping(), scale);
        tooltip = new SpinnerWheelController(this, scale, style);

        exporter = new SettingsIconButton(config);
        // The panel listens to the settings button; releaseComponents removes this listener before
        // it disposes the button.
        exporter.addListener(this);
        statusBar = new HeaderLabel(paramType, valueType);
        headerBar = new LegEditorPanel(this, dataSelection.getDataSource(), dataSelection.getStyle());
        footerBar = new UnderlyingSpinnerRow(this, dataSelection.getDataSource().getUnderlying(), dataSelection.getMapping().getUnderlyingPrice());

        // build frame layout
        buildLayout();
        xRuler.setHorizontalType(valueType);
        verticalRuler.setVerticalType(paramType);
        // enqueue refresh task
        enqueueTask(new LayoutTask2(this));
    }

    @Override
    public void dispose() {
        // Teardown runs later as a task on the shared context, like every other state change, not
        // on the caller's thread.
        enqueueTask(new ReleaseTask(this));
    }

    /**
     * Views are disposed and controllers released, the model only after all children, then config
     * and projector are cleared so a later reload does nothing.
     */
    final void releaseComponents() {
        if (canClose()) return;
        headerBar.dispose();
        footerBar.dispose();
        statusBar.dispose();
        exporter.removeListener(this);
        exporter.dispose();
        tooltip.release();
        syncController.release();
        refresher.release();
        zoomController.release();
        scrollbar.release();
        hoverPanel.release();
        rulerSync.release();
        xRuler.dispose();
        verticalRuler.dispose();
        plot.dispose();
        yRuler.dispose();
        legend.dispose();
        scale.dispose();
        model.release();
        projector = null;
        config = null;
        super.dispose();
    }

    /**
     * Called by the task queued at construction; delegates to the deviation range calculator.
     */
    final void refreshAxes() {
        refresher.refresh();
    }

    /**
     * Build layout
     */
    private void buildLayout() {
        // The vertical ruler's preferred width is the alignment unit: the overlay, the settings
        // button and two struts take it, so the plot and the cursor view start at the same x.
        final int vWidth = verticalRuler.getPreferredSize().width;
        final int vHeight = verticalRuler.getPreferredSize().height;

        // match widths to the vertical ruler
        yRuler.setWidth2(vWidth);
        exporter.setWidth2(vWidth);

        final TransparentPanel upperPanel = new TransparentPanel();
        upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.X_AXIS));
        // add header label
        upperPanel.add(statusBar);
        upperPanel.add(Box.createHorizontalStrut(5));
        upperPanel.add(Box.createHorizontalGlue());
        // add leg configurator panel
        upperPanel.add(headerBar);
        upperPanel.add(Box.createHorizontalStrut(5));
        upperPanel.add(Box.createHorizontalGlue());
        upperPanel.add(footerBar);

        final TransparentPanel middlePanel = new TransparentPanel();
        middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.X_AXIS));
        // add vertical ruler view
        middlePanel.add(verticalRuler);
        middlePanel.add(Box.createHorizontalStrut(20));
        middlePanel.add(legend);
        middlePanel.add(Box.createHorizontalGlue());

        final TransparentPanel upperSubpanelS = new TransparentPanel();
        upperSubpanelS.setLayout(new BorderLayout(0, 5));
        upperSubpanelS.add(upperPanel, BorderLayout.NORTH);
        upperSubpanelS.add(middlePanel, BorderLayout.SOUTH);

        final TransparentPanel chartSubpanel = new TransparentPanel();
        chartSubpanel.setLayout(new BorderLayout());
        chartSubpanel.add(Box.createHorizontalStrut(vWidth), BorderLayout.WEST);
        chartSubpanel.add(plot, BorderLayout.CENTER);
        // Height comes from the vertical ruler's preferred height plus one.
        chartSubpanel.setHeight2(vHeight + 1);

        // cursor view
        final TransparentPanel lowerSubpanel = new TransparentPanel();
        lowerSubpanel.setLayout(new BoxLayout(lowerSubpanel, BoxLayout.X_AXIS));
        // add settings button and horizontal ruler to lower panel
        lowerSubpanel.add(exporter);
        // add strut (to align cursor bar with chart panel)
        lowerSubpanel.add(Box.createHorizontalStrut(vWidth));
        lowerSubpanel.add(plot.getCursorView());
        lowerSubpanel.add(xRuler);

        final TransparentPanel lowerPanel = new TransparentPanel();
        lowerPanel.setLayout(new BorderLayout());
        lowerPanel.add(chartSubpanel, BorderLayout.NORTH);
        lowerPanel.add(lowerSubpanel, BorderLayout.SOUTH);

        final TransparentPanel rightPanel = new TransparentPanel();
        rightPanel.setLayout(new BorderLayout());
        rightPanel.add(yRuler, BorderLayout.EAST);

        // add chart panel and surrounding panels
        setLayout(new BorderLayout());
        // Canvas fills the centre, the overlay column sits west, the header rows north and the
        // chart strip with its cursor row south.
        add(scale, BorderLayout.CENTER);
        add(rightPanel, BorderLayout.WEST);
        add(upperSubpanelS, BorderLayout.NORTH);
        add(lowerPanel, BorderLayout.SOUTH);

        // set component background
        setBackground(config.getColor(ColorKey.BACKGROUND));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    private void enqueueTask(final RunnableTask task) {
        // Every task goes to the same named context of the registry, so every state change of this
        // panel runs there.
        ContextRegistry.getOrCreateInstance().getContext("WIPLT").submit(task);
    }

    /**
     * Restore state and request new series for the current axes
     */
    public void reload() {
        // Local copy of config; null means releaseComponents has already run, and there is nothing
        // to reload.
        final PlotterSettings cfg = config;
        if (cfg == null) return;
        // restore drag position
        syncController.restorePosition();
        // request new series
        final OutputMeasure paramType = cfg.getVerticalType();
        final InputVariable valueType = cfg.getHorizontalType();
        // The new series is added by a task on the same context as the panel's own updates.
        enqueueTask(new AddDescriptorTask(this, projector.createSeries(paramType, valueType)));
    }

    public void cancelPending() {
        // save drag position
        syncController.savePosition();
    }

    /**
     * Respond to axes changing event.
     *
     * @param paramType - output measure type
     * @param valueType - input variable
     */
    @Override
    public void onSelection(final OutputMeasure paramType, final InputVariable valueType) {
        enqueueTask(new SelectionTask(this, paramType, valueType));
    }

    /**
     * Apply model data after axes changing.
     */
    final void applyAxes(final OutputMeasure paramType, final InputVariable valueType) {
        // The model reprojects its series only if the pair differs from its current axes; the
        // settings are written either way, so they stay in step with the model.
        model.setAxes(paramType, valueType);
        // update context settings and view
        config.setHorizontalType(valueType);
        config.setVerticalType(paramType);
        updateChildren();
    }

    /**
     * Add new descriptor to time series.
     *
     * @param descriptor - config of dataset
     */
    @Override
    public void onSelect(final ChartSeries descriptor) {
        enqueueTask(new AddDescriptorTask(this, descriptor));
    }

    final void addDescriptorNow(final ChartSeries descriptor) {
        // The model projects the series to its current axes before storing it, then all children
        // are refreshed.
        model.addDescriptor(descriptor);
        updateChildren();
    }

    /**
     * Remove descriptor from time series.
     *
     * @param descriptor - config of dataset
     */
    @Override
    public void onRemove(final ChartSeries descriptor) {
        enqueueTask(new RemoveDescriptorTask(this, descriptor));
    }

    final void removeDescriptorNow(final ChartSeries descriptor) {
        // A series the model does not hold leaves the model unchanged, but the children are still
        // refreshed.
        model.removeDescriptor(descriptor);
        updateChildren();
    }

    /**
     * Replace settings in seriesModel time series.
     *
     * @param currentDescriptor - current settings of dataset
     * @param newDescriptor     - replacement settings
     */
    @Override
    public void onReplace(final ChartSeries currentDescriptor, final ChartSeries newDescriptor) {
        enqueueTask(new ReplaceTask(this, currentDescriptor, newDescriptor));
    }

    final void applyReplace(final ChartSeries currentDescriptor, final ChartSeries newDescriptor) {
        // If currentDescriptor is not in the model, newDescriptor is appended instead.
        model.replaceDescriptor(currentDescriptor, newDescriptor);
        updateChildren();
    }

    @Override
    public void valueChanged(final double value) {
        enqueueTask(new ValueTask(this, value));
    }

    final void applyZoom(final double value) {
        // New inputs take value as the first argument and keep the current option price and
        // volatility; the factory gets them first, so the label passed to the price handler next
        // is read from the updated factory, and the model rebuilds each series before the children
        // refresh.
        final PayoffInputs source = projector.getMapping();
        final PayoffInputs range = new PayoffInputs(value, source.getOptionPrice(), source.getVolatility());
        projector.setParameters(range);
        zoomController.setSource(range);
        scrollbar.setPriceSource(projector.getLabel());
        refresher.setInputs(range);
        model.setBounds(range);
        updateChildren();
    }

    @Override
    public void onLegChanged(final LegSpec specification) {
        enqueueTask(new LegTask(this, specification));
    }

    final void applyScaling(final LegSpec specification) {
        // The factory and the model both get the specification; the model rebuilds each existing
        // series with it.
        projector.setStyle(specification);
        model.setScaling(specification);
        updateChildren();
    }

    @Override
    public void settingsChanged() {
        enqueueTask(new RefreshColorsTask(this));
    }

    final void refreshColors() {
        // Runs as a task; the background is set here, but each series' new color goes through
        // onReplace, which queues one further task per series rather than changing the model now.
        setBackground(config.getColor(ColorKey.BACKGROUND));
        final ObjectListView colors = config.getChartData();
        final ObjectListView descriptors = model.getDescriptorValues();
        // The descriptor view is copied into an owned list, released after the loop, so the loop
        // walks the series held at this moment.
        final ObjectList descrList = new ObjectList(descriptors.size());
        descrList.addAll(descriptors);
        for (int i = 0; i < descrList.size(); i++) {
            final ChartSeries currentDescr = (ChartSeries) descrList.get(i);
            // The i-th settings color goes to the i-th series, so the series order in the model
            // decides each color.
            final ChartSeries newDescr = projector.withColor(currentDescr, (Color) colors.get(i));
            onReplace(currentDescr, newDescr);
        }
        descrList.release();
        refresher.updateDeviations();
    }

    /**
     * Set new common comparison type.
     *
     * @param style - type of data series comparison
     */
    @Override
    public void onModelChanged(final StyleLevel style) {
        enqueueTask(new StyleTask(this, style));
    }

    final void applyStyle(final StyleLevel style) {
        // Only the model and the children change; the StyleLevel given to the spinner controller
        // at construction is not replaced here.
        model.setStyle(style);
        updateChildren();
    }

    private void updateChildren() {
        // update legend panel
        legend.updateItems(model.getDescriptorValues(), model.getDomain(), model.getRange());
        // update decorator
        scale.updateEntries(model.getEntryValues(), model.getCursorEntry());
        // update plot
        plot.setHorizontalType(model.getRange());
        yRuler.setVerticalType(model.getDomain());
        zoomController.update(model.getEntryValues(), model.getDomain(), model.getRange());
        scrollbar.update(model.getEntryValues(), model.getRange());
        syncController.refresh(model.getEntryValues(), model.getDomain(), model.getRange());
        // update refresher
        refresher.setVariable(model.getRange());

        // update status bar header
        statusBar.update(model.getDomain(), model.getRange());
    }

}
