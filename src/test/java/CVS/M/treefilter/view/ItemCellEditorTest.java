package CVS.M.treefilter.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/**
 * The Change Contract window's tree editor: the leaf the user toggles is the one the editor
 * hands back.
 */
class ItemCellEditorTest {

    @Test
    void aLeafWithoutAnInstrumentDoesNotEditThePreviouslyEditedInstrument() {
        JTree tree = new JTree(new DefaultMutableTreeNode("root"));
        ItemCellEditor editor = new ItemCellEditor(tree, () -> "", item -> false);
        InstrumentItem es = new InstrumentItem("CME/ES", "E-mini S&P", "CME", "ES", "E-mini S&P 500");
        es.setSelected(true);
        editor.getTreeCellEditorComponent(tree, new DefaultMutableTreeNode(es), true, false, true, 1);

        // the filter's placeholder root when nothing matches
        JCheckBox box = (JCheckBox) editor.getTreeCellEditorComponent(tree,
                new DefaultMutableTreeNode("NO ELEMENTS FOUND"), true, false, true, 0);

        assertEquals("NO ELEMENTS FOUND", box.getText());
        assertFalse(box.isSelected());
        assertNull(editor.getCellEditorValue());
    }
}
