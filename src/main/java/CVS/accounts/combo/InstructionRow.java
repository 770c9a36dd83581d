/*
 * Shows one instruction, an OrderLocationKey pairing an order feature with a client or server
 * side, as a row in a ContingencyEditor. Each row has a remove button, a combo box of keys for
 * editing, and a label panel that shows the chosen key's description and side icon. The
 * constructor creates the widgets, lays them out, and only then attaches the editor's commit
 * listener and the remove listener. When rows are added or dropped, syncInstructions and
 * adoptInstructions walk the editor's shared row list. They narrow or refill this row's combo so
 * it only offers keys that the other rows allow.
 */
package CVS.accounts.combo;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.r.i.renderers.ClientServerCellRenderer;
import CVS.r.order.OrderLocationKey;
import CVS.order.text.OrderTextFormatter;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class InstructionRow extends ComponentPanel {
    IconButton removeButton;
    private TextComboBox instructionCombo;
    private AutoSizeLabel descriptionLabel;
    private ComponentPanel iconPanel;
    /**
     * Owning editor. It supplies the available keys, the commit listener and the sibling row list
     * that syncInstructions and adoptInstructions walk.
     */
    final ContingencyEditor rows;

    //------------------------------------------------------------------------------
    public InstructionRow(ContingencyEditor rows) {
        // Rejects a null editor at once, because buildContentPane and the listener wiring below
        // both dereference it.
        this.rows = Objects.requireNonNull(rows);
        // Must run before buildContentPane, which fills and lays out the widgets created here.
        initComponents();
        buildContentPane();

        // Listeners are attached only after buildContentPane has filled the combo, so the initial
        // addItem calls happen with no commit listener registered.
        instructionCombo.addComboListener(rows.commitListener);
        removeButton.addListener(new InstructionRowActionListener(this));
    }

    //-----------------------------------------------------------------------------
    public void initComponents() {
        try {
            removeButton = new IconButton("remove",
                    IconLoader.loadIcon("minus_small"));
            instructionCombo = new TextComboBox("");
            descriptionLabel = new AutoSizeLabel("N/A");
            iconPanel = new ComponentPanel();

            // Rows start in edit mode, with the combo shown and the description panel hidden.
            setEditMode(true);
        } catch (Exception e) {
            // Failures are reported and swallowed, so construction continues.
            ErrorReporter.report(e, getClass(), "Init");
        }
    }

    //---------------------------------------------------------------------------
    public void setEditMode(boolean b) {
        // The two views are mutually exclusive: exactly one of the combo and the description panel
        // is visible.
        instructionCombo.setVisible(b);
        iconPanel.setVisible(!b);
    }

    //--------------------------------------------------------------------------
    public void showInstruction(OrderLocationKey instruction) {
        OrderFeature type = instruction.getOrder();
        OrderOrigin side = instruction.getLocation();
        instructionCombo.setSelectedItem(instruction);
        // The description text comes from the feature alone; the side is conveyed only by the icon
        // set below.
        descriptionLabel.setText(
                OrderTextFormatter.describeOrderAttribute(type));

        if (side == OrderOrigin.CLIENT) {
            descriptionLabel.setIcon(IconLoader.loadIcon("client-side"));
        } else if (side == OrderOrigin.SERVER) {
            descriptionLabel.setIcon(IconLoader.loadIcon("server-side"));
        } else {
            descriptionLabel.setIcon(null);
        }
    }

    //---------------------------------------------------------------------------
    public void buildContentPane() {
        try {
            // The combo is seeded with every key the editor offers; syncInstructions later removes
            // the ones that are not allowed.
            ObjectListView instructions = rows.availableSettings();

            Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            Iterator iter = instructions
                    .iterator();
            while (iter.hasNext()) {
                OrderLocationKey in = (OrderLocationKey) iter.next();
                instructionCombo.addItem(in);
            }

            instructionCombo.setFont(defaultFont);
            instructionCombo.setRenderer(new ClientServerCellRenderer());
            instructionCombo.resizeToContents();
            // Example: a 15 px font height gives a 25 px combo.
            int cbHeight = FallbackFont.getMetrics(defaultFont).getHeight() + 10;
            instructionCombo.setFixedHeight(cbHeight);

            iconPanel.setLayout(new BorderLayout());
            iconPanel.add(descriptionLabel, BorderLayout.CENTER);
            iconPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder()
                    , BorderFactory.createEmptyBorder(0, 0, 0, 10)));
            iconPanel.moveBy(instructionCombo.getPreferredSize().width, cbHeight);

            int fontHeight = FallbackFont.getMetrics(defaultFont).getHeight();
            // The button is square, at least 25 px. A 15 px font gives 25, and a 22 px font gives
            // 32.
            int side = (fontHeight < 20) ? 25 : (fontHeight + 10);
            removeButton.setFixedSize(side, side);

            // The row runs remove button, description panel, combo, then glue. The trailing glue
            // keeps the widgets packed to the left instead of stretched.
            ComponentPanel horizPanel = new ComponentPanel();
            horizPanel.setLayout(new BoxLayout(horizPanel, BoxLayout.X_AXIS));
            horizPanel.add(removeButton);
            horizPanel.add(iconPanel);
            horizPanel.add(instructionCombo);
            horizPanel.add(Box.createHorizontalGlue());
            horizPanel.setOpaque(false);

            // The vertical glue keeps the row at the top of this panel when it is given extra
            // height.
            ComponentPanel vertPanel = new ComponentPanel();
            vertPanel.setLayout(new BoxLayout(vertPanel, BoxLayout.Y_AXIS));
            vertPanel.add(horizPanel);
            vertPanel.add(Box.createVerticalGlue());
            vertPanel.setOpaque(false);

            // The outer horizontal glue pushes the whole block to the left edge.
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(vertPanel);
            add(Box.createHorizontalGlue());
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Build content pane");
        }
    }

    //--------------------------------------------------------------------------
    @Override
    public void setOpaque(boolean b) {
        super.setOpaque(b);
        // iconPanel is null until initComponents runs, so an earlier call affects only this panel.
        if (iconPanel != null) {
            iconPanel.setOpaque(b);
        }
    }

    //---------------------------------------------------------------------------
    @Override
    public void destroy() {
        // When canClose() is true, this returns without disposing the button or combo, and without
        // calling the superclass teardown.
        if (canClose()) {
            return;
        }

        removeButton.dispose();
        instructionCombo.dispose();
        super.destroy();
    }

    //-----------------------------------------------------------------------------
    public OrderFeature getSelectedType() {
        // Requires a selected item. With no selection the key is null and this throws
        // NullPointerException; the same holds for getSelectedSide.
        OrderLocationKey key = (OrderLocationKey) instructionCombo.getSelectedItem();
        return key.getOrder();
    }

    //---------------------------------------------------------------------------------
    public OrderOrigin getSelectedSide() {
        OrderLocationKey key = (OrderLocationKey) instructionCombo.getSelectedItem();
        return key.getLocation();
    }

    //------------------------------------------------------------------------------
    private void addInstruction(OrderLocationKey instruction) {
        instructionCombo.addItem(instruction);
    }

    //-------------------------------------------------------------------------
    private void removeInstruction(OrderLocationKey instruction) {
        instructionCombo.removeItem(instruction);
    }

    //----------------------------------------------------------------------------
    public void syncInstructions() {
        // With no existing rows there is nothing to exclude, so the combo keeps every key.
        if (rows.rows.size() == 0) {
            return;
        }

        // Every existing row switches to display mode; its key, and all keys
        // of another side, are removed from this row's combo box.
        InstructionRow previousRow = null;
        // For each existing row, that row is switched to display mode and its key is removed from
        // this combo. Every available key on a different side is also removed. Example: if one row
        // holds (A, CLIENT), this combo ends up with only the client-side keys other than A.
        Iterator iter = rows.rows.iterator();
        while (iter.hasNext()) {
            previousRow = (InstructionRow) iter.next();
            OrderLocationKey key = new OrderLocationKey(previousRow.getSelectedType(), previousRow.getSelectedSide());
            previousRow.showInstruction(key);
            previousRow.setEditMode(false);
            this.removeInstruction(key);

            String type = null;
            OrderOrigin side;
            Iterator iter1 = rows.availableSettings().iterator();
            while (iter1.hasNext()) {
                OrderLocationKey currentKey = (OrderLocationKey) iter1.next();
                side = currentKey.getLocation();
                if (!previousRow.getSelectedSide().equals(side)) {
                    this.removeInstruction(currentKey);
                }
            }
        }
    }

    //------------------------------------------------------------------------
    public OrderLocationKey getSelectedInstruction() {
        return (OrderLocationKey) instructionCombo.getSelectedItem();
    }

    //------------------------------------------------------------------------------
    public int getInstructionCount() {
        return instructionCombo.getItemCount();
    }

    //--------------------------------------------------------------------------------
    public void adoptInstructions(InstructionRow thisRow) {
        // Add this instruction only if it was not existing before
        boolean searchResult = false;
        OrderLocationKey thisKey = thisRow.getSelectedInstruction();
        // When exactly one row remains, the combo is refilled with every available key and that
        // row's current key is selected again.
        if (rows.rows.size() == 1) {
            OrderLocationKey key = ((InstructionRow) rows.rows.first()).getSelectedInstruction();

            instructionCombo.removeAllItems();
            Iterator iter = rows.availableSettings().iterator();
            while (iter.hasNext()) {
                this.addInstruction((OrderLocationKey) (iter.next()));
            }
            instructionCombo.setSelectedItem(key);
            return;
        }

        // Linear search for thisKey. A null item ends the search as "not found", and only a miss
        // appends the key, so the same key is never added twice. Example: with items [A, B],
        // adopting C gives [A, B, C].
        for (int i = 0; i < instructionCombo.getItemCount(); i++) {
            if (instructionCombo.getItemAt(i) == null) {
                searchResult = false;
                break;
            }
            if (instructionCombo.getItemAt(i).equals(thisKey)) {
                searchResult = true;
                break;
            }
        }
        if (searchResult == false) {
            this.addInstruction(thisKey);
        }
    }

    //------------------------------------------------------------------------
    @Override
    public void setFont(Font f) {
        try {
            FontMetrics metrics = this.getFontMetrics(f);
            // Uses the same square-button rule as buildContentPane: 25 px below a 20 px font
            // height, otherwise the height plus 10.
            int removeButtonSide = (metrics.getHeight() < 20) ? 25 : metrics.getHeight() + 10;
            int iconSide = metrics.getHeight() + 20;
            int stringWidth = metrics.stringWidth("W");
            int panelWidth = stringWidth * 10 + 20;
            // Scales a 180 px label width linearly from a 12-point base, multiplying before
            // dividing. Size 12 gives 180 and size 16 gives 240.
            int inPw = f.getSize() * 180 / 12;

            // Each field is null-checked so this can run before initComponents has created them.
            if (removeButton != null) {
                removeButton.setFont(f);
                removeButton.setFixedSize(removeButtonSide, removeButtonSide);
            }

            if (descriptionLabel != null) {
                descriptionLabel.setFont(f);
                descriptionLabel.setFixedSize(inPw, iconSide);
            }
            if (iconPanel != null) {
                iconPanel.setFont(f);
                iconPanel.setSize(panelWidth, metrics.getHeight() * 50);
            }
            if (instructionCombo != null) {
                int cbHeight = metrics.getHeight() + 10;

                String maxLength = "";
                // Picks the item whose toString has the most characters, counted as characters and
                // not pixels. Ties keep the earlier item because the comparison is strict.
                for (int i = 0; i < instructionCombo.getItemCount(); i++) {
                    if (maxLength.length() < instructionCombo.getItemAt(i).toString().length()) {
                        maxLength = instructionCombo.getItemAt(i).toString();
                    }
                }

                instructionCombo.setFixedHeight(cbHeight);
                // The combo width is that longest text in this font plus 50 px of room.
                int cbWidth = metrics.stringWidth(maxLength) + 50;
                instructionCombo.applyWidth(cbWidth);
                instructionCombo.setFont(f);

                iconPanel.moveBy(instructionCombo.getPreferredSize().width, cbHeight);
            }
        } catch (Throwable t) {
            // Any failure, including errors, is reported and not rethrown.
            ErrorReporter.report(t, getClass(), "Set font");
        }
    }
}
