/*
 * Top-level tree node with a key, a display label, an optional color and an array of LeafNode
 * children. withChildren and copy build a new node with the same key and label but leave its color
 * unset. copy also shares the children array.
 */
package CVS.q.j.price;

import java.awt.Color;

public class TreeNode2 {


    /**
     * Nodes built without children share one static empty array, so this constructor never leaves
     * children null.
     */
    public TreeNode2(String key, String label) {
        this(key, label, EMPTY_CHILDREN);
    }


    public TreeNode2(String key, String label, LeafNode[] children) {
        this.key = key;
        this.label = label;
        this.children = children;
    }




    public String getKey() {
        return key;
    }


    public String getLabel() {
        return label;
    }




    public LeafNode[] getChildren() {
        return children;
    }




    /**
     * Returning the label lets Swing list and tree components show it as the node's text.
     */
    @Override
    public String toString() {
        return label;
    }


    public void setColor(Color color) {
        this.color = color;
    }


    public Color getColor() {
        return color;
    }











    public TreeNode2 withChildren(LeafNode[] children) {
        return new TreeNode2(key, label, children);
    }


    public TreeNode2 copy() {

        return withChildren(children);
    }






    private String key;
    private String label;
    private LeafNode[] children;
    private Color color;


    private static final LeafNode[] EMPTY_CHILDREN = new LeafNode[0];
}
