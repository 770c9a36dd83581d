/*
 * Lets the user add, edit, delete, enable and disable trailing-stop rules in a popup while working
 * on copies, so the caller's RuleSet is not changed here. The constructor fills the rules vector
 * with a copy of each rule, and that vector backs the JList; each command changes the vector or a
 * rule in it, then refreshes the list. New and edited rules come from a RuleEditDialog whose
 * buildRule result is added to or replaces an entry in the vector. When the popup closes, the
 * caller checks isConfirmed and, if true, calls buildRuleSet to collect the vector in list order.
 */
package CVS.ui.rules;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/*********************************************************************************************************************
 *
 * RuleListPanel - popup dialog that lets the user manipulate a list of rules.
 *
 ********************************************************************************************************************/
class RuleListPanel extends PopupContent {
    private IconButton      addButton;
    private IconButton      editButton;
    private IconButton      deleteButton;
    private IconButton      enableButton;
    private IconButton      disableButton;
    private OkCancelPane    okCancelBar;
    /**
     * Becomes true only through the "Ok" command; it tells the caller whether buildRuleSet should
     * be used.
     */
    private boolean         confirmed;
    /**
     * Holds the panel's working copies; the JList shows this vector and buildRuleSet returns its
     * contents.
     */
    private Vector          rules = new Vector();
    private JList           ruleList;

    public RuleListPanel(RuleSet ruleSet) {
        for (Iterator i = ruleSet.getRules().iterator(); i.hasNext(); ) {
            TrailingStopCondition rule = (TrailingStopCondition)i.next();
            // Copying means edits, enable/disable and deletes here do not reach the caller's rule
            // objects, so "Cancel" leaves them as they were.
            rules.addElement(RuleUtils.copyRule(rule));
        }

        buildLayout(ruleSet);
    }

    private void buildLayout(RuleSet ruleSet) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = getFontMetrics(font);
        // Buttons are square and at least 40 pixels: a 20-pixel line height gives max(34, 40) =
        // 40, a 30-pixel line gives 44.
        final int buttonHeight = Math.max(fontMetrics.getHeight() + 14, 40);

        addButton = new IconButton("new_rule", Messages.getMessage("OrderEntry", "id_new_rule"), IconLoader.loadIcon("plus_small"));
        addButton.setFixedSize(buttonHeight, buttonHeight);
        editButton = new IconButton("edit_rule", Messages.getMessage("OrderEntry", "id_edit_rule"), IconLoader.loadIcon("Edit icon small"));
        editButton.setFixedSize(buttonHeight, buttonHeight);
        deleteButton = new IconButton("delete_rule", Messages.getMessage("OrderEntry", "id_delete_rule"), IconLoader.loadIcon("minus_small"));
        deleteButton.setFixedSize(buttonHeight, buttonHeight);
        enableButton = new IconButton("enable_rule", Messages.getMessage("OrderEntry", "id_enable_rule"), IconLoader.loadIcon("Net Change Up"));
        enableButton.setFixedSize(buttonHeight, buttonHeight);
        disableButton = new IconButton("disable_rule", Messages.getMessage("OrderEntry", "id_disable_rule"), IconLoader.loadIcon("Net Change Down"));
        disableButton.setFixedSize(buttonHeight, buttonHeight);

        // The list reads the rules vector directly; after each change the commands call
        // setListData and updateUI so it shows the new contents.
        ruleList = new JList(rules);
        ruleList.setCellRenderer(new RuleCellRenderer());
        ruleList.addMouseListener(new RuleMouseListener(this));
        ruleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        okCancelBar = new OkCancelPane(SwingConstants.CENTER, 10, "Ok", "Cancel");
        okCancelBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        okCancelBar.addListener(getActionListener());

        addButton.addFireListener(getActionListener());
        editButton.addFireListener(getActionListener());
        deleteButton.addFireListener(getActionListener());
        enableButton.addFireListener(getActionListener());
        disableButton.addFireListener(getActionListener());

        ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        buttonPanel.add(Box.createVerticalGlue());
        buttonPanel.add(addButton);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(editButton);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(deleteButton);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(enableButton);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(disableButton);
        buttonPanel.add(Box.createVerticalGlue());

        // The list area grows with fonts above 12 points and never shrinks: size 15 gives scale
        // 1.25, so 325 by 287 pixels.
        float scale = Math.max((float)font.getSize() / 12.0f, 1.0f);
        int width = (int)(260.0f * scale);
        int height = (int)(230.0f * scale);
        ComponentPanel ruleListPanel = new ComponentPanel();
        ruleListPanel.setLayout(new BorderLayout());
        ruleListPanel.moveBy(width, height);
        ruleListPanel.add(new JScrollPane(ruleList));
        ruleListPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

        // The list takes the center, the column of icon buttons sits to its right, and OK/Cancel
        // runs along the bottom.
        setLayout(new BorderLayout(5, 5));
        add(ruleListPanel, BorderLayout.CENTER);
        add(okCancelBar, BorderLayout.SOUTH);
        add(buttonPanel, BorderLayout.EAST);
    }

    /*****************************************************************************************************************
     * Make sure we release all our resources.
     ****************************************************************************************************************/
    @Override
    public void dispose() {
        // Returns without releasing anything when canClose() reports true; otherwise the buttons
        // and bar are disposed before the superclass.
        if (canClose())
            return;

        okCancelBar.dispose();
        addButton.dispose();
        editButton.dispose();
        deleteButton.dispose();
        enableButton.dispose();
        disableButton.dispose();
        super.dispose();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /*****************************************************************************************************************
     * Generate the rule set based on the changes in this panel. This method must be called after the OK button is
     * pressed.
     *
     * @return rule set built from this panel
     ****************************************************************************************************************/
    public RuleSet buildRuleSet() {
        // Returns the panel's rule objects themselves in list order, not new copies, so later
        // changes to them also show in the returned set.
        RuleSet ruleSet = new RuleSet();
        for (Enumeration e = rules.elements(); e.hasMoreElements();) {
            TrailingStopCondition rule = (TrailingStopCondition)e.nextElement();
            ruleSet.addRule(rule);
        }
        return ruleSet;
    }

    /*****************************************************************************************************************
     * Handle button presses
     *
     * @param command tag which identifies the button that was pressed
     ****************************************************************************************************************/
    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            confirmed = true;
            hidePopup();
        } else if (command.equals("Cancel"))
            hidePopup();
        else if (command.equals("new_rule")) {
            RuleEditDialog editDialog = new RuleEditDialog(null);
            // onCommand reads isConfirmed() right after this call, so it relies on the popup
            // returning only after the dialog has closed.
            editDialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "id_new_rule"), true);
            if (editDialog.isConfirmed()) {
                // The new rule is appended and selected, scrolling the list to the end so it is
                // visible.
                rules.addElement(editDialog.buildRule());
                ruleList.setListData(rules);
                ruleList.setSelectedValue(rules.lastElement(), true);
                ruleList.updateUI();
            }
        } else if (command.equals("edit_rule")) {
            TrailingStopCondition rule = selectedRule();
            if (rule == null)
                return;

            // The position is saved before editing so the rebuilt rule can go back into the same
            // slot and the order stays the same.
            int index = ruleList.getSelectedIndex();
            RuleEditDialog editDialog = new RuleEditDialog(rule);
            editDialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "id_edit_rule"), true);
            if (editDialog.isConfirmed()) {
                rules.removeElement(rule);
                // buildRule returns a new object, so the old copy is removed and the result is
                // inserted at the saved index rather than changed in place.
                rules.insertElementAt(editDialog.buildRule(), index);
                ruleList.setListData(rules);
                ruleList.setSelectedIndex(index);
                ruleList.updateUI();
            }
        } else if (command.equals("delete_rule")) {
            TrailingStopCondition rule = selectedRule();
            if (rule == null)
                return;

            int index = ruleList.getSelectedIndex();
            rules.removeElement(rule);
            ruleList.setListData(rules);
            // Keeps a selection near the deleted row: deleting index 4 of 5 selects the new last
            // row 3, and deleting the only rule gives -1, so nothing is selected.
            index = index >= rules.size() ? rules.size() - 1 : index;
            if (index >= 0)
                ruleList.setSelectedIndex(index);
            ruleList.updateUI();
        } else if (command.equals("enable_rule")) {
            TrailingStopCondition rule = selectedRule();
            if (rule == null)
                return;

            // Changes the working copy in place; updateUI repaints the list so the new enabled
            // state shows.
            rule.setEnabled(true);
            ruleList.updateUI();
        } else if (command.equals("disable_rule")) {
            TrailingStopCondition rule = selectedRule();
            if (rule == null)
                return;

            rule.setEnabled(false);
            ruleList.updateUI();
        } else
            super.onCommand(command);
    }

    private TrailingStopCondition selectedRule() {
        try {
            // A cast or lookup failure is reported and treated as no selection, so the calling
            // command simply returns.
            return (TrailingStopCondition)ruleList.getSelectedValue();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
            return null;
        }
    }
}
