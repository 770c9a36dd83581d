/*
 * Keeps the panel's expression text and buttons in step with the filter tree. Every model event
 * runs refresh, which rebuilds the text from the root's children through the panel's appendNodes
 * and writes it into the filter input. refresh also enables the buttons only while the root has
 * children, and relabels the first top-level rule as "Include" or "Exclude".
 */
package CVS.G.f.a.filtereditor;

import java.util.Objects;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

class TreeChangeListener implements TreeModelListener {
    final FilterEditorPanel   p;

    TreeChangeListener(final FilterEditorPanel p) {
        Objects.requireNonNull(p);
        this.p = p;
    }

    private void refresh(final TreeModelEvent evt){
        StringBuilder expBuf = new StringBuilder();
        int resultCode = p.appendNodes(p.rootNode.children(), expBuf);
        // A negative result from appendNodes leaves the input unchanged. Otherwise, non-empty text
        // that does not end in ")" gets one: "+(X" becomes "+(X)".
        if (resultCode >= 0){
            if (expBuf.length() > 0 && !expBuf.toString().endsWith(")")) {
                expBuf.append(")");
            }
            p.filterInput.setText(expBuf.toString());    
        }
        if (  p.rootNode != null && p.rootNode.children().hasMoreElements() ){
                p.setButtonsEnabled(true);
        }else{
            p.setButtonsEnabled(false);
        }
        // Only the first top-level rule is relabeled; later rules keep whatever label they already
        // had.
        if (p.rootNode.children().hasMoreElements()){
            TreeNode firstNode  = p.rootNode.getFirstChild();
            if( firstNode != null && firstNode instanceof DefaultMutableTreeNode){
                if(((DefaultMutableTreeNode)firstNode).getUserObject() instanceof FilterRule){
                    FilterRule fr = (FilterRule)((DefaultMutableTreeNode)firstNode).getUserObject();
                    if(fr.kind > 0) fr.label="Include";
                    else  fr.label="Exclude";
                }                        
            }
        }
        p.filterTree.revalidate();
        p.filterTree.repaint();
    }

    @Override
    public void treeNodesChanged(final TreeModelEvent evt) {
        refresh(evt);
    }

    @Override
    public void treeNodesInserted(final TreeModelEvent evt) {
        refresh(evt);
    }

    @Override
    public void treeNodesRemoved(final TreeModelEvent evt) {
        refresh(evt);
    }

    @Override
    public void treeStructureChanged(final TreeModelEvent evt) {
        refresh(evt);
    }
    
    
}
