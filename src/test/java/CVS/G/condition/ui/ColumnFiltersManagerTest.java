package CVS.G.condition.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The column filters manager, which the filter bar's Column Filters button opens: a saved filter
 * deleted, and not yet applied, stays out of the list while other filters are moved.
 */
class ColumnFiltersManagerTest {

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

    private static <T> List<T> shown(Class<T> type) throws Exception {
        List<T> found = new ArrayList<>();
        for (int wait = 0; wait < 100 && found.isEmpty(); wait++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing()) {
                        find(window, type, found);
                    }
                }
            });
        }
        return found;
    }

    @Test
    void aDeletedFilterStaysOutOfTheListWhenAnotherIsMoved() throws Exception {
        FilterManager columns = new FilterManager();
        columns.addAttributeType("Contract", ValueType.STRING);
        columns.refresh();
        columns.getAttributeMetadata().put("corn", "+([Contract] = 'ZC')");
        columns.getAttributeMetadata().put("crude", "+([Contract] = 'CL')");
        columns.getAttributeMetadata().put("gold", "+([Contract] = 'GC')");
        FilterManagerPanel[] manager = new FilterManagerPanel[1];
        SwingUtilities.invokeAndWait(() -> manager[0] = new FilterManagerPanel(columns));
        SwingUtilities.invokeLater(() -> manager[0].showDialog(null, "Filters", true));  // as the bar's button shows it
        shown(FilterManagerPanel.class);
        SwingUtilities.invokeAndWait(() -> manager[0].filterList.setSelectedValue("corn", false));
        SwingUtilities.invokeLater(() -> manager[0].actionPerformed("delete action"));
        List<ConfirmationDialog> question = shown(ConfirmationDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            for (ComponentButton button : find(question.get(0), ComponentButton.class, new ArrayList<>())) {
                if ("Ok".equals(button.getCommand())) {
                    button.fireAction();  // Yes
                }
            }
        });
        List<Object> listed = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            manager[0].filterList.setSelectedValue("gold", false);
            manager[0].actionPerformed("move up action");
            ListModel<?> model = manager[0].filterList.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                listed.add(model.getElementAt(i));
            }
        });
        SwingUtilities.invokeAndWait(() -> manager[0].actionPerformed("close action"));
        assertEquals(List.of("gold", "crude"), listed);
    }
}
