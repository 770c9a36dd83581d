/*
 * Paints tree rows with two reused widgets: leaves become a check box, and inner nodes a
 * StatusRowPanel with an expansion icon and a toggle. Instrument leaves get HTML labels with the
 * current filter term highlighted, and bold text when selected. Branch items turn bold when
 * selected or accepted by the ItemMatcher. Colours come from the Look-and-Feel tree defaults, read
 * once at construction, so a later theme change shows only in a newly built renderer.
 */
package CVS.M.treefilter.view;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.M.monthchange.TextHighlighter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.function.Supplier;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class ItemCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

    /**
     * Supplies the current filter term for highlighting; its value is cast to String.
     */
    private final Supplier filterSupplier;

    /**
     * These single instances are reused for every row and also returned to ItemCellEditor, so any
     * state set on them persists until the next row overwrites it.
     */
    private final ItemCheckBox checkRenderer;
    private StatusRowPanel panelRenderer;

    private final Color selectedForeground;
    private final Color selectedBackground;
    private final Color textForeground;
    private final Color textBackground;

    private final Font plainFont;
    private final Font boldFont;

    private ItemMatcher matcher;

    public ItemCellRenderer(Supplier filterSupplier, ItemMatcher matcher) {
        this.filterSupplier = filterSupplier;
        this.matcher = matcher;
        checkRenderer = new ItemCheckBox();
        panelRenderer = new StatusRowPanel();

        plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        
        checkRenderer.setFont(plainFont);
        panelRenderer.setFont(plainFont);

        Boolean focusBorderAroundIcon = (Boolean) UIManager.get("Tree.drawsFocusBorderAroundIcon");
        // Focus painting follows the Look-and-Feel key; a missing key means no focus border is
        // painted.
        checkRenderer.setFocusPainted(focusBorderAroundIcon != null && focusBorderAroundIcon);

        this.selectedForeground = UIManager.getColor("Tree.selectionForeground");
        this.selectedBackground = UIManager.getColor("Tree.selectionBackground");
        this.textForeground = UIManager.getColor("Tree.textForeground");
        this.textBackground = UIManager.getColor("Tree.textBackground");
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {

        JComponent ret;

        // Only leaves holding an InstrumentItem set the item; other leaves, such as the filter's
        // "NO ELEMENTS FOUND" root, show their node's text in an unchecked box without an item.
        if (leaf) {
            JCheckBox jCheck = checkRenderer;
            jCheck.setEnabled(tree.isEnabled());

            if (sel) {
                jCheck.setForeground(selectedForeground);
                jCheck.setBackground(selectedBackground);
            } else {
                jCheck.setForeground(textForeground);
                jCheck.setBackground(textBackground);
            }

            // The box is reset first because the same check box serves every leaf. Without this, a
            // plain leaf would keep the previous instrument's item, check mark and font.
            checkRenderer.setItem(null);
            jCheck.setSelected(false);
            jCheck.setFont(plainFont);
            // The default text is the node's converted value; instrument leaves replace it with
            // HTML below.
            jCheck.setText(tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus));

            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = ((DefaultMutableTreeNode) value);
                Object obj = node.getUserObject();
                if (obj instanceof InstrumentItem) {
                    InstrumentItem item = (InstrumentItem) obj;                
                    checkRenderer.setItem(item);

                    if (item.isSelected()) {
                        jCheck.setFont(boldFont);
                    } else {
                        jCheck.setFont(plainFont);
                    }

                    String label = item.toString();

                    // Labels that already start with "<html>" are kept as they are. Others are
                    // coloured and highlighted: the label "Gold" with the term "ol" becomes a
                    // coloured span around "G", a highlighted "ol" and "d".
                    if (!isHtml(label)) {                        
                        String color = "rgb(0, 0, 150)";
                        label = String.format("<span style='color:%s;'>%s</span>", color, highlightMatch(node, label));
                    }
                    // The html tags make Swing render the spans as markup instead of literal text.
                    jCheck.setText("<html>" + label + "</html>");
                }
            }
            ret = jCheck;
        } else {
            StatusRowPanel panel = panelRenderer;
            panel.setEnabled(tree.isEnabled());
            // Expanded branches show the red triangle and collapsed ones the green one.
            panel.setActive(expanded);
            
            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = ((DefaultMutableTreeNode) value);
                Object obj = node.getUserObject();
                if (obj instanceof BasicItem) {
                    BasicItem item = (BasicItem) obj;
                    panel.setItem(item);

                    // Bold marks branches that are selected or that the matcher accepts.
                    if (item.isSelected() || matcher.matches(item)) {
                        panel.setFont(boldFont);
                    } else {
                        panel.setFont(plainFont);
                    }
                }
            }
            // The colours are applied after the item, and StatusRowPanel passes them on to its
            // toggle and icon label.
            if (sel) {
                panel.setForeground(selectedForeground);
                panel.setBackground(selectedBackground);
            } else {
                panel.setForeground(textForeground);
                panel.setBackground(textBackground);
            }
            ret = panel;
        }
        return ret;
    }

    private static boolean isHtml(String value) {
        return value.startsWith("<html>");
    }

    /**
     * The root is never highlighted. Other labels are highlighted with the supplier's current
     * term, and an empty term leaves them unchanged.
     */
    private Object highlightMatch(DefaultMutableTreeNode node, String label) {
        if (node.isRoot()) {
            return label;
        }   
        return TextHighlighter.highlight(label, (String) filterSupplier.get());
    }
}
