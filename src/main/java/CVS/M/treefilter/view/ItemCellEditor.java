/*
 * Makes tree rows editable by using an ItemCellRenderer to build the editing component: a check
 * box for leaves or a StatusRowPanel for branches. The first component of each kind gets an
 * EditorItemListener, which stops editing on every state change. The tree then reads the edited
 * item through getCellEditorValue, which copies the widget's checked state into the item. dispose
 * detaches the listener and clears all references, and canClose reports whether that has happened.
 */
package CVS.M.treefilter.view;

import CVS.WindowLifecycle;

import java.awt.Component;
import java.util.EventObject;
import java.util.function.Supplier;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;

public class ItemCellEditor extends AbstractCellEditor implements WindowLifecycle, TreeCellEditor {

    final ItemCellRenderer renderer;
    final JTree tree;
    private EditorItemListener itemListener;
    private boolean disposed;
    private ItemCheckBox checkBox;
    private StatusRowPanel panel;
    private Component editorComponent;

    public ItemCellEditor(JTree tree, Supplier filterSupplier, ItemMatcher matcher) {       
        // This editor's own renderer supplies the editing widgets. filterSupplier feeds its
        // highlight term and matcher feeds its bold-font rule.
        renderer = new ItemCellRenderer(filterSupplier, matcher);
        itemListener = new EditorItemListener(this);
        this.tree = tree;
        disposed = false;
        checkBox = null;
        panel = null;
        editorComponent = null;
    }

    @Override
    public void dispose() {
        // A second call does nothing, because the references were already cleared by the first.
        if (disposed) {
            return;
        }
        if (checkBox != null) {
            checkBox.removeItemListener(itemListener);
            checkBox = null;
        }
        if (panel != null) {
            panel.removeToggleListener(itemListener);
            panel = null;
        }
        editorComponent = null;
        itemListener = null;
        disposed = true;    
    }

    @Override
    public boolean canClose() {
        return disposed;
    }

    // Redeclared here so the item listener of this package may call it.
    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

    @Override
    public Object getCellEditorValue() {

        // getItem copies the widget's checked state into its item before returning it. The result
        // is null before any editing component has been built, or for a component of any other
        // kind.
        Component edit = this.editorComponent;
        if (edit != null) {
            if (edit instanceof StatusRowPanel) {
                StatusRowPanel statRow = (StatusRowPanel) edit;
                return statRow.getItem();
            } else if (edit instanceof ItemCheckBox) {
                ItemCheckBox checkBox = (ItemCheckBox) edit;
                return checkBox.getItem();
            }
        }
        return null;
    }

    @Override
    public boolean isCellEditable(EventObject eo) {
        // Any event, a single mouse click included, starts editing.
        return true;
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row) {

        // The editor is rendered as selected and focused, so the edited row always shows the
        // selection colours.
        Component comp = renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);

        if (comp instanceof ItemCheckBox) {
            // The renderer returns the same check box on every call, so the listener is attached
            // only once. Adding it on every call would register it again each time and fire
            // stopCellEditing several times per click.
            if (checkBox == null) {
                checkBox = (ItemCheckBox) comp;
                checkBox.addItemListener(itemListener);
            }
        } else if (comp instanceof StatusRowPanel) {
            if (panel == null) {
                panel = (StatusRowPanel) comp;
                panel.addToggleListener(itemListener);
            }            
        }
        // The component is remembered so that getCellEditorValue reads the item from the widget
        // handed out last.
        editorComponent = comp;
        return comp;
    }
}
