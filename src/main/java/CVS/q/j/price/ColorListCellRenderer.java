/*
 * Renders list rows holding LeafNode values through one shared DefaultListCellRenderer. For
 * colored rows it adds a square color icon sized to the owner pane's font height. Painting a
 * colored row also records that label's color in the owner's seriesColors map, so the map fills in
 * as rows are rendered.
 */
package CVS.q.j.price;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ColorListCellRenderer implements ListCellRenderer {


    private DefaultListCellRenderer delegate;


    public ColorListCellRenderer(FiltersPane owner) {

        Objects.requireNonNull(owner);


        this.owner = owner;
        delegate = new DefaultListCellRenderer();

    }




    /**
     * The delegate first applies the standard selection and focus styling, which also resets its
     * icon for non-icon values. The icon and text are then overridden from the node, so an icon
     * from an earlier row does not linger.
     */
    public Component renderItem(JList list, LeafNode node, int index, boolean isSelected, boolean cellHasFocus) {

        delegate.getListCellRendererComponent(list, node, index, isSelected, cellHasFocus);




        String label = node.getLabel();


        // The icon edge follows the owner's font line height, which ColorIcon then trims by 3 when
        // it is above 10.
        int size = owner.getFontMetrics(owner.getFont()).getHeight();









        // Row 0 and empty labels never get an icon or a seriesColors entry; on other rows a null
        // color skips both as well.
        if (index > 0 && !label.isEmpty()) {

            if (node.getColor() != null) {
                delegate.setIcon(new ColorIcon(node.getColor(), size));
                owner.seriesColors.put(label, node.getColor());
            }

        }



        delegate.setText(label);







        return delegate;
    }



    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {





        // Every value must be a LeafNode; any other value fails the cast with a
        // ClassCastException.
        LeafNode node = (LeafNode) value;

        return renderItem(list, node, index, isSelected, cellHasFocus);
    }



    final FiltersPane  owner;
}
