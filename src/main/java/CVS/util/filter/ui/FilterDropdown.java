package CVS.util.filter.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.G.condition.FilterManager;
import CVS.G.f.c.expression.FilterCondition;
import CVS.G.f.c.expression.Operator;
import CVS.G.f.c.expression.Variable;
import CVS.i18n.Messages;
import CVS.pricing.ValueConverter;
import CVS.util.ErrorReporter;
import app.expr.model.TermChain;

import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Filter submenu of a table header: lists the values of the current column as check items;
 * checking values filters the column by them (one EQUALS term per checked value, joined by OR).
 */
public class FilterDropdown extends JMenu implements MenuListener {

    private final FilterManager manager;
    private String columnName;

    public FilterDropdown(FilterManager manager) {
        super(Messages.getMessage("General", "Filter"));
        this.manager = manager;
        addMenuListener(this);
    }

    /**
     * The column whose values the menu offers next time it opens.
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void updateFont() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        setFont(font);
        for (Component item : getMenuComponents()) {
            item.setFont(font);
        }
    }

    /**
     * Rebuilds the value items when the menu opens; values of the column's current condition
     * start checked.
     */
    public void menuSelected(MenuEvent e) {
        removeAll();
        if (manager == null || columnName == null) {
            return;
        }
        Variable variable = manager.getAttributes().getFilter(columnName);
        if (variable == null) {
            return;
        }
        FilterCondition current = manager.getFilters().findSelectedComponent(columnName);
        Vector selected = current == null ? new Vector() : current.getLiterals();
        Vector values = manager.getAttributes().getDistinctValues(columnName);
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        for (int i = 0; i < values.size(); i++) {
            String label = ValueConverter.formatValue(values.get(i), variable.getType());
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(label, isSelected(values.get(i), selected));
            item.setFont(font);
            item.addActionListener(evt -> applySelection());
            add(item);
        }
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }

    private static boolean isSelected(Object value, Vector selected) {
        if (selected == null) {
            return false;
        }
        for (Object obj : selected) {
            if (obj == null) {
                continue;
            }
            if ((obj instanceof String || value instanceof String) && obj.toString().equalsIgnoreCase(value.toString())) {
                return true;
            }
            if (obj instanceof Number && value instanceof Number) {
                if (((Number) obj).doubleValue() == ((Number) value).doubleValue()) {
                    return true;
                }
            } else if (value.equals(obj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the column's conditions by one that accepts the checked values; with none checked
     * the column is left unfiltered.
     */
    private void applySelection() {
        TermChain chain = new TermChain(manager.getAttributes());
        int checked = 0;
        try {
            for (Component c : getMenuComponents()) {
                if (c instanceof JCheckBoxMenuItem && ((JCheckBoxMenuItem) c).isSelected()) {
                    chain.setOperator(Operator.EQUALS);
                    chain.setName(columnName);
                    chain.setValue(((JCheckBoxMenuItem) c).getText());
                    chain.setModifier(Operator.OR);
                    chain.pushCurrentTerm();
                    checked++;
                }
            }
            chain.setGroupOperator(Operator.PLUS);
            chain.closeLastTerm();

            manager.getFilters().removeComponents(columnName, false);
            if (checked > 0) {
                manager.getFilters().loadComponent(chain.toString(), false);
            } else if (manager.getFilters().countFilters() == 0) {
                manager.getFilters().setFilter("none", true);
            }
            manager.getFilters().notifyListeners();
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Filter dropdown - apply");
        }
    }
}
