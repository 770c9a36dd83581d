/*
 * Named filter value holding the top-level tree nodes. copy puts a TreeNode2.copy of each node
 * into a new array, so the top-level array is not shared. Each node's leaf array and child
 * LeafNode objects still are.
 */
package CVS.q.j.price;

public class TreeValue extends LabeledValue {


    public TreeValue(String name, TreeNode2[] children) {

        super(name);

        this.children = children;
    }

    public TreeNode2[] getChildren() {
        return children;
    }

    public TreeValue withChildren(TreeNode2[] children) {

        return new TreeValue(getName(), children);
    }


    public TreeValue copy() {

        TreeNode2[] nodes = new TreeNode2[children.length];


        // A null entry in children would throw here.
        for (int i = 0; i < children.length; ++i) {

            nodes[i] = children[i].copy();
        }


        return withChildren(nodes);
    }


    private TreeNode2[] children;
}
