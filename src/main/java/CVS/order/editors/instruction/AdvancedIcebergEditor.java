/*
 * Edits the iceberg settings of a MultiLegOrder with two rows. One row sets the shown quantity and
 * the other sets the delay, which a checkbox turns on or off. Each row pairs a
 * FIXED/RANDOM/SEQUENCE mode combo with a card deck holding one panel per mode, and the selected
 * mode decides which panel is visible. loadInstruction copies the order's strategies and value
 * lists into the fields. saveInstruction builds new lists from the visible mode's fields and
 * writes them back, parsing sequence text with parseSequence. One ModeChangeListener serves both
 * combos and one IcebergValueListener serves both "from" fields. They call back into onModeChanged
 * and the package-visible range fields.
 */
package CVS.order.editors.instruction;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.accounts.combo.EnumKey;
import CVS.r.order.MultiLegOrder;
import CVS.order.SelectionMode;
import CVS.orderentry3.SequenceField;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

class AdvancedIcebergEditor extends ExecutionInstructionEditor {

    /**
     * Told through update() after every mode change, so the hosting view can re-layout.
     */
    private EditorUpdateListener listener;

    // Iceberg controls
    private TextComboBox quantityModeCombo;
    private IntegerEditor fixedQuantityField;
    /**
     * Package-visible so IcebergValueListener can read the "from" value and adjust this "to"
     * field's minimum and value.
     */
    IntegerEditor quantityFromField;
    IntegerEditor quantityToField;
    private SequenceField quantitySequenceField;
    private ComponentPanel fixedQuantityPanel;
    private ComponentPanel randomQuantityPanel;
    private ComponentPanel sequenceQuantityPanel;
    /**
     * Holds the three quantity panels. showQuantityCard switches which one is displayed.
     */
    private ComponentPanel quantityCards;
    private ComponentPanel quantityRow;
    private CardLayout quantityCardLayout;


    // Delay controls
    private CVSCheckBox delayCheckBox;
    private TextComboBox delayModeCombo;
    private IntegerEditor fixedDelayField;
    /**
     * Package-visible for the same reason as quantityFromField, for the delay range.
     */
    IntegerEditor delayFromField;
    IntegerEditor delayToField;
    private SequenceField delaySequenceField;
    private ComponentPanel fixedDelayPanel;
    private ComponentPanel randomDelayPanel;
    private ComponentPanel sequenceDelayPanel;
    private ComponentPanel delayCards;
    private ComponentPanel delayRow;
    private CardLayout delayCardLayout;

    //Labels
    private AutoSizeLabel incrementLabel;
    private AutoSizeLabel quantityFromLabel;
    private AutoSizeLabel quantityToLabel;
    private AutoSizeLabel delayFromLabel;
    private AutoSizeLabel delayToLabel;

    /**
     * One instance of each listener is created and shared across both rows. The rows are told
     * apart by the type string they pass.
     */
    private DelayToggleListener delayToggleListener;
    private ModeChangeListener modeChangeListener;
    private IcebergValueListener icebergValueListener;

    //------------------------------------------------------------------------
    public AdvancedIcebergEditor(EditorUpdateListener listener) {
        this.listener = listener;

        delayToggleListener = new DelayToggleListener(this);
        modeChangeListener = new ModeChangeListener(this);
        icebergValueListener = new IcebergValueListener(this);

        Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // Quantity edit
        quantityModeCombo = new TextComboBox("quantity");
        quantityModeCombo.addItem(new EnumKey(SelectionMode.FIXED));
        quantityModeCombo.addItem(new EnumKey(SelectionMode.RANDOM));
        quantityModeCombo.addItem(new EnumKey(SelectionMode.SEQUENCE));
        quantityModeCombo.resizeToContents();
        quantityModeCombo.addComboListener(modeChangeListener);

        fixedQuantityField = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);
        fixedQuantityPanel = new ComponentPanel();
        fixedQuantityPanel.setLayout(new BoxLayout(fixedQuantityPanel, BoxLayout.X_AXIS));
        fixedQuantityPanel.add(Box.createHorizontalStrut(3));
        fixedQuantityPanel.add(fixedQuantityField);
        fixedQuantityPanel.add(Box.createHorizontalGlue());

        // The name "quantity from value" is the type string IcebergValueListener matches.
        quantityFromField = new IntegerEditor("quantity from value", 1, 1, Integer.MAX_VALUE);
        quantityFromField.addListener(icebergValueListener);
        quantityToField = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);

        // The same From/To strings label both the quantity range and the delay range.
        String fromString = Messages.getMessage("General", "id_from");
        String toString = Messages.getMessage("General", "id_to");

        quantityFromLabel = new AutoSizeLabel(fromString);
        quantityToLabel = new AutoSizeLabel(toString);

        randomQuantityPanel = new ComponentPanel();
        randomQuantityPanel.setLayout(new BoxLayout(randomQuantityPanel, BoxLayout.X_AXIS));
        randomQuantityPanel.add(Box.createHorizontalStrut(5));
        randomQuantityPanel.add(quantityFromLabel);
        randomQuantityPanel.add(quantityFromField);
        randomQuantityPanel.add(quantityToLabel);
        randomQuantityPanel.add(quantityToField);
        randomQuantityPanel.add(Box.createHorizontalGlue());

        quantitySequenceField = new SequenceField();
        sequenceQuantityPanel = new ComponentPanel();
        sequenceQuantityPanel.setLayout(new BoxLayout(sequenceQuantityPanel, BoxLayout.X_AXIS));
        sequenceQuantityPanel.add(Box.createHorizontalStrut(3));
        sequenceQuantityPanel.add(quantitySequenceField);
        sequenceQuantityPanel.add(Box.createHorizontalGlue());

        quantityCards = new ComponentPanel();
        quantityCards.setLayout(new BorderLayout());
        quantityCardLayout = new CardLayout();
        quantityCards.setLayout(quantityCardLayout);
        quantityCards.add(fixedQuantityPanel);
        quantityCardLayout.addLayoutComponent(fixedQuantityPanel, BorderLayout.PAGE_START);
        quantityCards.add(randomQuantityPanel);
        quantityCardLayout.addLayoutComponent(randomQuantityPanel, BorderLayout.CENTER);
        quantityCards.add(sequenceQuantityPanel);
        quantityCardLayout.addLayoutComponent(sequenceQuantityPanel, BorderLayout.PAGE_END);

        // This label's text length later sets the shared width of this label and the delay
        // checkbox in setEditorFont.
        incrementLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_incremental_quantity"));

        incrementLabel.setToolTipText(Messages.getMessage("OrderEntry", "id_max_shown_incremental_quantity"));
        quantityRow = new ComponentPanel();
        quantityRow.setLayout(new BoxLayout(quantityRow, BoxLayout.X_AXIS));
        quantityRow.add(incrementLabel);
        quantityRow.add(Box.createHorizontalStrut(3));
        quantityRow.add(quantityModeCombo);
        quantityRow.add(quantityCards);

        // Delay edit

        delayCheckBox = new CVSCheckBox("Delay", Messages.getMessage("OrderEntry", "id_delay_in_seconds"));
        delayCheckBox.setToolTipText(Messages.getMessage("OrderEntry", "id_delay_in_seconds"));
        delayCheckBox.addCheckListener(delayToggleListener);

        // The name "delay" is the type string onModeChanged matches.
        delayModeCombo = new TextComboBox("delay");
        delayModeCombo.addItem(new EnumKey(SelectionMode.FIXED));
        delayModeCombo.addItem(new EnumKey(SelectionMode.RANDOM));
        delayModeCombo.addItem(new EnumKey(SelectionMode.SEQUENCE));
        delayModeCombo.resizeToContents();
        delayModeCombo.addComboListener(modeChangeListener);

        fixedDelayField = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);
        fixedDelayPanel = new ComponentPanel();
        fixedDelayPanel.setLayout(new BoxLayout(fixedDelayPanel, BoxLayout.X_AXIS));
        fixedDelayPanel.add(Box.createHorizontalStrut(3));
        fixedDelayPanel.add(fixedDelayField);

        // The name "delay from value" is the type string IcebergValueListener matches.
        delayFromField = new IntegerEditor("delay from value", 1, 1, Integer.MAX_VALUE);
        delayFromField.addListener(icebergValueListener);
        delayToField = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);

        randomDelayPanel = new ComponentPanel();
        delayFromLabel = new AutoSizeLabel(fromString);
        delayToLabel = new AutoSizeLabel(toString);

        randomDelayPanel.setLayout(new BoxLayout(randomDelayPanel, BoxLayout.X_AXIS));
        randomDelayPanel.add(Box.createHorizontalStrut(5));
        randomDelayPanel.add(delayFromLabel);
        randomDelayPanel.add(delayFromField);
        randomDelayPanel.add(delayToLabel);
        randomDelayPanel.add(delayToField);
        randomDelayPanel.add(Box.createHorizontalGlue());

        delaySequenceField = new SequenceField();
        sequenceDelayPanel = new ComponentPanel();
        sequenceDelayPanel.setLayout(new BoxLayout(sequenceDelayPanel, BoxLayout.X_AXIS));
        sequenceDelayPanel.add(Box.createHorizontalStrut(3));
        sequenceDelayPanel.add(delaySequenceField);
        sequenceDelayPanel.add(Box.createHorizontalGlue());

        delayCards = new ComponentPanel();
        delayCards.setLayout(new BorderLayout());
        delayCardLayout = new CardLayout();
        delayCards.setLayout(delayCardLayout);
        delayCards.add(fixedDelayPanel);
        delayCardLayout.addLayoutComponent(fixedDelayPanel, BorderLayout.PAGE_START);

        delayCards.add(randomDelayPanel);
        delayCardLayout.addLayoutComponent(randomDelayPanel, BorderLayout.CENTER);

        delayCards.add(sequenceDelayPanel);
        delayCardLayout.addLayoutComponent(sequenceDelayPanel, BorderLayout.PAGE_END);

        delayRow = new ComponentPanel();
        delayRow.setLayout(new BoxLayout(delayRow, BoxLayout.X_AXIS));
        delayRow.add(delayCheckBox);
        delayRow.add(Box.createHorizontalStrut(3));
        delayRow.add(delayModeCombo);
        delayRow.add(delayCards);

        // The two rows are stacked in the base class's panel with a 5 px gap.
        JComponent panel = this.getPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(quantityRow);
        panel.add(Box.createVerticalStrut(5));
        panel.add(delayRow);

        // Order matters: fonts and sizes come first, then each deck shows the card for its combo's
        // current mode, and last the delay controls are enabled to match the checkbox.
        setEditorFont(defaultFont);
        showQuantityCard();
        showDelayCard();
        updateDelayEnabled();
    }

    //-----------------------------------------------------------------------
    @Override
    public void release() {
        // A repeat release is a no-op. Otherwise every owned widget is disposed or destroyed
        // before the base class release.
        if (isReleased2()) {
            return;
        }

        quantityModeCombo.dispose();
        fixedQuantityField.destroy();
        quantityFromField.destroy();
        quantityToField.destroy();
        delayCheckBox.dispose();
        delayModeCombo.dispose();
        fixedDelayField.destroy();
        delayFromField.destroy();
        delayToField.destroy();

        super.release();
    }

    //---------------------------------------------------------------------------------

    void refreshDelayState(String type, boolean newState) {
        // Both arguments are ignored; the enabled state is read fresh from the checkbox.
        updateDelayEnabled();
    }

    //---------------------------------------------------------------------------
    private void updateDelayEnabled() {
        // The mode combo and every delay value field follow the checkbox together, whatever card
        // is showing.
        boolean enable = delayCheckBox.isSelected();
        delayModeCombo.setEnabled(enable);
        fixedDelayField.setEnabled(enable);
        delayFromField.setEnabled(enable);
        delayToField.setEnabled(enable);
        delaySequenceField.setEnabled(enable);
    }

//----------------------------------------------------------------------------------------

    void onModeChanged(String type, Object value) {
        // The type is the name given to the combo that changed, "quantity" or "delay". Any other
        // value only re-applies heights and notifies.
        if (type.equals("quantity")) {
            showQuantityCard();

        } else if (type.equals("delay")) {
            showDelayCard();
        }

        // Row heights are reset to their combo's preferred height after the card swap.
        quantityRow.setHeight2(quantityModeCombo.getPreferredSize().height);
        delayRow.setHeight2(delayModeCombo.getPreferredSize().height);

        listener.update();
        this.getPanel().repaint();
    }

    //---------------------------------------------------------------------------
    private void showQuantityCard() {
        // All three panels are hidden first, so only the panel for the selected mode is visible
        // afterwards. A mode outside the three cases leaves none visible.
        fixedQuantityPanel.setVisible(false);
        randomQuantityPanel.setVisible(false);
        sequenceQuantityPanel.setVisible(false);

        // Assumes every item is an EnumKey, as added in the constructor; showDelayCard relies on
        // the same.
        Object obj = quantityModeCombo.getSelectedItem();
        EnumKey ek = (EnumKey) obj;

        if (ek.getValue() == SelectionMode.FIXED) {
            fixedQuantityPanel.setVisible(true);
            quantityCardLayout.show(quantityCards, fixedQuantityPanel.getName());
        } else if (ek.getValue() == SelectionMode.RANDOM) {
            randomQuantityPanel.setVisible(true);
            quantityCardLayout.show(quantityCards, randomQuantityPanel.getName());
        } else if (ek.getValue() == SelectionMode.SEQUENCE) {
            sequenceQuantityPanel.setVisible(true);
            quantityCardLayout.show(quantityCards, sequenceQuantityPanel.getName());
        }
    }

    //-------------------------------------------------------------------------------------
    private void showDelayCard() {
        fixedDelayPanel.setVisible(false);
        randomDelayPanel.setVisible(false);
        sequenceDelayPanel.setVisible(false);

        Object obj = delayModeCombo.getSelectedItem();
        EnumKey ek = (EnumKey) obj;

        if (ek.getValue() == SelectionMode.FIXED) {
            fixedDelayPanel.setVisible(true);
            delayCardLayout.show(delayCards, fixedDelayPanel.getName());
        } else if (ek.getValue() == SelectionMode.RANDOM) {
            randomDelayPanel.setVisible(true);
            delayCardLayout.show(delayCards, randomDelayPanel.getName());
        } else if (ek.getValue() == SelectionMode.SEQUENCE) {
            sequenceDelayPanel.setVisible(true);
            delayCardLayout.show(delayCards, sequenceDelayPanel.getName());
        }
    }


    //-------------------------------------------------------------------------------
    @Override
    public void loadInstruction(MultiLegOrder ord) {
        // A null order leaves every field unchanged.
        if (ord == null) {
            return;
        }

        // Load the iceberg settings
        SelectionMode aMode = ord.getExecutionStrategy();
        if (aMode != null) {
            quantityModeCombo.setSelectedItem(new EnumKey(aMode));

            if (aMode == SelectionMode.FIXED) {
                fixedQuantityField.setValue((Integer) ord.getAllocations().first());
            } else if (aMode == SelectionMode.RANDOM) {
                quantityFromField.setValue((Integer) ord.getAllocations().first());
                quantityToField.setValue((Integer) ord.getAllocations().last());
            } else if (aMode == SelectionMode.SEQUENCE) {
                // Example: allocations [5, 12, 30] appear as "5-12-30".
                quantitySequenceField.setText(formatSequence(ord.getAllocations()));
            }
        }

        // Load the delay settings
        SelectionMode dMode = ord.getTargetStrategy();
        if (dMode != null) {
            delayModeCombo.setSelectedItem(new EnumKey(dMode));
            if (dMode == SelectionMode.FIXED) {
                fixedDelayField.setValue((Integer) ord.getTargetAllocations().first());
            } else if (dMode == SelectionMode.RANDOM) {
                delayFromField.setValue((Integer) ord.getTargetAllocations().first());
                delayToField.setValue((Integer) ord.getTargetAllocations().last());
            } else if (dMode == SelectionMode.SEQUENCE) {
                delaySequenceField.setText(formatSequence(ord.getTargetAllocations()));
            }
        }
    }

    //-------------------------------------------------------------------------------
    @Override
    public void saveInstruction(MultiLegOrder ord) {
        // A null order is ignored. Otherwise both strategies and both lists are replaced on the
        // order.
        if (ord == null) {
            return;
        }

        // Save the iceberg settings
        Object obj = quantityModeCombo.getSelectedItem();
        EnumKey ek = (EnumKey) obj;
        SelectionMode aMode = (SelectionMode) ek.getValue();
        ord.setExecutionStrategy(aMode);
        // A new list is built on every save, holding only the values of the visible mode. FIXED
        // gives one value and RANDOM gives two, from then to.
        ObjectList quantitySequence = new ObjectList();

        if (aMode == SelectionMode.FIXED) {
            quantitySequence.add(fixedQuantityField.getValue());
        } else if (aMode == SelectionMode.RANDOM) {
            quantitySequence.add(quantityFromField.getValue());
            quantitySequence.add(quantityToField.getValue());
        } else if (aMode == SelectionMode.SEQUENCE) {
            // parseSequence throws on bad text, and that exception propagates out of
            // saveInstruction.
            quantitySequence.addAll(parseSequence(quantitySequenceField.getText(),
                    "incremental quantity sequence"));
        }
        ord.setAllocations(quantitySequence.getView());

        // Save the delay settings
        obj = delayModeCombo.getSelectedItem();
        ek = (EnumKey) obj;
        SelectionMode dMode = (SelectionMode) ek.getValue();
        ord.setTargetStrategy(dMode);
        ObjectList delaySequence = new ObjectList();
        if (dMode == SelectionMode.FIXED) {
            delaySequence.add(fixedDelayField.getValue());
        } else if (dMode == SelectionMode.RANDOM) {
            delaySequence.add(delayFromField.getValue());
            delaySequence.add(delayToField.getValue());
        } else if (dMode == SelectionMode.SEQUENCE) {
            delaySequence.addAll(parseSequence(delaySequenceField.getText(),
                    "delay sequence"));
        }

        ord.setTargetAllocations(delaySequence.getView());
    }

    //-----------------------------------------------------------------------------
    // Parses a '-' separated list of numbers; errors are rethrown unchanged.
    private ObjectListView parseSequence(String editorContent, String name) {
        // Walks the text from one '-' to the next and parses each token as an int. Example:
        // "05--12-" gives 5 from "05", skips the empty token between the two dashes, parses "12"
        // and ignores the trailing dash, giving [5, 12].
        try {
            boolean isTooLong = false;
            // A 9-digit limit keeps each token within int range, since the int maximum has 10
            // digits.
            final int MAX_QUANTITY = 9;
            ObjectList sequence = new ObjectList();

            int len = editorContent.length();
            int currentFrom = 0;
            int nextToken = editorContent.indexOf('-', currentFrom);
            String token;

            while (nextToken > -1) {
                // A '-' at the current position, whether leading or repeated, is skipped one
                // character at a time.
                if (currentFrom == nextToken) {
                    currentFrom++;
                } else {
                    token = editorContent.substring(currentFrom, nextToken);
                    // An over-long token is only flagged and skipped here. Scanning continues, and
                    // the error is thrown after the whole text is read.
                    if (token.length() > MAX_QUANTITY) {
                        isTooLong = true;
                        currentFrom = nextToken + 1;
                    } else {
                        // Leading zeros are stripped, so "007" becomes "7". A token of only zeros
                        // becomes empty and is dropped, so 0 never enters the sequence.
                        if (token.startsWith("0") == true) {
                            int i = 1;
                            while (i < token.length() && token.charAt(i) == '0') {
                                i++;
                            }
                            token = token.substring(i);
                        }
                        if (token.length() > 0) {
                            // A token with any non-digit character makes parseInt throw
                            // NumberFormatException, which the outer catch rethrows.
                            sequence.add(Integer.parseInt(token));
                            currentFrom = nextToken + 1;
                        } else {
                            currentFrom = nextToken + 1;
                        }
                    }
                }

                // Past the end of the text, the search stops instead of scanning further.
                if (currentFrom < len) {
                    nextToken = editorContent.indexOf('-', currentFrom);
                } else {
                    nextToken = -1;
                }
            }

            // Handles the last token, which has no '-' after it, with the same length and zero
            // rules.
            if (currentFrom < len) {
                token = editorContent.substring(currentFrom, len);
                if (token.length() > MAX_QUANTITY) {
                    isTooLong = true;
                } else {
                    if (token.startsWith("0") == true) {
                        int i = 1;
                        while (i < token.length() && token.charAt(i) == '0') {
                            i++;
                        }
                        token = token.substring(i);
                    }
                    if (token.length() > 0) {
                        sequence.add(Integer.parseInt(token));
                    }
                }
            }

            if (isTooLong == true) {
                throw new Exception("Number too big in the " + name + ", should have max " + MAX_QUANTITY + " digits");
            }

            // Text such as "", "--" or "0-00" yields no numbers and is rejected here.
            if (sequence.size() == 0) {
                throw new Exception("Sequence is missing");
            }

            //--------------------------------------------------
            return sequence.getView();

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    //-------------------------------------------------------------------------------
    private String formatSequence(ObjectListView sequence) {
        // Joins the values with '-', the format parseSequence reads back. The builder goes back to
        // the pool only after its text has been copied out.
        StringBuilder tmp = StringBuilderPool.borrow();

        for (int i = 0; i < sequence.size(); i++) {
            if (i > 0) {
                tmp.append('-');
            }
            tmp.append(sequence.get(i));
        }

        String ans = tmp.toString();
        StringBuilderPool.recycle(tmp);
        return ans;
    }

    //------------------------------------------------------------------
    @Override
    public void setEditorOpaque(boolean b) {
        // The base class sets the panel. The checkbox and combo are set directly, then every
        // JComponent under the panel is set to the same value.
        super.setEditorOpaque(b);
        try {
            if (delayCheckBox != null) {
                delayCheckBox.setOpaque(b);
            }
            if (delayModeCombo != null) {
                delayModeCombo.setOpaque(b);
            }

            if (this.getPanel() != null) {
                setOpaqueRecursive(this.getPanel(), b);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AdvancedIcebergEditor - set editor opaque");
        }
    }

    //------------------------------------------------------------------------------
    private void setOpaqueRecursive(JComponent component, boolean opaque) {
        // Depth-first over the whole component tree. Non-Swing children are skipped along with
        // their subtrees.
        Component[] components = component.getComponents();
        for (Component comp : components) {
            if (comp instanceof JComponent) {
                JComponent jComp = (JComponent) comp;
                jComp.setOpaque(opaque);
                setOpaqueRecursive(jComp, opaque);
            }
        }
    }

    //----------------------------------------------------------------------
    @Override
    public void setEditorFont(Font f) {
        // Sizes are derived from this font's metrics. Example: a 16 px line height gives 22 px
        // items, and a 10 px "W" gives 90 px combos and sequence fields.
        FontMetrics metrics = FallbackFont.getMetrics(f);
        int stringWidth = metrics.stringWidth("W");
        int itemHeight = metrics.getHeight() + 6;

        quantityModeCombo.setFont(f);
        quantityModeCombo.setFixedHeight(itemHeight);
        quantityModeCombo.applyWidth(3 * stringWidth * 3);

        fixedQuantityField.setPadding(3);
        fixedQuantityField.setFont(f);
        fixedQuantityField.setHeight2(itemHeight);

        quantityFromField.setPadding(3);
        quantityFromField.setFont(f);
        quantityFromField.setHeight2(itemHeight);

        quantityToField.setPadding(3);
        quantityToField.setFont(f);
        quantityToField.setHeight2(itemHeight);

        // Both sequence fields are pinned to this exact size by setting the minimum, preferred and
        // maximum size alike.
        Dimension sequenceDimension = new Dimension(3 * stringWidth * 3, itemHeight);

        quantitySequenceField.setFont(f);
        quantitySequenceField.setSize(sequenceDimension);
        quantitySequenceField.setPreferredSize(sequenceDimension);
        quantitySequenceField.setMinimumSize(sequenceDimension);
        quantitySequenceField.setMaximumSize(sequenceDimension);

        delaySequenceField.setFont(f);
        delaySequenceField.setSize(sequenceDimension);
        delaySequenceField.setPreferredSize(sequenceDimension);
        delaySequenceField.setMinimumSize(sequenceDimension);
        delaySequenceField.setMaximumSize(sequenceDimension);

        delayFromField.setPadding(3);
        delayFromField.setFont(f);
        delayToField.setPadding(3);
        delayToField.setFont(f);

        quantityRow.setFont(f);
        int len = incrementLabel.getText().length();
        // Example: a 20-character label with an 8 px "X" gives 8 * 17 + 10 = 146 px. The checkbox
        // and the label both get this width, so both mode combos start at the same x.
        int rectangle = metrics.stringWidth("X") * (len - 3) + 10;

        delayCheckBox.setFont(f);
        delayCheckBox.setFixedWidth(rectangle);
        delayCheckBox.setFixedHeight(itemHeight);

        delayModeCombo.setFont(f);
        delayModeCombo.setFixedHeight(itemHeight);
        delayModeCombo.applyWidth(3 * stringWidth * 3);

        fixedDelayField.setPadding(3);
        fixedDelayField.setFont(f);

        quantityFromLabel.setFont(f);
        quantityToLabel.setFont(f);

        delayFromLabel.setFont(f);
        delayToLabel.setFont(f);

        incrementLabel.setFixedSize(rectangle, itemHeight);
        incrementLabel.setFont(f);

        // Both rows are pinned to the item height so they match the widgets inside them.
        delayRow.setHeight2(itemHeight);
        quantityRow.setHeight2(itemHeight);
    }

    //------------------------------------------------------------------------------------------
    @Override
    public int getEditorType() {
        // Overrides the base class value of 1.
        return 2;
    }

    //------------------------------------------------------------------------------------------
    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The unchecked cast to the type variable is erased, so no check happens at run time and t
        // is thrown as it is. The declared return type only lets callers write "throw
        // sneakyThrow(t)".
        throw (T) t;
    }

}
