/*
 * Supplies the filter manager with a text value for one order and one column name. The name is
 * looked up in the panel table's column model, the column's identifier picks which order property
 * to read, and the result passes through ValueConverter.toText. ConditionalOrderPanel installs it
 * as the evaluator of its FilterManager, so filter expressions read values through the table's
 * columns.
 */
package CVS.conditionalorders;

import java.util.Objects;

class ColumnValueProvider implements CVS.G.filter.manager.ValueExtractor {

    final ConditionalOrderPanel panel;

    ColumnValueProvider(ConditionalOrderPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public Object extract(Object o, String attributeName) {
        int columnIdx = this.panel.table.getColumnModel().getColumnIndex(attributeName);
        if (columnIdx < 0) {
            return null;
        }
        // The object is cast without a check, so callers must pass ConditionalOrder rows.
        ConditionalOrder order = (ConditionalOrder) o;
        // Matching is on the column identifier, not on its header text.
        if (this.panel.table.getColumnModel().getColumn(columnIdx).getIdentifier().equals("Enabled")) {
            return (CVS.pricing.ValueConverter.toText(Boolean.toString(order.isEnabled())));
        } else if (this.panel.table.getColumnModel().getColumn(columnIdx).getIdentifier().equals("Chart Description")) {
            return (CVS.pricing.ValueConverter.toText(order.getChartName()));
        } else if (this.panel.table.getColumnModel().getColumn(columnIdx).getIdentifier().equals("Condition")) {
            return (CVS.pricing.ValueConverter.toText(order.getConditionText()));
        } else if (this.panel.table.getColumnModel().getColumn(columnIdx).getIdentifier().equals("Account")) {
            // Account text is the name, a spaced hyphen, then the id; for a null account, toText
            // receives null.
            return (CVS.pricing.ValueConverter.toText(order.getAccount() == null ? null : order.getAccount().getName() + " - " + order.getAccount().getId()));
        } else if (this.panel.table.getColumnModel().getColumn(columnIdx).getIdentifier().equals("Order Definition")) {
            return (CVS.pricing.ValueConverter.toText(order.getOrderDefinition()));
        } else if (this.panel.table.getColumnModel().getColumn(columnIdx).getIdentifier().equals("Auto - Disable")) {
            return (CVS.pricing.ValueConverter.toText(order.getExpiry()));
        } else if (this.panel.table.getColumnModel().getColumn(columnIdx).getIdentifier().equals("Place Order Type")) {
            return (CVS.pricing.ValueConverter.toText(order.getTriggerAction()));
        } else if (this.panel.table.getColumnModel().getColumn(columnIdx).getIdentifier().equals("ID")) {
            return (CVS.pricing.ValueConverter.toText(order.getConditionalOrderId()));
        } else {
            return null;
        }

    }
}
