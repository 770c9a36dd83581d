/*
 * Edits one trailing-stop rule in a popup: a list of bar resolutions that must give the same
 * signal, an entry trigger chosen from those resolutions or "Most Recent", and a trailing stop
 * offset in ticks. The constructor loads an existing rule, or nothing for a new one, into the
 * resolutions vector, which feeds both the list and the trigger combo. Add and remove commands
 * edit that vector and then call refreshTriggerOptions so the combo follows it. Selecting a list
 * entry copies it into triggerSelector through ResolutionSelectionListener. After the popup
 * closes, the caller checks isConfirmed and, if true, calls buildRule to get a fresh rule from the
 * widgets.
 */
package CVS.ui.rules;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.chart.NamedItem;
import CVS.chart.ResolutionPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/*********************************************************************************************************************
 *
 * RuleEditDialog - pop up dialog that lets the user edit a rule
 *
 ********************************************************************************************************************/
class RuleEditDialog extends PopupContent {
    private IconButton      addButton;
    private IconButton      removeButton;
    private OkCancelPane    okCancelBar;
    /**
     * Set only by a successful "Ok", which needs at least one resolution; "Cancel" and closing
     * leave it false.
     */
    private boolean         confirmed;
    /**
     * Single source of truth for the resolutions: the JList shows it, refreshTriggerOptions copies
     * it into the combo, and buildRule copies it into the new rule.
     */
    private Vector          resolutions = new Vector();
    private JList           resolutionList;
    /**
     * Package-visible because ResolutionSelectionListener writes the selected list entry into it;
     * "add_resolution" reads it back.
     */
    ResolutionPanel         triggerSelector;
    private TextComboBox    triggerCombo;
    private IntegerEditor   stopOffsetField;
    /**
     * Carried through unchanged from the edited rule, so a new rule (null in the constructor)
     * comes out enabled and an edited one keeps its state.
     */
    private boolean         enabled = true;

    public RuleEditDialog(TrailingStopCondition rule) {
        // Stays null when the rule has no trigger or no resolution matches it; when several match,
        // the last one wins because the loop does not stop.
        NamedItem trigger = null;
        if (rule != null) {
            enabled = rule.isEnabled();
            for (int i = 0; i < rule.resolutionCount(); i++) {
                NamedItem res = rule.getResolution(i);
                if (rule.getTriggerResolution() != null) {
                    // Type and range are compared with ==, and the match is kept so the combo can
                    // later select this list entry rather than the rule's own trigger object.
                    if (res.getType() == rule.getTriggerResolution().getType() && res.getRange() == rule.getTriggerResolution().getRange())
                        trigger = res;
                }
                // The rule's own resolution objects go into the vector; "add_resolution" adds new
                // BarResolution objects next to them.
                resolutions.addElement(res);
            }
        }

        // Must come before the selection and combo calls below, since it creates resolutionList,
        // triggerCombo and stopOffsetField.
        buildLayout(rule);

        // Selecting the first entry also fires ResolutionSelectionListener, so the trigger
        // selector starts out showing that resolution.
        if (resolutions.size() > 0)
            resolutionList.setSelectedValue(resolutions.firstElement(), true);

        // Fills the combo with one item per resolution followed by "Most Recent", so index
        // resolutions.size() is always the "Most Recent" entry.
        refreshTriggerOptions();

        if (rule != null) {
            // A rule without a trigger shows "Most Recent", which is also the default for a new
            // rule; buildRule maps it back to a null trigger.
            if (rule.getTriggerResolution() != null)
                triggerCombo.setSelectedItem(trigger);
            else
                triggerCombo.setSelectedIndex(resolutions.size());

            stopOffsetField.setValue(rule.getTicks());
        }
        else
            triggerCombo.setSelectedIndex(resolutions.size());
    }

    private void buildLayout(TrailingStopCondition rule) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        // Square buttons follow the font but never shrink below 20 pixels: a 15-pixel line gives
        // max(20, 20) = 20, while an 18-pixel line gives 23.
        final int buttonHeight = Math.max(fontMetrics.getHeight() + 5, 20);

        addButton = new IconButton("add_resolution", "Add to list", IconLoader.loadIcon("plus_small"));
        addButton.setFixedSize(buttonHeight, buttonHeight);
        removeButton = new IconButton("remove_resolution", "Remove from list", IconLoader.loadIcon("minus_small"));
        removeButton.setFixedSize(buttonHeight, buttonHeight);

        // The list is built on the resolutions vector itself, so later changes show after
        // setListData and updateUI.
        resolutionList = new JList(resolutions);
        resolutionList.addListSelectionListener(new ResolutionSelectionListener(this));
        resolutionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        resolutionList.setFont(font);

        okCancelBar = new OkCancelPane(SwingConstants.CENTER, 10, "Ok", "Cancel");
        okCancelBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The OK/Cancel bar and both icon buttons report to getActionListener(), which delivers
        // their tags to onCommand.
        okCancelBar.addListener(getActionListener());

        removeButton.addFireListener(getActionListener());
        addButton.addFireListener(getActionListener());

        triggerSelector = new ResolutionPanel();

        // create the description panel
        ComponentPanel descriptionPanel = new ComponentPanel();
        descriptionPanel.setLayout(new BoxLayout(descriptionPanel, BoxLayout.X_AXIS));
        JLabel label = new JLabel("Place order when all resolutions give the same signal:");
        label.setFont(font);
        descriptionPanel.add(label);
        descriptionPanel.add(Box.createHorizontalGlue());
        descriptionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // create the button panel
        ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(triggerSelector);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(addButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(removeButton);
        buttonPanel.add(Box.createHorizontalGlue());

        // create the list panel
        ComponentPanel resolutionPanel = new ComponentPanel();
        resolutionPanel.setLayout(new BorderLayout());
        // The list height grows with fonts larger than 12 points but never shrinks: size 10 gives
        // scale 1.0 and 140 pixels, size 18 gives 1.5 and 210 pixels.
        double scale = Math.max(1.0, font.getSize() / 12.0);
        int scrollHeight = (int)(scale * 140.0);
        Dimension prefSize = new Dimension(385, scrollHeight);
        JScrollPane scrollPane = new JScrollPane(resolutionList);
        scrollPane.setPreferredSize(prefSize);
        resolutionPanel.add(scrollPane);

        // create the trigger panel
        triggerCombo = new TextComboBox("");
        ComponentPanel triggerPanel = new ComponentPanel();
        triggerPanel.setLayout(new BoxLayout(triggerPanel, BoxLayout.X_AXIS));
        label = new JLabel("Triggered by ");
        label.setFont(font);
        triggerPanel.add(label);
        triggerPanel.add(Box.createHorizontalStrut(5));
        triggerPanel.add(Box.createHorizontalGlue());
        triggerPanel.add(triggerCombo);
        triggerPanel.add(Box.createHorizontalStrut(5));
        TitledBorder tb = BorderFactory.createTitledBorder("Entry");
        tb.setTitleFont(font);
        triggerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3), tb));

        // create the exit panel
        stopOffsetField = new IntegerEditor("", 5, 1, Integer.MAX_VALUE);
        // Room for six wide characters plus 30 pixels; with a 'W' 10 pixels wide the field is 90
        // pixels.
        int width = fontMetrics.charWidth('W') * 6 + 30;
        int height = fontMetrics.getHeight() + 6;
        Dimension size;
        size = new Dimension(width, height);
        stopOffsetField.setMinimumSize(size);
        stopOffsetField.setPreferredSize(size);
        // Minimum, preferred and maximum are all set to the same size so BoxLayout cannot stretch
        // the field across the row.
        stopOffsetField.setMaximumSize(size);
        stopOffsetField.setFont(font);
        label = new JLabel("Protect with a trailing stop at");
        label.setFont(font);
        JLabel ticksLabel = new JLabel("ticks");
        ticksLabel.setFont(font);
        ComponentPanel exitPanel = new ComponentPanel();
        exitPanel.setLayout(new BoxLayout(exitPanel, BoxLayout.X_AXIS));
        tb = BorderFactory.createTitledBorder("Exit");
        tb.setTitleFont(font);
        exitPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3), tb));
        exitPanel.add(label);
        exitPanel.add(Box.createHorizontalStrut(5));
        exitPanel.add(Box.createHorizontalGlue());
        exitPanel.add(stopOffsetField);
        exitPanel.add(ticksLabel);
        exitPanel.add(Box.createHorizontalStrut(5));

        // create the rule panel
        ComponentPanel rulePanel = new ComponentPanel();
        rulePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()));
        rulePanel.setLayout(new BoxLayout(rulePanel, BoxLayout.Y_AXIS));
        rulePanel.add(resolutionPanel);
        rulePanel.add(buttonPanel);

        // Stacks the panels top to bottom: description, resolution list with its buttons, entry
        // trigger, exit stop, then OK/Cancel.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(descriptionPanel);
        add(rulePanel);
        add(triggerPanel);
        add(exitPanel);
        add(okCancelBar);
    }

    /*****************************************************************************************************************
     * Make sure we release all our resources.
     ****************************************************************************************************************/
    @Override
    public void dispose() {
        // Returns without releasing anything when canClose() reports true; otherwise the children
        // are disposed before the superclass.
        if (canClose())
            return;

        triggerSelector.dispose();
        okCancelBar.dispose();
        triggerCombo.dispose();
        super.dispose();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Creates a new rule instead of changing the one passed to the constructor, so a cancelled
     * caller keeps the original unchanged.
     */
    public TrailingStopCondition buildRule() {
         TrailingStopCondition rule = new TrailingStopCondition();
        for (Enumeration e = resolutions.elements(); e.hasMoreElements();) {
            NamedItem res = (NamedItem)e.nextElement();
            rule.addResolution(res);
        }

        NamedItem triggerResolution = null;
        // The "Most Recent" entry is a String, not a NamedItem, so picking it leaves the trigger
        // null.
        if (triggerCombo.getSelectedItem() instanceof NamedItem)
            triggerResolution = (NamedItem)triggerCombo.getSelectedItem();
        rule.setTriggerResolution(triggerResolution);
        rule.setTicks(stopOffsetField.getValue());
        rule.setEnabled(enabled);
        return rule;
    }

    /*****************************************************************************************************************
     * Handle button presses
     *
     * @param command tag which identifies the button that was pressed
     ****************************************************************************************************************/
    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            // Refuses to confirm an empty rule: a modal error is shown, confirmed stays false, and
            // the dialog stays open.
            if (resolutions.size() == 0) {
                MessageWindow sink = new MessageWindow("You must add at least one resolution", true, MessageWindow.errorLevel);
                sink.showPopupTitled(this, "Error", true);
                return;
            }
            confirmed = true;
            hidePopup();
        } else if (command.equals("Cancel"))
            hidePopup();
        else if (command.equals("add_resolution")) {
            NamedItem item = triggerSelector.getSetting();
            for (Enumeration e = resolutions.elements(); e.hasMoreElements();) {
                NamedItem res = (NamedItem)e.nextElement();
                // Duplicates are judged by type (null-safe) and range, so adding a resolution
                // already in the list does nothing.
                if (SwingUtils2.equalsNullSafe(res.getType(), item.getType()) && res.getRange() == item.getRange())
                    return;
            }
            // Stores a new BarResolution built from the selector's setting, not the setting object
            // itself.
            resolutions.addElement(new BarResolution(item.getRange(), item.getType()));
            resolutionList.setListData(resolutions);
            // Selecting the new entry fires ResolutionSelectionListener, which writes the same
            // value back into the selector.
            resolutionList.setSelectedValue(resolutions.lastElement(), true);
            resolutionList.updateUI();
            refreshTriggerOptions();
        } else if (command.equals("remove_resolution")) {
            BarResolution res = selectedResolution();
            if (res == null)
                return;

            // The index is read before removal so the selection can stay at the same position
            // afterwards.
            int index = resolutionList.getSelectedIndex();
            resolutions.removeElement(res);
            resolutionList.setListData(resolutions);
            // Clamps to the new last entry: removing index 2 of 3 selects index 1, and removing
            // the only entry gives -1, which leaves nothing selected.
            index = index >= resolutions.size() ? resolutions.size() - 1 : index;
            if (index >= 0)
                resolutionList.setSelectedIndex(index);
            resolutionList.updateUI();
            refreshTriggerOptions();
        } else
            super.onCommand(command);
    }

    private BarResolution selectedResolution() {
        try {
            // Any failure, including a cast failure when the selected item is not a BarResolution,
            // is reported and turned into null, and the remove command then does nothing.
            return (BarResolution)resolutionList.getSelectedValue();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
            return null;
        }
    }

    /**
     * Rebuilds the trigger combo from the resolutions vector, sizes it to its longest item, and
     * tries to keep the previous selection.
     */
    private void refreshTriggerOptions() {
        // save the currently selected trigger
        Object lastTrigger = triggerCombo.getSelectedItem();

        // rebuild the combo
        triggerCombo.removeAllItems();
        for (Enumeration e = resolutions.elements(); e.hasMoreElements();) {
            NamedItem res = (NamedItem)e.nextElement();
            triggerCombo.addItem(res);
        }
        // Always appended last, which is why the constructor can select it by index
        // resolutions.size().
        triggerCombo.addItem("Most Recent");

        // determine the maximum size of the combo items
        int width = 0;
        FontMetrics fontMetrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        int            height = fontMetrics.getHeight() + 6;
        for (int i = 0; i < triggerCombo.getItemCount(); i++) {
            Object item = triggerCombo.getItemAt(i);
            if (item == null)
                continue;
            // Each item is measured with an extra 'W' plus 20 pixels of padding: a 60-pixel label
            // with a 10-pixel 'W' gives 90 pixels.
            width = Math.max(width, fontMetrics.stringWidth(item.toString() + 'W') + 20);
        }
        Dimension size = new Dimension(width, height);
        triggerCombo.setMinimumSize(size);
        triggerCombo.setPreferredSize(size);
        // Fixing all three sizes keeps BoxLayout from stretching or shrinking the combo away from
        // its measured width.
        triggerCombo.setMaximumSize(size);

        // reselect the trigger if possible
        if (lastTrigger != null)
            triggerCombo.setSelectedItem(lastTrigger);
    }
}
