/*
 * Panel that sums profit and maximum-profit totals across every loaded instrument and shows them
 * under two header labels beside a maximize button. Instrument events only mark the totals stale
 * through the shared RefreshTask; the task ticks every 500 ms on the default timer group and runs
 * updateTotals only after such a mark, so a burst of events collapses into one recompute.
 * loadPositions fills the position list, close cancels the task and releases the instruments, and
 * applyTheme and setFont pass styling on to the summary and button.
 */
package CVS.q.k.f.overview;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.eventbased.strikes.InstrumentData;
import CVS.eventbased.strikes.InstrumentListener;
import CVS.eventbased.strikes.InstrumentRegistry;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.PriceField;
import CVS.eventbased.strikes.SessionData;
import CVS.eventbased.strikes.StrikeData;
import CVS.look.settings.LookSettings;
import CVS.ui.format.BorderPresets;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.border.Border;

public class OverviewPane extends ComponentPanel implements InstrumentListener {

    /**
     * Colour the mouse listener restores to the header labels on exit; starts as mid blue and is
     * replaced by each applyTheme.
     */
    Color headerBackground;
    private final OverviewMouseListener mouseListener;
    /**
     * InstrumentData objects, filled once by loadPositions and read by updateTotals on the timer's
     * ticks.
     */
    private ObjectList positions;
    private RefreshTask refreshTask;
    final SummaryPanel summary;
    final MaximizeButton maximizeButton;
    final StringActionListener actionListener;

    public OverviewPane(StringActionListener input) {
        super();
        this.actionListener = input;
        this.headerBackground = LookSettings.MID_BLUE;
        this.positions = new ObjectList();
        final SummaryPanel s = new SummaryPanel();
        this.summary = s;
        this.maximizeButton = new MaximizeButton("maximize overview");
        final OverviewMouseListener listener = new OverviewMouseListener(this);
        this.mouseListener = listener;
        this.layoutComponents();
        this.refreshTask = new RefreshTask(this);
        // The first tick fires 500 ms after construction; since the task starts ready, the totals
        // are computed once even before any instrument event.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(refreshTask, 500L, 500L);

        s.getProfitLabel().addMouseListener(listener);
        s.getMaxProfitLabel().addMouseListener(listener);
        maximizeButton.addMouseListener(listener);
        // These borders hold until applyTheme replaces them with the accent border.
        s.getProfitLabel().setBorder(BorderPresets.bottomStackedBorder);
        s.getMaxProfitLabel().setBorder(BorderPresets.bottomStackedBorder);
        maximizeButton.setBorder(BorderPresets.bottomStackedBorder);
        this.setBackground(Color.WHITE);
    }

    @Override
    public void close() {
        if (isClosed()) {
            return;
        }
        // Cancelling the refresh task before releasing the instruments keeps later ticks from
        // recomputing over released positions.
        refreshTask.cancelSafely();
        // Releasing happens while holding the list's monitor; each instrument is released before
        // the list itself.
        synchronized (positions) {
            for (final InstrumentData instrument : (Iterable<InstrumentData>) positions) {
                instrument.release();
            }
            positions.release();
        }
        summary.getProfitLabel().removeMouseListener(mouseListener);
        summary.getMaxProfitLabel().removeMouseListener(mouseListener);
        this.maximizeButton.removeMouseListener(mouseListener);
        mouseListener.release();
        super.close();
    }

    public boolean hasPositions() {
        return positions.size() > 0;
    }

    public void loadPositions(InstrumentRegistry input) {
        // Loads only once: a closed pane or one that already holds positions ignores the call.
        // Each registry entry is cast to Contract and wrapped in an InstrumentData that reports
        // back to this pane as its listener.
        if (!isClosed() && hasPositions() == false) {
            ObjectListView positionRegister = input.getAllInstruments();
            for (int i = 0; i < positionRegister.size(); i++) {
                Contract s = (Contract) positionRegister.get(i);
                InstrumentData instrument = new InstrumentData(s, this);
                positions.add(instrument);
            }
        }
    }

    /**
     * Two-row grid: row 0 places the profit label, max-profit label and maximize button left to
     * right, and row 1 places the two value panels under the first two columns, leaving the
     * button's column empty below.
     */
    private void layoutComponents() {
        final GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);
        final GridBagConstraints inputGrid = new GridBagConstraints();
        inputGrid.weightx = 0.8;
        inputGrid.fill = GridBagConstraints.BOTH;
        // The header row gets 0.05 of spare height against 0.95 for the value row, so extra height
        // goes almost entirely to the values.
        inputGrid.weighty = 0.05;
        this.add(summary.getProfitLabel(), inputGrid);
        this.add(summary.getMaxProfitLabel()
                , inputGrid);
        // The button column takes 0.2 of spare width against 0.8 for each label.
        inputGrid.weightx = 0.2;
        this.add(maximizeButton, inputGrid);
        inputGrid.weightx = 1;
        inputGrid.insets = new Insets(0, 0, 0, 0);
        // Values are not stretched; fill NONE centres each panel in its cell.
        inputGrid.fill = GridBagConstraints.NONE;
        inputGrid.weighty = 0.95;
        // gridy 1 with relative gridx starts a new row at the first column.
        inputGrid.gridy = 1;
        this.add(summary.getProfitValue(), inputGrid);
        this.add(summary.getMaxProfitValue(), inputGrid);
    }

    @Override
    public void onInitialized(InstrumentData instrument) {
        refresh();
    }

    @Override
    public void onOptionAskChanged(InstrumentData instrument, OptionData update) {
    }

    @Override
    public void onOptionReleased(InstrumentData instrument, OptionData target) {
        refresh();
    }

    @Override
    public void onOptionStateChanged(InstrumentData instrument, OptionData update) {
        refresh();
    }

    @Override
    public void onSessionStarted(InstrumentData instrument, SessionData session) {
        refresh();
    }

    @Override
    public void onSessionStopped(InstrumentData instrument, SessionData session) {
        refresh();
    }

    /**
     * Only sets the task's ready flag; the recompute happens on the next timer tick, so this is
     * cheap to call from every instrument event.
     */
    private void refresh() {
        this.refreshTask.reset();
    }

    /**
     * Each instrument adds its strike sums scaled by the amount of the currency Money taken from
     * the first strike's call contract. Example: two strikes, each with call bid 1.0, call ask
     * 1.2, put bid 0.5, put ask 0.7, and a currency amount of 100 give bidTotal 3.0 and profit
     * 300, and askTotal 6.8 and maximum 680.
     */
    final void updateTotals() {
        try {
            double profitTotal = 0,
                    maxTotal = 0;
            // Null instruments in the list are skipped.
            for (int i = 0; i < positions.size(); i++) {
                InstrumentData instrument = (InstrumentData) positions.get(i);
                if (instrument != null) {
                    ObjectListView strikes = instrument.getStrikes();
                    if (strikes != null) {
                        double bidTotal = 0,
                                askTotal = 0;

                        Money cv = null;
                        for (int h = 0; h < strikes.size(); h++) {
                            StrikeData strike = (StrikeData) strikes.get(h);
                            OptionData call = strike.getAboveStrike();
                            OptionData put = strike.getBellowStrike();
                            bidTotal += call.getPrice(PriceField.BID) + put.getPrice(PriceField.BID);
                            // The maximum sum adds both bid and ask of both legs for each strike.
                            askTotal += call.getPrice(PriceField.BID)
                                    + call.getPrice(PriceField.ASK)
                                    + put.getPrice(PriceField.BID) + put.getPrice(PriceField.ASK);
                            // Currency is read once per instrument, from the first strike's call
                            // option.
                            if (cv == null) {
                                cv = ((Contract) call.getOption()).getCurrency();
                            }
                        }
                        // An instrument with no strikes has no currency, so it is left out of both
                        // totals.
                        if (cv != null) {
                            profitTotal += (bidTotal * cv.getAmount());
                            maxTotal += (askTotal * cv.getAmount());
                        }
                    }
                }
            }
            // Both totals are labelled USD; setValue moves the update onto the event thread.
            summary.setValue("profit value", new Money(CurrencyCode.USD, profitTotal));
            summary.setValue("maximum value", new Money(CurrencyCode.USD, maxTotal));
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "EB - update the overall pane");
        }
    }

    public void applyTheme(LookSettings input) {
        Color bgColor = input.getColor("background");
        this.setBackground(bgColor);
        // Saved so the mouse listener's exit restores the themed header colour rather than the
        // initial mid blue.
        this.headerBackground = input.getColor("background header color");
        Color headerForeground = input.getColor("foreground header color");
        if (headerBackground.equals(headerForeground)) {
            headerForeground = ColorUtil.contrastingColor(headerForeground);
        }
        summary.applyTheme(input);
        maximizeButton.applyTheme(input);
        // One accent border built from the page background is shared by the two labels and the
        // button, replacing the constructor's stacked borders.
        Border taInsetBev = BorderPresets.accentBorder(bgColor, 3);
        summary.getProfitLabel().setBorder(taInsetBev);
        summary.getMaxProfitLabel().setBorder(taInsetBev);
        maximizeButton.setBorder(taInsetBev);
    }

    @Override
    public void setFont(Font newFont) {
        super.setFont(newFont);
        // The null check covers calls made before the constructor has assigned the button, such as
        // during superclass construction.
        if (this.maximizeButton == null) {
            return;
        }
        summary.applyFont(newFont);
        maximizeButton.setFont(newFont);
    }

}
