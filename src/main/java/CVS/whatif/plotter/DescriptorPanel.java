/*
 * Shows one DescriptorItem chip per chart series in a horizontal row, followed by a button for
 * adding a chart, and turns user requests into ChartActionListener calls. updateItems replaces the
 * chips under a lock on the item list and then lays the row out again on the event thread, either
 * directly or through PanelRebuildTask. Adding (refresh), editing (onEdit) and deleting (onDelete)
 * each open a modal dialog and notify the listener only when the user accepts or confirms. These
 * three paths never change the chip list themselves.
 */
package CVS.whatif.plotter;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.orderentry.watermark.UiScale;
import CVS.util.ColorUtil;
import CVS.util.ThreadSupport;

/**
 * Toolbar panel that displays chart legend items and manages chart add/edit/delete flows.
 */
class DescriptorPanel extends TransparentPanel implements DescriptorActions, Refreshable {

    private ChartActionListener listener;
    private PlotterSettings settings;
    /**
     * Holds the DescriptorItem chips in display order; destroy, updateItems and rebuild lock on
     * it.
     */
    private ObjectList items;
    private NewChartPanel addButton;
    private SeriesFactory generator;
    /**
     * Starting axis choices used to create a series when there is no chip to copy; replaced on
     * each updateItems.
     */
    private OutputMeasure defaultMeasure;
    private InputVariable defaultVariable;

    /**
     * Creates the panel with the given listener, generator, and settings.
     *
     * @param ml  the chart action listener
     * @param pcg the chart data generator
     * @param cfg the plotter settings model
     */
    public DescriptorPanel(ChartActionListener ml, SeriesFactory pcg, PlotterSettings cfg) {
        listener = ml;
        generator = pcg;
        settings = cfg;
        defaultMeasure = settings.getVerticalType();
        defaultVariable = settings.getHorizontalType();
        int h = UiScale.scaleFontSize(20);
        setFixedHeight(h);
        items = new ObjectList(3);
        // The add button is created here but placed in the row only by rebuild, so the panel stays
        // empty until the first updateItems.
        addButton = new NewChartPanel(this, cfg, generator.getDataSource());
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        if (isDestroyed()) return;
        synchronized (items) {
            for (DescriptorItem item : (Iterable<DescriptorItem>) items) {
                item.destroy();
            }
            items.release();
        }
        addButton.destroy();
        generator = null;
        listener = null;
        super.destroy();
    }

    /**
     * Replaces the displayed legend items with items for the given descriptor list.
     *
     * @param copy             the list of data descriptors to show
     * @param defaultMeasure   default measure for the add-chart dialog
     * @param defaultVariable  default variable for the add-chart dialog
     */
    public void updateItems(ObjectListView copy, OutputMeasure defaultMeasure, InputVariable defaultVariable) {
        this.defaultMeasure = defaultMeasure;
        this.defaultVariable = defaultVariable;
        // Old chips are destroyed before the new ones are made, which releases their popup menus;
        // each new chip reports edits and deletes back to this panel.
        synchronized (items) {
            for (DescriptorItem item : (Iterable<DescriptorItem>) items) {
                item.destroy();
            }
            items.clear();
            for (ChartSeries src : (Iterable<ChartSeries>) copy) {
                DescriptorItem item = new DescriptorItem(this, settings, src);
                items.add(item);
            }
        }
        scheduleRebuild();
    }

    /**
     * Swing components must be changed on the event thread, so callers on other threads queue the
     * rebuild instead of running it.
     */
    private void scheduleRebuild() {
        if (ThreadSupport.isOnEventThread()) {
            rebuild();
        }
        else {
            ThreadSupport.invokeLater(new PanelRebuildTask(this));
        }
    }

    /**
     * Fixes the panel width to the sum of preferred widths plus a 5-pixel strut after each chip:
     * chips of 80 and 90 with a 24-pixel button give 80 + 5 + 90 + 5 + 24 = 204.
     */
    final void rebuild() {
        removeAll();
        int w = 0;
        synchronized (items) {
            for (DescriptorItem item : (Iterable<DescriptorItem>) items) {
                add(item);
                w += item.getPreferredSize().width;
                add(Box.createHorizontalStrut(5));
                w += 5;
            }
        }
        add(addButton);
        w += addButton.getPreferredSize().width;
        add(Box.createHorizontalGlue());
        setFixedWidth(w);
        revalidate();
        repaint();
    }

    /**
     * Returns the first color from the settings' chart data that no current chip uses; if every
     * one is taken, it derives a color from the background.
     */
    private Color nextUnusedColor() {
        Color c = null;
        for (Color t : (Iterable<Color>) settings.getChartData()) {
            boolean u = false;
            for (DescriptorItem item : (Iterable<DescriptorItem>) items) {
                if (item.getDescriptor().getStyle().getColor().equals(t)) {
                    u = true;
                    break;
                }
            }
            if (!u) {
                c = t;
                break;
            }
        }
        if (c == null) {
            c = ColorUtil.deriveColor(settings.getColor(ColorKey.BACKGROUND));
        }
        return c;
    }

    /** {@inheritDoc} */
    @Override
    public void refresh() {
        ChartActionListener t = null;
        ChartSeries cd = null;
        // A new chart copies the last chip's series, or a default series from the current axis
        // choices when there are no chips, and then gets a fresh color.
        DescriptorItem item = (DescriptorItem) items.last();
        cd = (item == null) ? null : item.getDescriptor();
        if (cd == null) {
            cd = generator.createSeries(defaultMeasure, defaultVariable);
        }
        cd = generator.withColor(cd, nextUnusedColor());
        SpreadLeggerPanel legpan = new SpreadLeggerPanel(generator, cd);
        legpan.showDialog(this, true);
        if (legpan.isAccepted()) {
            cd = legpan.getResult();
            // The accepted series will be appended, so its color is stored at the next position,
            // items.size().
            int index = items.size();
            settings.setChartColor(cd.getStyle().getColor(), index);
        }
        else {
            cd = null;
        }
        legpan.destroy();
        t = listener;
        if (cd != null && t != null) {
            t.onSelect(cd);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onEdit(ChartSeries oldcd) {
        ChartActionListener t = null;
        ChartSeries cd = null;
        SpreadLeggerPanel legpan = new SpreadLeggerPanel(generator, oldcd);
        legpan.showDialog(this, true);
        if (legpan.isAccepted()) {
            cd = legpan.getResult();
            // index stays -1 when oldcd matches no chip by identity, and it is passed to
            // setChartColor as is.
            int index = -1;
            for (int i = 0; i < items.size(); ++i) {
                DescriptorItem item = (DescriptorItem) items.get(i);
                if (item.getDescriptor() == oldcd) {
                    index = i;
                    break;
                }
            }
            settings.setChartColor(cd.getStyle().getColor(), index);
        }
        else {
            cd = null;
        }
        legpan.destroy();
        t = listener;
        if (cd != null && t != null) {
            t.onReplace(oldcd, cd);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDelete(ChartSeries cd) {
        ChartActionListener t = null;
        String msg;
        boolean delete;
        msg = "Do you really want to delete this chart?";

        ConfirmationDialog dialog = new ConfirmationDialog(msg);
        dialog.showDialog(this, true);
        delete = dialog.wasConfirmed();
        dialog.destroy();

        // The listener is told to remove the series only after the user confirms; cancelling
        // changes nothing.
        if (delete) {
            t = listener;
            if (t != null) {
                t.onRemove(cd);
            }
        }
    }
}
