/*
 * Lays out the blocks of a StyledTextPanel as a vertical stack of horizontal rows, one Swing
 * component per block child, and sizes itself to fit. Each block becomes a row panel whose padding
 * depends on the block's flags. createComponent turns each child into a label, an icon label or a
 * supplied component, and clickable kinds get mouse listeners that hold a reference back to this
 * panel. Model or background changes and right clicks go through scheduleRebuild, which hands a
 * PanelRebuildTask to SwingUtils; that task clears the children and calls buildRows again, while
 * border changes only adjust the size. Panel listeners live in a list created on first use.
 */
package CVS.ComponentsV2;

import CVS.collections.ObjectList;
import CVS.util.BrowserHelper;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.SwingUtils;
import CVS.util.UrlBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * An information panel based on a StyledTextPanel
 * 
 */
public class InfoPanel2 extends TransparentPanel {

    /**
     * The text panel.
     */
    private StyledTextPanel model;

    /**
     * True once disposed.
     */
    private boolean disposed;

    /**
     * True for custom size.
     */
    private boolean sizeLocked = false;

    /**
     * Panel listeners, created on demand.
     */
    private ObjectList listeners;

    /**
     * Creates an InfoPanel2.
     */
    public InfoPanel2() {
        // Starts with no model, so buildRows only sets the height to 0 until setModel supplies
        // one.
        this((StyledTextPanel) null);
    }

    /**
     * Creates an InfoPanel2 with one model.
     */
    public InfoPanel2(StyledTextPanel model) {
        super();
        this.model = model;
        disposed = false;
        // Builds directly rather than scheduling, because a new panel has no children to clear
        // first.
        buildRows();
    }

    @Override
    public void dispose() {
        // A second call returns here, so the listener list is released only once.
        if (disposed) {
            return;
        }

        // Stop listening
        if (listeners != null) {
            listeners.release();
        }

        // Dropping the model makes any later build take the empty branch and set the height to 0.
        model = null;

        disposed = true;
    }

    public void setModel(StyledTextPanel model) {
        this.model = model;
        // The rebuild is scheduled rather than run inline, so PanelRebuildTask clears the old rows
        // before buildRows appends new ones.
        scheduleRebuild();
    }

    /**
     * Other names of setModel.
     */
    public void setContent(StyledTextPanel model) {
        setModel(model);
    }

    public void setTextPanel(StyledTextPanel model) {
        setModel(model);
    }

    /**
     * Replaces the model just like setModel, despite its name; the panel holds one model at a
     * time.
     */
    public void addTextPanel(StyledTextPanel model) {
        setModel(model);
    }

    @Override
    public void setBackground(Color c) {
        // The old color is read before the super call so the comparison sees the prior value.
        Color old = this.getBackground();

        super.setBackground(c);

        // Reschedule row build
        if ((old == null) || (!old.equals(c))) {
            // Rebuild only on a real change, because buildRows copies the background into each
            // child at build time; a null previous color counts as a change.
            scheduleRebuild();
        }
    }

    /**
     * Schedules a rebuild.
     */
    private void scheduleRebuild() {
        SwingUtils.invokeNowOrLater(new PanelRebuildTask(this));
    }

    /**
     * Rebuilds the panel.
     */
    public void rebuild() {
        scheduleRebuild();
    }

    /**
     * Builds the rows from the model.
     */
    protected void buildRows() {
        // Avoid errors when calling before there is a model
        if (model == null) {
            setHeight2(0);
            return;
        }

        // Width is read before children are added and serves only as the wrap limit when the size
        // is locked.
        int totalWidth = getWidth();

        // Rows stack top to bottom; the vertical glue added here and after the loop shares spare
        // height at both ends, which centers the rows vertically.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalGlue());

        int totalHeight = 0;
        int calculatedWidth = 0;

        // Null blocks are skipped and add no row and no height.
        for (int i = 0; i < model.getBlockCount(); i++) {
            ItemGroup block = model.getBlock(i);

            if (block != null) {
                // Create panel for the block
                TransparentPanel blockPanel = new TransparentPanel();
                blockPanel.setLayout(new BoxLayout(blockPanel,
                        BoxLayout.X_AXIS));

                // Only blocks with their own background become opaque; the others keep the
                // transparent panel's look.
                if (block.getBackground() != null) {
                    blockPanel.setOpaque(true);
                    blockPanel.setBackground(block.getBackground());
                }

                // The block flags decide where glue and struts pad the row
                if (block.getFlags() == 0
                        || block.getFlags() == 2) {
                    // Flags 0 and 2 get leading glue, flags 0, 1 and 3 get trailing glue after the
                    // last child, and flag 3 also gets glue between children. Under BoxLayout this
                    // centers flag 0 rows, pushes flag 2 rows right, keeps flag 1 rows left and
                    // spreads flag 3 children apart; any other flag value gets no glue.
                    blockPanel.add(Box.createHorizontalGlue());
                }

                // bh is the row height, at least 10 and raised to the tallest child's maximum
                // height: children with maximum heights 17 and 24 give 24. w is the running row
                // width including the 5-pixel gaps.
                int bh = 10;
                int w = 0;

                for (int i2 = 0; i2 < block.childCount(); i2++) {
                    JComponent comp = createComponent(block.getChild(i2));

                    // Set up background
                    if (block.getBackground() != null) {
                        comp.setBackground(block.getBackground());
                    }
                    else {
                        comp.setBackground(getBackground());
                    }

                    // Start new block?
                    boolean created = false;

                    // Wrapping happens only when sizeLocked is true; otherwise each block stays on
                    // one row and the panel grows to fit. A child starts a new row when the
                    // current width plus the child plus a 5-pixel gap exceeds the panel width, for
                    // example 150 + 60 + 5 = 215 > 200.
                    if (sizeLocked) {
                        if (w + measureWidth(comp) + 5 > totalWidth) {
                            created = true;

                            // Closes the filled row and adds it to the panel before a new row
                            // panel is started for the same block.
                            add(blockPanel);

                            // Start new block
                            blockPanel = new TransparentPanel();
                            blockPanel.setLayout(new BoxLayout(blockPanel,
                                    BoxLayout.X_AXIS));

                            if (block.getBackground() != null) {
                                blockPanel.setOpaque(true);
                                blockPanel.setBackground(block.getBackground());
                            }

                            // Width restarts from the child that did not fit.
                            w = measureWidth(comp);

                            // The new row repeats the block's leading padding: glue for flags 0
                            // and 2, or a 5-pixel strut that is counted into w for flags 1 and 3.
                            switch (block.getFlags()) {
                                case 0:
                                case 2:
                                    blockPanel.add(Box.createHorizontalGlue());
                                    break;
                                case 1:
                                case 3:
                                    blockPanel.add(Box.createHorizontalStrut(5));
                                    w += 5;
                                    break;
                            }
                        }
                    }

                    // Gaps go only between children; the first child of a block, or the child that
                    // opens a wrapped row, gets none.
                    if ((i2 > 0) && (!created)) {
                        blockPanel.add(Box.createHorizontalStrut(5));

                        if (block.getFlags() == 3) {
                            blockPanel.add(Box.createHorizontalGlue());
                        }

                        w += 5;
                    }

                    // Add
                    blockPanel.add(comp);

                    // Maximum height is used because the label builders pin it to the font size
                    // plus 5.
                    bh = Math.max(bh, comp.getMaximumSize().height);
                    w += measureWidth(comp);

                    if ((i2 + 1 == block.childCount())
                            && ((block.getFlags() == 0)
                                    || (block.getFlags() == 1) || (block
                                    .getFlags() == 3))) {
                        blockPanel.add(Box.createHorizontalGlue());
                    }
                }

                blockPanel.setHeight2(bh);
                add(blockPanel);

                // Panel height is the sum of the block row heights; width keeps only the widest
                // row.
                totalHeight += bh;
                calculatedWidth = Math.max(calculatedWidth, w);
            }
        }

        add(Box.createVerticalGlue());

        // With sizeLocked the size is left alone. Otherwise the panel takes the widest row plus
        // the left and right insets, and the summed heights plus the top and bottom insets: rows
        // 120 and 90 wide, heights 17 and 24, and insets of 2 on each side give 124 by 45.
        if (!sizeLocked) {
            Insets in = this.getInsets();
            int ww = calculatedWidth + in.left + in.right;
            setSize2(new Dimension(ww, totalHeight + in.top + in.bottom));
        }
    }

    /**
     * Creates a suitable component for a given style.
     */
    protected JComponent createComponent(ItemBase style) {
        // The first matching instanceof wins, so the order of these checks decides which builder
        // handles an item that matches more than one type.
        if (style instanceof ClickableStyledText) {
            return createClickableLabel((ClickableStyledText) style);
        }
        else if (style instanceof ColoredActionItem) {
            return createActionLabel((ColoredActionItem) style);
        }
        else if (style instanceof TextStyle) {
            return createColoredLabel((TextStyle) style);
        }
        else if (style instanceof IconEntry) {
            return createIconLabel((IconEntry) style);
        }
        else if (style instanceof AccentBarHost) {
            return createCustomComponent((AccentBarHost) style);
        }
        else if (style instanceof TextIcon) {
            return createTextLabel((TextIcon) style);
        }

        // Unmatched or null items become an empty transparent panel, so every child still yields a
        // component.
        return new TransparentPanel();
    }

    /**
     * Creates a label displaying a text icon item.
     */
    private JLabel createTextLabel(TextIcon blankTerm) {
        return new JLabel(blankTerm.getIcon());
    }

    /**
     * Returns the width of a component.
     */
    private int measureWidth(JComponent comp) {
        // A label with text is measured by the text's pixel width in its own font, ignoring any
        // icon. A label with only an icon uses the icon's width, and any other component uses its
        // preferred width.
        if (comp instanceof JLabel) {
            JLabel label = (JLabel) comp;
            String txt = label.getText();
            ImageIcon icon = (ImageIcon) label.getIcon();

            if (txt != null) {
                return label.getFontMetrics(label.getFont()).stringWidth(txt);
            }
            else if (icon != null) {
                return icon.getIconWidth();
            }
        }

        return comp.getPreferredSize().width;
    }

    /**
     * Creates a label with the given color style.
     */
    private JComponent createColoredLabel(TextStyle style) {
        JLabel label = new JLabel(style.getLabel());

        label.setForeground(style.getColor());
        label.setFont(style.getFont());

        // Height is pinned in the minimum, maximum and preferred sizes to the font size plus 5,
        // for example 17 pixels for a 12-point font, while each width stays as JLabel computed it.
        int h = style.getFont().getSize() + 5;
        label.setMinimumSize(new Dimension(label.getMinimumSize().width, h));
        label.setMaximumSize(new Dimension(label.getMaximumSize().width, h));
        label.setPreferredSize(new Dimension(label.getPreferredSize().width, h));

        return label;
    }

    /**
     * Creates a label with the given clickable info.
     */
    private JComponent createClickableLabel(ClickableStyledText r) {
        JLabel label = new JLabel(r.getLabel());

        label.setForeground(r.getColor());
        label.setFont(r.getFont());

        int h = r.getFont().getSize() + 5;
        label.setMinimumSize(new Dimension(label.getMinimumSize().width, h));
        label.setMaximumSize(new Dimension(label.getMaximumSize().width, h));
        label.setPreferredSize(new Dimension(label.getPreferredSize().width, h));

        label.addMouseListener(new ClickableLabelListener(this, label, r
                .getColor(), r.getSecondaryColor(), r.getCallback()));

        return label;
    }

    /**
     * Creates a label with the given action info.
     */
    private JComponent createActionLabel(ColoredActionItem r) {
        JLabel label = new JLabel(r.getLabel());

        label.setForeground(r.getColor());
        label.setFont(r.getFont());

        int h = r.getFont().getSize() + 5;
        label.setMinimumSize(new Dimension(label.getMinimumSize().width, h));
        label.setMaximumSize(new Dimension(label.getMaximumSize().width, h));
        label.setPreferredSize(new Dimension(label.getPreferredSize().width, h));

        label.addMouseListener(new LinkMouseListener(this, label,
                r.getColor(), r.getColor2(), r.getKey(), r.getAction()));

        return label;
    }

    /**
     * Creates a label with the given icon info.
     */
    private JComponent createIconLabel(IconEntry r) {
        JLabel label = new JLabel(r.getNormalIcon());

        // All three sizes are fixed to the normal icon's width and height; the hover icon is only
        // passed to the listener.
        int iw = r.getNormalIcon().getIconWidth();
        int ih = r.getNormalIcon().getIconHeight();
        label.setMinimumSize(new Dimension(iw, ih));
        label.setMaximumSize(new Dimension(iw, ih));
        label.setPreferredSize(new Dimension(iw, ih));
        label.addMouseListener(new LabelIconHoverListener(this, label, r
                .getNormalIcon(), r.getHoverIcon()));

        return label;
    }

    /**
     * Creates a label with the given custom component info.
     */
    private JComponent createCustomComponent(AccentBarHost r) {
        // The host's bar is placed as it is, though buildRows still sets its background.
        return r.getBar();
    }

    void openUrl(UrlBuilder url) {
        // Builds a browser request with controls enabled from the URL, copies every query
        // parameter by name, then shows it in the active window.
        FlaggedBrowserDescriptor bi = new FlaggedBrowserDescriptor();
        bi.enableBrowserControls(true);
        bi.setUrlString(url.getUrl());

        // Add any parameters
        Enumeration e = url.parameterNames();

        while (e.hasMoreElements()) {
            // The legacy Enumeration yields Objects, so each name is cast to String before the
            // value is looked up.
            String n = (String) e.nextElement();
            bi.getQueryParameters().setParameter(n, url.getParameter(n));
        }

        BrowserHelper.showBrowserInActiveWindow(bi);
    }

    /**
     * Rebuilds the rows each time the size of the panel changes.
     */
    @Override
    protected void onRightClick() {
        // Runs the superclass handling first, then schedules a full rebuild of the rows.
        super.onRightClick();
        scheduleRebuild();
    }

    @Override
    public void setBorder(Border border) {
        // Insets are read before and after the border is installed, so the old border's thickness
        // can be swapped for the new one.
        Insets in1 = this.getInsets();
        super.setBorder(border);
        Insets in2 = this.getInsets();

        // Example: a preferred size of 124 by 45 with old insets of 2 and new insets of 5 on every
        // side becomes 130 by 51. Skipped when the size is locked.
        if (!sizeLocked) {
            Dimension c = getPreferredSize();
            Dimension nd = new Dimension(c);
            nd.width -= in1.left + in1.right;
            nd.height -= in1.top + in1.bottom;
            nd.width += in2.left + in2.right;
            nd.height += in2.top + in2.bottom;
            setSize2(nd);
        }
    }

    /**
     * Adds a panel listener.
     */
    public void addPanelListener(PanelListener l) {
        // The list is created on the first add.
        if (listeners == null) {
            listeners = new ObjectList(1);
        }

        listeners.add(l);
    }

    /**
     * Removes a panel listener.
     */
    public void removePanelListener(PanelListener l) {
        // Nothing to remove before any listener has been added.
        if (listeners == null) {
            return;
        }

        listeners.removeIdentity(l);
    }

    /**
     * Generates added messages.
     */
    private void notifyAdded(UrlBuilder data) {
        // Both notify methods do nothing until a listener has been added, then call each listener
        // in list index order.
        if (listeners == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((PanelListener) listeners.get(i)).onAdded(data);
        }
    }

    /**
     * Generates removed messages.
     */
    private void notifyRemoved(UrlBuilder data) {
        if (listeners == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((PanelListener) listeners.get(i)).onRemoved(data);
        }
    }
}
