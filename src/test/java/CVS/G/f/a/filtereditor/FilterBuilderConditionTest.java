package CVS.G.f.a.filtereditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.G.condition.FilterManager;
import CVS.editor.keys.ConditionOwner;
import CVS.util.filter.manager.expression.ValueType;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * A condition of the Filter Builder's tree (a Contract column of strings): the AND/OR joining it
 * is drawn apart from its text, so the tree shows and the condition editor reads that text whole.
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
}
