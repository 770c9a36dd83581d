/*
 * Label inside one BoxCell that shows an interval from its ItemEntry and, when pressed, changes
 * the controller's selected chart. It reaches the controller, orientation and formatters through
 * the owning Box2. An entry with no interval is filled on press with the selection's interval; a
 * filled entry builds a copy of the selection at its interval, with continuation settings looked
 * up by interval name, and makes it the selection. The tooltip text follows the same split.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Objects;

class CellLabel extends LabelOverlay {
    private ItemEntry contract;
    final BoxCell cell;

    public CellLabel(BoxCell cell, ChartControlAdapter renderer,
                     ItemEntry contract) {
        super(renderer);
        this.cell = Objects.requireNonNull(cell);
        this.contract = contract;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // With the entry cleared, buildChart returns null and onPressed does nothing.
        contract = null;
        super.release();
    }

    @Override
    protected ObjectList createLabels(Graphics g) {
        ChartLabel label;

        // One ChartLabel inset two pixels on each side; an entry without an interval shows an
        // empty string. The entry must be non-null here.
        String symbol = cell.panel.formatIntervalShort(contract.getValue());
        label = new ChartLabel(this, symbol,
                getX() + 2, getY() + 2, getWidth() - 4, getHeight() - 4);
        ObjectList labels = new ObjectList(1);
        labels.add(label);
        return labels;
    }

    /**
     * Returns the controller's selected chart.
     *
     * @return Selected chart
     */
    private SeriesDescriptor getChart() {
        ChartHost3 controller = cell.panel.getController();
        // The controller is not checked for null, so this and the two helpers below need the box
        // not yet released.
        return controller.getSelection();
    }

    private ContinuationRegistry getSettings() {
        ChartHost3 controller = cell.panel.getController();
        return controller.getConfig();
    }

    /**
     * Changes the controller's selected chart.
     *
     * @param chart New chart
     */
    private void setChart(SeriesDescriptor chart) {
        ChartHost3 controller = cell.panel.getController();
        controller.setSelection(chart);
    }

    /**
     * Builds a chart entry like the selected one, with this label's interval.
     *
     * @return Chart entry
     */
    private SeriesDescriptor buildChart() {
        ChartDescriptor regular;
        SpreadDescriptor spread;

        // Null when the entry is cleared, getHost() returns null, nothing is selected, the entry
        // has no interval, or the selection has neither descriptor.
        ItemEntry item = contract;
        if (item == null) {
            return null;
        } else if (getHost() == null) {
            return null;
        }
        SeriesDescriptor current = getChart();
        if (current == null) {
            return null;
        }
        NamedItem iw = item.getValue();
        if (iw == null) {
            return null;
        }
        ContinuationRegistry profiles = getSettings();
        // Settings are optional: no registry, or no match for the interval name, leaves strat null
        // and the plain constructor is used.
        ContinuationSettings strat = profiles != null ?
                profiles.lookup(iw.getName()) :
                null;
        if ((regular = current.getChartDescriptor()) != null) {
            LookbackLimit period = ChartFactory.buildPeriod(iw.getName(), iw.getCount());
            ChartDescriptor descr;
            if (strat != null) {
                descr = new ChartDescriptor(regular.getName(),
                        iw.getName(), iw.getCount(),
                        period, strat);
            } else {
                descr = new ChartDescriptor(regular.getName(),
                        iw.getName(), iw.getCount(),
                        period);
            }
            DataSource2 transients = new DataSource2();
            return new SeriesDescriptor(descr, transients);
        } else if ((spread = current.getSpreadDescriptor()) != null) {
            LookbackLimit period = ChartFactory.buildPeriod(iw.getName(), iw.getCount());
            spread = spread.withResourceFormula(spread.getResType(),
                    iw.getName(), iw.getCount(),
                    period);
            if (strat != null) {
                // Roll settings replace the spread's own only when a match was found.
                spread = spread.withRollSettings(strat);
            }
            DataSource2 transients = new DataSource2();
            return new SeriesDescriptor(spread, transients);
        } else {
            return null;
        }
    }

    @Override
    protected void onPressed() {
        ItemEntry model;
        SeriesDescriptor chart, request;
        NamedItem iw;

        // Three cases: no entry does nothing; an empty entry takes the selection's interval and
        // refreshes the tooltip, whose text depends on whether the entry is filled; a filled entry
        // replaces the selection with a chart at its interval.
        model = contract;
        if (model == null) {
            // Nothing to do
        } else if (model.getValue() == null) {
            chart = getChart();
            if (chart != null) {
                iw = chart.getInstrument();
                model.setValue(iw);
                refreshTooltip();
            }
        } else if ((request = buildChart()) != null) {
            setChart(request);
        }
    }

    @Override
    protected ChartTooltip2 createTooltip(String text) {
        ChartTooltip2 popup;
        LabelPosition position;
        Orientation orientation;

        orientation = cell.panel.getOrientation();
        // Horizontal strips place the tooltip below the cell, vertical strips to its right.
        if (orientation == Orientation.LEFT_TO_RIGHT ||
                orientation == Orientation.RIGHT_TO_LEFT) {
            position = LabelPosition.BELLOW_OWNER;
        } else {
            position = LabelPosition.RIGHT_OF_OWNER;
        }
        popup = super.createTooltip(text);
        popup.setPlacement(position);
        return popup;
    }

    @Override
    protected String createTooltipText() {
        HashMap<String, String> args;

        ItemEntry model = contract;
        // A filled cell shows the symbol of the chart it would open, or "" if none can be built.
        // An empty cell shows the current interval, left blank when there is no selection.
        if (model != null && model.getValue() != null) {
            SeriesDescriptor chart = buildChart();
            return chart != null ? chart.getSymbol() : "";
        } else {
            SeriesDescriptor source = getChart();
            NamedItem iw = source == null ? null : source.getInstrument();
            args = new HashMap<String, String>(1);
            // For example intraday 15 is passed as 15 Minute under the resolution key.
            args.put("resolution", iw == null ? "" : cell.panel.formatIntervalLong(iw));
            return Messages.getMessage("Charts", "id_save_resolution", args);
        }
    }

}
