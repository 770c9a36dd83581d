package CVS.G.f.a.filtereditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import CVS.G.condition.FilterManager;
import CVS.G.f.a.orderentry.NewFilterWizard;
import CVS.editor.keys.ConditionOwner;
import CVS.util.filter.manager.expression.ValueType;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The Filter Builder on a Contract column of strings. A condition of its tree: the AND/OR joining
 * it is drawn apart from its text, so the tree shows and the condition editor reads that text
 * whole.
 */
class FilterBuilderConditionTest {

    @Test
    void anOrConditionOnAValueHoldingOrOpensWithTheWholeValue() throws Exception {
        FilterManager columns = new FilterManager();
        columns.addAttributeType("Contract", ValueType.STRING);
        columns.refresh();
        DefaultMutableTreeNode rule = new DefaultMutableTreeNode(new FilterRule(1, "[Contract] = 'ZC'"));
        DefaultMutableTreeNode condition = new DefaultMutableTreeNode(new FilterOperand(0, "[Contract] = 'CORN'"));
        rule.add(new DefaultMutableTreeNode(new FilterOperand(-1, "[Contract] = 'ZC'")));
        rule.add(condition);
        JTree tree = new JTree(rule);
        tree.setSelectionPath(new TreePath(condition.getPath()));
        String[] value = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            ConditionEditorDialog dialog = new ConditionEditorDialog(new ConditionOwner(columns), tree, true);
            value[0] = dialog.valueEditor.getText();
            dialog.dispose();
        });
        assertEquals("CORN", value[0]);
    }

    @Test
    void anAndConditionOnAValueHoldingOrShowsItsWholeText() throws Exception {
        DefaultMutableTreeNode condition = new DefaultMutableTreeNode(new FilterOperand(1, "[Contract] = 'CORN'"));
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            FilterTreeCellRenderer renderer = new FilterTreeCellRenderer();
            renderer.getTreeCellRendererComponent(new JTree(), condition, false, false, true, 1, false);
            text[0] = renderer.getText();
        });
        assertEquals("[Contract] = 'CORN'", text[0]);
    }

    /** The Filter Builder's Wizard button builds a wizard on the column list; it opens with no name chosen. */
    @Test
    void theWizardOpensOnTheColumns() throws Exception {
        FilterManager columns = new FilterManager();
        columns.addAttributeType("Contract", ValueType.STRING);
        columns.refresh();
        NewFilterWizard[] wizard = new NewFilterWizard[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                wizard[0] = new NewFilterWizard(columns.getAttributes());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertFalse(wizard[0].isFinished());
        wizard[0].destroy();
    }
}
