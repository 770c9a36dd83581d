/*
 * Shows the order groups from the order history of the current trading mode in a combo, with
 * buttons to activate or deactivate a group, take or cede control of it, show its details and
 * refresh it. handleAction dispatches on the same command strings the buttons are created with,
 * and control-state changes run on a separate ControlStateTask thread. The panel registers with
 * both the quotes data model and the order entry controller; among their callbacks, only
 * control-broker list changes for the shown mode and a change of trading mode reload the groups.
 * The paperMode flag decides which changes count, and unregister detaches everything the
 * constructor and buildControls attached.
 */
package CVS.q.u.v.bws;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.TextWindow;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.contingency.OrderContingency;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.AccountNotifier;
import CVS.events.DispatcherListener;
import CVS.events.EventType;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.positions.monitor.OpmContentPane;
import CVS.i18n.Messages;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.r.api.ControlState;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public
class GroupControlsPanel
        extends JPanel
        implements DispatcherListener, AccountNotifier {


    /**
     * Holds the ContingentOrderInfo items loaded by refreshGroups; handleAction and updateButtons
     * cast its selection to that type.
     */
    TextComboBox groupsCombo;
    private BevelButton activateButton;
    private BevelButton takeButton;
    private BevelButton detailsButton;
    private BevelButton refreshButton;

    /**
     * The owning content pane, whose quotes model is configured in the constructor and later asked
     * for group status text and item updates.
     */
    OpmContentPane context;

    /**
     * One listener shared by the combo and all four buttons, so unregister can remove the same
     * object from each; it is created during field initialisation, before the constructor body
     * runs, so it exists when buildControls registers it.
     */
    private GroupButtonListener actionListener = new GroupButtonListener(this);

    /**
     * whether the trading mode is "paper mode"
     */
    private boolean paperMode;

    /**
     * the constructor
     *
     * @param parent the parent
     */
    public GroupControlsPanel(OpmContentPane parent) {

        context = parent;
        // The quotes model is set to follow the account and its selection is cleared before this
        // panel subscribes to its data model.
        context.getModel().getQuotes().setFollowAccount(true);
        context.getModel().getQuotes().setSelectedItem((ContingentOrderInfo) null);
        context.getModel().getQuotes().getDataModel().addListener(this);

        // register self with the order entry controller
        OrderEntryController c = OrderEntryController.getInstance();

        // evaluate whether the trading mode is paper mode
        paperMode = c.getTradingMode() == TradingMode.PAPER;
        // paperMode is set before registering, so the first mode callback already has a value to
        // compare against.
        c.addListener(this);

        // Controls must exist before refreshGroups, which reads the combo selection and sets every
        // button's state.
        buildControls();
        refreshGroups();
    }

    /**
     * unregisters all listeners
     */
    public void unregister() {
        // Removes the shared listener from each control it was added to; the ValueListener cast
        // matches the one used in buildControls.
        groupsCombo.removeComboListener(
                (ValueListener) actionListener);

        activateButton.removeListener(actionListener);
        takeButton.removeListener(actionListener);
        detailsButton.removeListener(actionListener);
        refreshButton.removeListener(actionListener);

        context.getModel().getQuotes().getDataModel().removeListener(this);
        OrderEntryController.getInstance().removeListener(this);
    }


    private void buildControls() {
        // make controls
        groupsCombo = new TextComboBox("cbGroupsCombo");
        groupsCombo.setFont(FontFactory.getDefaultFontByStyle(
                FontStyle.STYLE_PLAIN).deriveFont(12f));
        // 180 is also the minimum width refreshGroups keeps when it resizes the combo to its
        // widest item.
        groupsCombo.applyWidth(180);
        groupsCombo.addComboListener((ValueListener) actionListener);

        activateButton = new BevelButton("activate/deactivate");
        activateButton.addListener(actionListener);
        // The action buttons start disabled and are enabled by updateButtons once a group is
        // selected; only refresh starts enabled.
        activateButton.setEnabled(false);

        takeButton = new BevelButton("take/cede");
        takeButton.addListener(actionListener);
        takeButton.setEnabled(false);

        detailsButton = new BevelButton("groupDetails");
        detailsButton.addListener(actionListener);
        detailsButton.setEnabled(false);
        detailsButton.setText(Messages.getMessage("OrderEntry", "id_group_details"));

        refreshButton = new BevelButton("refresh");
        refreshButton.addListener(actionListener);
        refreshButton.setEnabled(true);
        refreshButton.setText(Messages.getMessage("OrderEntry", "id_refresh"));

        // make the layout
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // A single horizontal row with 10-unit gaps, and trailing glue that keeps the controls
        // packed to the left.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(groupsCombo);
        add(Box.createHorizontalStrut(10));
        add(activateButton);
        add(Box.createHorizontalStrut(10));
        add(takeButton);
        add(Box.createHorizontalStrut(10));
        add(detailsButton);
        add(Box.createHorizontalStrut(10));
        add(refreshButton);
        add(Box.createHorizontalGlue());
    }

    /**
     * method to do the action
     *
     * @param action some action
     */
    void handleAction(String action) {
        // Any exception, for example one caused by an empty selection, is reported to
        // ErrorReporter instead of reaching the caller.
        try {
            if (action.equals("take/cede")) {
                takeButton.setEnabled(false);
                // When getControlBroker is true the button shows the cede caption, so a confirmed
                // dialog hands control over to the entered user id; a cancelled dialog only
                // re-enables the button. Otherwise control is retaken with no user id.
                if (((ContingentOrderInfo) groupsCombo.getSelectedItem()).getControlBroker()) {
                    HandoverDialog dialog = new HandoverDialog();
                    dialog.showModal(this, "Cede Control", true);
                    if (dialog.isConfirmed())
                        executeAction(ControlState.HANDOVER, dialog.getUserId());
                    else
                        takeButton.setEnabled(true);
                } else
                    executeAction(ControlState.RETAKE, null);
            } else if (action.equals("activate/deactivate")) {
                activateButton.setEnabled(false);
                // A linked group is deactivated and an unlinked one activated, matching the
                // caption set in updateButtons.
                if (((ContingentOrderInfo) groupsCombo.getSelectedItem()).getLinked()) {
                    executeAction(ControlState.IN_ACTIVE, null);
                } else {
                    executeAction(ControlState.ACTIVE, null);
                }
            } else if (action.equals("groupDetails")) {
                ContingentOrderInfo selectedItem = (ContingentOrderInfo) groupsCombo.getSelectedItem();
                // The quotes model builds the status text for the selected group, which is shown
                // in a modal window.
                String sInfo = context.getModel().getQuotes().statusText(selectedItem);

                //show the window
                TextWindow details = new TextWindow(sInfo);
                details.showModal(this, "Contract assignment list for the group", true);
            } else if (action.equals("refresh")) {
                // Refresh is disabled while updateItem runs on the calling thread and is
                // re-enabled afterwards.
                refreshButton.setEnabled(false);
                ContingentOrderInfo selectedItem = (ContingentOrderInfo) groupsCombo.getSelectedItem();

                context.getModel().getQuotes().updateItem(selectedItem);
                refreshButton.setEnabled(true);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
    }

    /**
     * execute a new control state
     *
     * @param controlState the control state
     * @param userID       the user id or <code>null</code>
     */
    private void executeAction(ControlState controlState, String userID) {
        // Each request starts its own thread, named "execute " followed by the control state.
        ControlStateTask task = new ControlStateTask(this, "execute " + controlState, controlState, userID);
        task.start();
    }

    /**
     * method to refresh the group combo
     */
    final void refreshGroups() {
        // get the order entry API
        OrderEntryAPI oea = OrderEntryAPI.getInstance();

        // ensure an api is here
        if (oea == null)
            return;

        // get the current group
        ContingentOrderInfo selected = (ContingentOrderInfo) groupsCombo.getSelectedItem();

        // get all groups
        ObjectListView groups = oea.getOrderHistory(OrderEntryController.getInstance().getTradingMode());

        // remove old items
        groupsCombo.removeAllItems();

        // add the groups
        for (int i = 0; i < groups.size(); ++i) {
            // Items are added in the order the order history returns them.
            groupsCombo.addItem(groups.get(i));
        }

        //adjust width
        groupsCombo.applySize(MathUtil.maxOf(new int[]{180, groupsCombo.computeWidth()}), groupsCombo.getRowHeight());

        // The selection read before removeAllItems is put back only when the new list is not
        // empty, because clearing the combo drops it.
        if (selected != null && groups.size() > 0)
            groupsCombo.setSelectedItem(selected);

        groupsCombo.invalidate();

        // The buttons follow whatever is selected now, which may be null when no groups were
        // loaded.
        updateButtons((ContingentOrderInfo) groupsCombo.getSelectedItem());
    }


    /**
     * an internal convenience method to set the current state of the buttons
     *
     * @param selectedItem the current selection or <code>null</code>
     */
    void updateButtons(ContingentOrderInfo selectedItem) {
        // determine activate state and control state
        boolean linked = selectedItem != null && selectedItem.getLinked();
        // Activate is enabled only for a selected group that is not controlled, take only for a
        // linked one, and details for any selection. For example, a linked, controlled group
        // disables activate, enables take with the cede caption and captions activate as
        // deactivate.
        boolean controlled = selectedItem != null && selectedItem.getControlBroker();

        activateButton.setEnabled(selectedItem != null && !controlled);
        takeButton.setEnabled(selectedItem != null && linked);
        detailsButton.setEnabled(selectedItem != null);

        // set captions
        activateButton.setText(linked ? Messages.getMessage("OrderEntry", "id_deactivate")
                : Messages.getMessage("OrderEntry", "id_activate"));

        // set the take/cede button to cede caption if necessary
        takeButton.setText(controlled ? Messages.getMessage("OrderEntry", "id_cede_control")
                : Messages.getMessage("OrderEntry", "id_take_control"));

        // re align the controls
        int w = MathUtil.maxOf(new int[]{activateButton.getNaturalWidth(), takeButton.getNaturalWidth(),
                detailsButton.getNaturalWidth(), refreshButton.getNaturalWidth(), 75});

        // All four buttons share the widest natural width, with 75 as the floor; natural widths
        // 60, 70, 64 and 58 give 75 for each.
        activateButton.setFixedWidth(w);
        takeButton.setFixedWidth(w);
        detailsButton.setFixedWidth(w);
        refreshButton.setFixedWidth(w);
    }

    /**
     * This callback and most of those below do nothing; only fireControlBrokerAccountListChanged
     * reacts, through paperMode.
     */
    @Override
    public void fireActionStarted(EventType evt, Object msg) {
        // void
    }

    @Override
    public void fireActionEnded(EventType evt, Object msg) {
        // void
    }

    @Override
    public void fireActionProgress(EventType evt,
                                   Object msg,
                                   double completed,
                                   String stateMessage) {
        // void
    }

    @Override
    public void fireMessageReceived(AccountSettings as,
                                    PositionWrapper info) {
        // void
    }

    @Override
    public void fireConnectionUpdated(AccountSettings as, AccountSettings old) {
        // void
    }

    @Override
    public void fireConnectionAdded(AccountSettings as) {
        // void
    }

    @Override
    public void fireConnectionRemoved(AccountSettings as) {
        // void
    }

    @Override
    public void fireOrderHasBeenCancelled(OrderIdentity orderID, boolean prony) {
        // void
    }

    @Override
    public void fireOrderHasBeenReplaced(OrderReplacedInfo orderID, boolean prony) {
        // void
    }

    @Override
    public void fireOrdersHaveBeenPlaced(ObjectListView po, boolean prony) {
        // void
    }

    @Override
    public void fireOrderUpdated(AccountDescription brokerAccount,
                                 CVSOrder ord,
                                 boolean prony) {
        // void
    }

    @Override
    public void fireOrderAttribUpdated(AccountDescription brokerAccount,
                                       CVSOrder ord,
                                       CareAction ca,
                                       boolean prony) {
        // void
    }

    @Override
    public void firePositionsAdded(AccountDescription acc,
                                   OrderEntry entry,
                                   boolean prony) {
        // void
    }

    @Override
    public void firePositionsRemoved(AccountDescription acc,
                                     OrderEntry entry,
                                     boolean prony) {
        // void
    }

    @Override
    public void fireAccountListChanged(TradingMode tm) {
        // void
    }

    @Override
    public void fireControlBrokerAccountListChanged(TradingMode tm) {
        // Reloads only when the changed list belongs to the mode shown here; in paper mode, a
        // change reported for a non-paper mode is ignored.
        if (paperMode == (tm == TradingMode.PAPER)) {
            refreshGroups();
        }
    }

    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor ap) {
        // void
    }

    @Override
    public void fireFillUpdated(AccountDescription acc,
                                FilledOrder fill,
                                ReportAction ra,
                                boolean prony) {
        // nothing
    }

    @Override
    public void fireContingencyAdded(OrderContingency grp, boolean origin) {
        // nothing
    }

    @Override
    public void fireContingencyUpdated(OrderContingency grp, boolean origin) {
        // nothing
    }

    @Override
    public void fireContingencyRemoved(OrderContingency grp, boolean origin) {
        // nothing
    }

    @Override
    public void fireAccountStatusUpdated(AccountDescription descr, boolean prony) {
        // nothing
    }

    @Override
    public void fireGroupUpdated(OrderRecord identity, boolean prony) {
        // nothing
    }

    public void applyFont(Font f) {
        try {
            // Metrics come from FallbackFont for the given font and are used for both the height
            // and the caption widths below.
            FontMetrics fm = FallbackFont.getMetrics(f);

            // apply the font to the buttons
            activateButton.setFont(f);
            takeButton.setFont(f);
            detailsButton.setFont(f);
            refreshButton.setFont(f);

            // compute the button size
            int buttonHeight = fm.getHeight() + 6;
            // Height is the font line height plus 6 and width is the widest caption plus 20; a
            // line height of 15 and a widest caption of 80 give 100 by 21 buttons and a 150 by 21
            // combo. refreshGroups and updateButtons later replace these widths with their own
            // rules.
            int buttonWidth = MathUtil.maxOf(new int[]{fm.stringWidth(detailsButton.getText()),
                    fm.stringWidth(takeButton.getText()), fm.stringWidth(activateButton.getText()),
                    fm.stringWidth(refreshButton.getText())}) + 20;

            groupsCombo.applySize(buttonWidth + 50, buttonHeight);
            detailsButton.setFixedSize(buttonWidth, buttonHeight);
            takeButton.setFixedSize(buttonWidth, buttonHeight);
            activateButton.setFixedSize(buttonWidth, buttonHeight);
            refreshButton.setFixedSize(buttonWidth, buttonHeight);
        } catch (Throwable e) {
            // Font failures are reported and swallowed, so the controls keep their previous sizes.
            ErrorReporter.report(e, this.getClass(), "BWS - BWSController - update font");
        }
    }

    @Override
    public void notifyAccount(TradingMode mode, AccountDescription retail) {
        // Only a switch into or out of paper mode reloads the groups; a notification that keeps
        // the same mode, such as for another account, changes nothing.
        boolean newMode = mode == TradingMode.PAPER;

        // quit if unchanged
        if (paperMode == newMode)
            return;

        // update mode
        paperMode = newMode;

        // update groups if mode has changed
        refreshGroups();
    }
}
