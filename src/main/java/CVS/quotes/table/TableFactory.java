/*
 * Builds QuoteTables over one shared EpxContractModel and one set of appearance settings. Each
 * method creates a new table model over the quotes, wraps it in a QuoteTable and sets the matching
 * render style. The tables share their source and settings but never a model, so each has its own
 * columns and, where the model supplies one, its own highlight tracker.
 */
package CVS.quotes.table;

import CVS.q.epx.AppearanceSettings;
import CVS.appearance.rows.EpxContractModel;

public class TableFactory {
    EpxContractModel quotes;
    AppearanceSettings settings;

    public TableFactory(EpxContractModel quotes, AppearanceSettings settings) {
        this.quotes = quotes;
        this.settings = settings;
    }

    /**
     * Each call builds a fresh model, which registers itself with the quotes source; disposing the
     * table unregisters it.
     */
    public QuoteTable createFirstFiveQuarterTable() {
        QuoteTable table = new QuoteTable(new QuarterTableModel(quotes, QuarterRange.FIRST_FIVE_QUARTERS), settings);
        table.setRenderStyle(RenderStyle.FIRST_FIVE_QUARTER);
        return table;
    }

    public QuoteTable createSecondFiveQuarterTable() {
        QuoteTable table = new QuoteTable(new QuarterTableModel(quotes, QuarterRange.SECOND_FIVE_QUARTERS), settings);
        table.setRenderStyle(RenderStyle.SECOND_FIVE_QUARTER);
        return table;
    }

    public QuoteTable createFirstTwoSerialsTable() {
        QuoteTable table = new QuoteTable(new SerialTableModel(quotes, SerialRange.FIRST_TWO_SERIALS), settings);
        // The serial tables use the FIRST_FIVE_QUARTER style too, so column 0 is tinted in groups
        // of four rows, as in the quarter table.
        table.setRenderStyle(RenderStyle.FIRST_FIVE_QUARTER);
        return table;
    }

    public QuoteTable createSecondTwoSerialsTable() {
        QuoteTable table = new QuoteTable(new SerialTableModel(quotes, SerialRange.SECOND_TWO_SERIALS), settings);
        table.setRenderStyle(RenderStyle.FIRST_FIVE_QUARTER);
        return table;
    }

    public QuoteTable createPacksAndBundlesTable() {
        QuoteTable table = new QuoteTable(new QuoteTableModel2(quotes), settings);
        table.setRenderStyle(RenderStyle.PACKS_AND_BUNDLES);
        return table;
    }

    public QuoteTable createDefaultTable() {
        QuoteTable table = new QuoteTable(new TradeLogTableModel(quotes), settings);
        table.setRenderStyle(RenderStyle.DEFAULT);
        return table;
    }

    public QuoteTable createPlainTable() {
        QuoteTable table = new QuoteTable(new TradeHistoryTableModel(quotes), settings);
        // Uses the same DEFAULT style as createDefaultTable, so the two differ only in their
        // model.
        table.setRenderStyle(RenderStyle.DEFAULT);
        return table;
    }
}
