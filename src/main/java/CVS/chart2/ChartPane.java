/*
 * Lays out a calls chart pane and a puts chart pane side by side, or just one of them, according
 * to two enabled flags, and pushes ChartSettings values (height, activity, data types, colors)
 * into both panes. setActivity changes the flags and schedules a rebuild through
 * ChartPaneRebuildTask, which clears and re-adds the panes. When the settings are inactive both
 * panes are deactivated and the height is set to 0; otherwise the height follows the font size as
 * a percentage of a 12 point font.
 */
package CVS.chart2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.contract.OptionType;
import CVS.ui.options.OptionsView;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

/**
 * ChartPane
 * <p/>
 * Groups together a puts and calls chart pane and handles
 * specific configurations like "puts AND calls", "calls only"
 * and "puts only", etc. so that the puts and calls panes themselves
 * do not have to worry about that.
 */
public class ChartPane extends ComponentPanel {
    private ChartSettings settings;
    /**
     * At least one of these stays true, because setActivity never stores both as false.
     */
    private boolean putsEnabled, callsEnabled;

    private OptionsChartPane putsPane, callsPane;

    private int fontSize;

    public ChartPane(ChartSettings def) {
        settings = def;

        putsPane = new OptionsChartPane(OptionType.PUT);
        callsPane = new OptionsChartPane(OptionType.CALL);
        callsEnabled = true;
        putsEnabled = true;
        fontSize = FontFactory.getInstance().resolveDefaultSize();

        buildPanes();
    }

    @Override
    public void cleanup() {
        if (canClose()) {
            return;
        }

        putsPane.cleanup();
        callsPane.cleanup();

        settings = null;

        super.cleanup();
    }

    private void buildPanes() {
        try {
            // With both sides enabled, calls take the left cell and puts the right cell of a
            // one-row grid; a single side fills the centre of a BorderLayout.
            if (putsEnabled && callsEnabled) {
                setLayout(new GridLayout(1, 2));
                add(callsPane);
                add(putsPane);

            } else if (putsEnabled) {
                setLayout(new BorderLayout());
                add(putsPane, BorderLayout.CENTER);

            } else if (callsEnabled) {
                setLayout(new BorderLayout());
                add(callsPane, BorderLayout.CENTER);
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - chart pane - build");
        }
    }

    final void rebuild() {
        try {
            // Clearing first keeps the panes from being added twice, and buildPanes then sets a
            // fresh layout manager.
            removeAll();
            buildPanes();
            invalidate();
            repaint();

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - chart pane - rebuild");
        }
    }

    public void loadFromSettings() {
        try {
            ChartSettings set = settings;
            // Nothing is loaded once cleanup has cleared the settings.
            if (set == null) {
                return;
            }

            if (set.isActive()) {
                setHeight2(fontPercent());

            } else {
                setHeight2(0);
            }
            // Activity is applied after the height, so inactive settings turn both panes off even
            // when their flags are on.
            updateActivity();

            callsPane.setDataType(set.getCallsDataType());
            putsPane.setDataType(set.getPutsDataType());

            callsPane.setColors(set.getColor(ColorKey.BACKGROUND),
                    set.getColor(ColorKey.FOREGROUND),
                    set.getColor(ColorKey.CALLS_CHART));
            putsPane.setColors(set.getColor(ColorKey.BACKGROUND),
                    set.getColor(ColorKey.FOREGROUND),
                    set.getColor(ColorKey.PUTS_CHART));

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - chart pane - load from settings");
        }
    }

    public void saveToSettings() {
        try {
            settings.setCallsDataType(callsPane.getDataType());
            settings.setPutsDataType(putsPane.getDataType());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - chart pane - save to settings");
        }
    }

    /**
     * If the puts AND calls are both turned off, we do not allow
     * that to happen but set both to active.
     *
     * @param putsState <code>boolean</code>
     * @param callsState <code>boolean</code>
     */
    public void setActivity(boolean putsState, boolean callsState) {
        // Turning both sides off is treated as turning both on: (false, false) gives (true, true),
        // while (true, false) stays as given.
        boolean newPuts = putsState || !callsState;
        boolean newCalls = callsState || !putsState;

        // The flags are stored and a rebuild is scheduled only when a flag actually changes.
        if (newPuts != putsEnabled || newCalls != callsEnabled) {
            putsEnabled = newPuts;
            callsEnabled = newCalls;
            updateActivity();
            ThreadSupport.invokeNowOrLater(new ChartPaneRebuildTask(this));
        }
    }

    public void setData(OptionsView view) {
        putsPane.setChartModel(view);
        callsPane.setChartModel(view);
    }

    private void updateActivity() {
        try {
            ChartSettings set = settings;
            if (set == null) {
                return;
            }

            boolean puts = putsEnabled;
            boolean calls = callsEnabled;

            // The settings' active flag overrides the per-side flags.
            if (!set.isActive()) {
                puts = false;
                calls = false;
            }
            putsPane.setActive(puts);
            callsPane.setActive(calls);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - chart pane - update activity");
        }
    }

    public void setPaneFont(Font font) {
        // The size is stored before the try, so fontPercent uses it later even if applying the
        // font fails; the height changes only while charts are active, so an inactive pane stays
        // at 0.
        fontSize = font.getSize();
        try {
            ChartSettings set = settings;
            if (set != null && set.isActive()) {
                setHeight2(fontPercent());
            }
            putsPane.applyFont(font);
            callsPane.applyFont(font);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - chart pane - update font size");
        }
    }

    private int fontPercent() {
        // Multiplying before dividing by 12.0 keeps the fraction: size 12 gives 100, 15 gives 125,
        // and 13 gives 108.33, rounded to 108.
        double ratio = (fontSize * 100) / 12.0;
        return (int) Math.round(ratio);
    }

    public void refreshPanes() {
        if (putsPane != null) {
            putsPane.refresh();
        }
        if (callsPane != null) {
            callsPane.refresh();
        }
    }

}
