package CVS.filter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.G.condition.FilterManager;
import CVS.table.filter.header.FilterModel;
import CVS.util.filter.manager.expression.ValueType;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

/** The check boxes of a column with few values, opened again on the column's filter. */
class CheckboxFilterPanelTest {

    @Test
    void theValuesTheFilterKeepsAreTheCheckedBoxes() throws Exception {
        FilterManager filters = new FilterManager();
        filters.addAttributeType("Side", ValueType.STRING);
        filters.setEvaluator((item, name) -> item);
        filters.addFilters(new Vector<>(List.of("Buy", "Sell")));
        filters.refresh();
        filters.applyExpression("+([Side] = 'Sell')");

        CheckboxFilterPanel panel = new CheckboxFilterPanel(new FilterModel(filters, "Side"));

        Map<String, Boolean> checked = new TreeMap<>();
        for (Component box : panel.getComponents()) {
            checked.put(((JCheckBox) box).getText(), ((JCheckBox) box).isSelected());
        }
        assertEquals(Map.of("Buy", false, "Sell", true), checked);
    }
}
