package CVS.account.risk.monitor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import CVS.G.expression.Expression2;

/**
 * The account risk monitor's column model, as it shows a formula column.
 */
class AccountColumnModelTest {

    @Test
    void aFormulaColumnShowsEachVariableByItsHeader() {
        AccountColumnModel model = new AccountColumnModel();
        model.addCustomColumn("custom1", "Orders Margin", ColumnType.MONETARY,
            new Expression2("InitialMarginInclOrders - InitialMargin"));
        String text = model.getDisplayName("custom1");
        assertTrue(text.contains('"' + model.getHeaderByIdentifier("InitialMarginInclOrders") + '"'), text);
        assertTrue(text.contains('"' + model.getHeaderByIdentifier("InitialMargin") + '"'), text);
    }
}
