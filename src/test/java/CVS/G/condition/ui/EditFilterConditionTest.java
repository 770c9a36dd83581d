package CVS.G.condition.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A column filter's condition edited in the condition dialog, which the filter header's Edit filter
 * opens (a Contract column of strings, as the Block Trades list declares it).
 */
class EditFilterConditionTest {

    private static <T> List<T> find(Component root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                find(child, type, found);
            }
        }
        return found;
    }

    @Test
    void aNewValueReplacesTheOldOneAndLeavesTheColumnName() throws Exception {
        FilterManager columns = new FilterManager();
        columns.addAttributeType("Contract", ValueType.STRING);
        columns.refresh();
        columns.applyExpression("+([Contract] = 'C')");
        SwingUtilities.invokeLater(() -> columns.showEditor(null, "Contract", "C", true, true));
        FilterConditionDialog[] dialog = new FilterConditionDialog[1];
        for (int wait = 0; wait < 100 && dialog[0] == null; wait++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && window instanceof FilterConditionDialog) {
                        dialog[0] = (FilterConditionDialog) window;
                    }
                }
            });
        }
        SwingUtilities.invokeAndWait(() -> {
            find(dialog[0], ConditionPanel.class, new ArrayList<>()).get(0).valueEditor.setText("ZC");
            for (AbstractButton button : find(dialog[0], AbstractButton.class, new ArrayList<>())) {
                if (FilterConditionDialog.okText.equals(button.getActionCommand())) {
                    button.doClick();
                }
            }
        });
        assertEquals("+([Contract] = 'ZC')", columns.getFilters().getDisplayText());
    }

    /** A price column's value editor, as the condition panel makes it, refuses a letter typed into it. */
    @Test
    void aPriceValueRefusesALetter() throws Exception {
        JTextField value = (JTextField) ValueType.PRICE.createEditor().asComponent();
        value.getDocument().insertString(0, "a", null);
        assertEquals("", value.getText());
    }
}
