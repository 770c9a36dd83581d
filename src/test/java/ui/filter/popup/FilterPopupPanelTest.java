package ui.filter.popup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.G.condition.FilterManager;
import CVS.G.f.c.expression.Operator;
import CVS.table.filter.header.FilterModel;
import CVS.util.filter.manager.expression.ValueType;
import app.expr.model.TermChain;

import org.junit.jupiter.api.Test;

/** The comparator popup of a number column, opened again on a filter that it did not set itself. */
class FilterPopupPanelTest {

    @Test
    void twoValuesWithNoRangeRuleOpenTheRangeEditor() throws Exception {
        FilterManager filters = new FilterManager();
        filters.addAttributeType("Price", ValueType.NUMBER);
        FilterModel model = new FilterModel(filters, "Price");
        // Price > 1 OR Price < 5, as another filter editor on the same table may leave it
        TermChain chain = new TermChain(filters.getAttributes());
        chain.setName("Price");
        chain.setValue("1");
        chain.setOperator(Operator.GREATER);
        chain.setModifier(Operator.OR);
        chain.pushCurrentTerm();
        chain.setName("Price");
        chain.setValue("5");
        chain.setOperator(Operator.LESS);
        chain.setModifier(Operator.EOF);
        chain.pushCurrentTerm();
        chain.setGroupOperator(Operator.PLUS);
        chain.closeLastTerm();
        model.applyRule(chain);
        assertEquals(2, model.getSelectedValues().size());

        FilterPopupPanel panel = new FilterPopupPanel(model);

        assertEquals(RangeFilterEditor.class, panel.getComponent(0).getClass());
    }
}
