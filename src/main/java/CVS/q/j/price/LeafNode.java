package CVS.q.j.price;

import java.awt.Color;

/**
 * Leaf of a TreeNode2: a keyed, labelled entry (a series of an issuer) with an optional colour.
 */
public class LeafNode {


    public LeafNode(String key, String label) {
        this.key = key;
        this.label = label;
    }


    public String getKey() {
        return key;
    }


    public String getLabel() {
        return label;
    }


    public void setColor(Color color) {
        this.color = color;
    }


    public Color getColor() {
        return color;
    }


    @Override
    public String toString() {
        return label;
    }


    private String key;
    private String label;
    private Color color;
}
