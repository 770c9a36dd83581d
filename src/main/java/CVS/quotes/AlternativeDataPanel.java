/*
 * Builds a popup that lists the symbols reported by the market API and, for the selected one,
 * shows provider, user, password, system and connection status with a start/stop button. A list
 * selection reaches onSourceChanged through SelectionHandler. That method moves the state listener
 * from the old AccountProfile to the one looked up by name, stores it in selectedSource and calls
 * refreshStatus. The start/stop command either writes the editor values into selectedSource and
 * submits a StartAction, or submits a StopAction, both to the "MDP" context. Those tasks read
 * selectedSource from this panel when they run. createComponents must run before layoutComponents,
 * because layout fills, wires and places the widgets created there.
 */
package CVS.quotes;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Alternative Data Sources UI state.
 */
public class AlternativeDataPanel extends CVS.ComponentsV2.PopupContent {

    // Colors
    private static Color okColor = new Color(0, 102, 51);
    /**
     * Status field colours picked by refreshStatus: the green above with white text for a
     * connected source, red with yellow text when disconnected, and yellow with black text while
     * starting, stopping or restarting.
     */
    private static Color connectedTextColor = Color.WHITE;
    private static Color errorColor = Color.RED;
    private static Color disconnectedTextColor = Color.YELLOW;
    private static Color transitionColor = Color.YELLOW;
    private static Color transitionTextColor = Color.BLACK;
    // Widgets and components
    private BevelButton startStopButton;
    private BevelButton closeButton;
    private ComponentPanel detailsPanel;
    private CVS.ComponentsV2.editors.EditorField providerField;
    private CVS.ComponentsV2.editors.EditorField userField;
    private CVS.ComponentsV2.editors.PasswordField passField;
    private CVS.ComponentsV2.editors.EditorField statusField;
    private CVS.ComponentsV2.TextComboBox systemComboBox;
    /**
     * Holds the symbol names from the market API; its selected string is the key used by
     * findSelectedSource and is checked for null before start or stop.
     */
    private CVS.ComponentsV2.ActionValueList sourceList;
    // Runtime execution state
    AccountProfile selectedSource;


    // Event handlers
    private SelectionHandler selectionHandler;
    /**
     * Built around this panel; onSourceChanged attaches it only to the currently selected source
     * and detaches it from the previous one.
     */
    private SourceStateListener connectionListener;

    /**
     * Construct new instance.
     */
    public AlternativeDataPanel() {

        setTitle(Messages.getMessage("General", "Alternative Data Sources"));

        // Components must exist first, because layoutComponents fills the list, registers
        // selectionHandler on it and places the fields in panels.
        createComponents();
        layoutComponents();

        setResizable(false);
        // Resolves the selection and paints the status explicitly; selecting index 0 during layout
        // may already have reached onSourceChanged, and a repeat call only removes and re-adds the
        // listener on the same source.
        onSourceChanged();
    }

    /**
     * Setup components and event handlers
     */
    private void createComponents() {

        // Both handlers are created before the list so that layoutComponents can register the
        // selection handler, and onSourceChanged can attach the state listener.
        connectionListener = new SourceStateListener(this);
        selectionHandler = new SelectionHandler(this);


        sourceList = new ActionValueList("");

        detailsPanel = new ComponentPanel();
        providerField = new EditorField("");
        userField = new EditorField("");
        passField = new PasswordField("");
        systemComboBox = new CVS.ComponentsV2.TextComboBox("");
        // The combo box is filled with AdapterOption items in refreshStatus, and this renderer
        // shows their labels rather than their default string form.
        systemComboBox.setRenderer(new DataSourceCellRenderer(this));
        userField.setWidth(140);
        passField.setWidth(140);
        systemComboBox.applyWidth(140);

        statusField = new EditorField("");

        closeButton = new BevelButton("Close");
        // The constructor string matches the "start_stop" command handled in onCommand; the
        // visible text is replaced by refreshStatus.
        startStopButton = new BevelButton("start_stop");

    }

    /**
     * Dispose instance.
     */
    @Override
    public void destroy() {

        // When canClose() reports true the method returns at once and leaves listeners and widgets
        // in place; teardown runs only when it is false.
        if (canClose()) {
            return;
        }

        // Detach from the current source first so it no longer holds this panel's listener.
        if (selectedSource != null) {
            selectedSource.removeStateListener(connectionListener);
        }

        // The selection handler is removed before the list is disposed, so onSourceChanged cannot
        // be reached through it during teardown.
        sourceList.removeListSelectionListener(selectionHandler);

        sourceList.dispose();

        detailsPanel.destroy();
        providerField.dispose();
        userField.dispose();
        passField.dispose();
        systemComboBox.dispose();
        statusField.dispose();

        closeButton.dispose();
        startStopButton.dispose();

        // Superclass teardown comes last, after every child widget has been disposed.
        super.destroy();
    }

    /**
     * Build layout.
     */
    private void layoutComponents() {
        Iterator names;
        Font regularFont = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
        String name;
        // left column (data sources)
        names = ServerAPI.getInstance().getMarketAPI().getSymbols();
        // Copies each symbol name from the iterator into a Vector, casting each to String, because
        // the list takes its data as a Vector.
        Vector sources = new Vector();
        while (names.hasNext()) {
            name = (String) names.next();
            sources.addElement(name);
        }

        sourceList.setListData(sources);
        // The listener is registered before index 0 is selected, so the initial selection goes
        // through SelectionHandler to onSourceChanged.
        sourceList.addListSelectionListener(selectionHandler);
        sourceList.setSelectedIndex(0);

        ComponentPanel leftPanel = new ComponentPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        // Single selection keeps getSelectedValue tied to exactly one source name.
        sourceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane leftScroll = new JScrollPane(sourceList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        leftScroll.setPreferredSize(new Dimension(100, 180));
        leftPanel.add(leftScroll);

        // right column (profile details)
        ComponentPanel buttonPanel = new ComponentPanel();

        startStopButton.setFont(regularFont);
        // Shares the popup's action listener with closeButton; onCommand distinguishes the two by
        // command string.
        startStopButton.addFireListener(getActionListener());
        startStopButton.setFixedSize(75, 25);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(startStopButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(Box.createVerticalStrut(10));

        // Status and provider are display only; editability of user, password and system is
        // switched by refreshStatus according to the connection state.
        statusField.setEditable(false);
        providerField.setEditable(false);

        detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));
        detailsPanel.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(20, 20, 20, 20)));
        detailsPanel.add(createRow(new AutoSizeLabel("Provider:"), providerField));
        detailsPanel.add(Box.createVerticalStrut(10));
        detailsPanel.add(createRow(new AutoSizeLabel("User:"), userField));
        detailsPanel.add(Box.createVerticalStrut(10));
        detailsPanel.add(createRow(new AutoSizeLabel("Pass:"), passField));
        detailsPanel.add(Box.createVerticalStrut(10));
        detailsPanel.add(createRow(new AutoSizeLabel(Messages.getMessage("OrderEntry", "System:")), systemComboBox));
        detailsPanel.add(Box.createVerticalStrut(10));
        detailsPanel.add(createRow(new AutoSizeLabel("Status:"), statusField));
        // The glue takes the spare height, so the start/stop row sits at the bottom of the details
        // box.
        detailsPanel.add(Box.createVerticalGlue());
        detailsPanel.add(Box.createVerticalStrut(10));
        detailsPanel.add(buttonPanel);

        // bottom buttons
        ComponentPanel bottom = new ComponentPanel();
        bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));
        bottom.add(Box.createVerticalStrut(10));
        // The text "Close" matches the command that onCommand handles by hiding the popup.
        closeButton.setText("Close");
        closeButton.setFont(regularFont);
        closeButton.addFireListener(getActionListener());
        closeButton.setFixedSize(75, 25);
        bottom.add(closeButton);
        bottom.add(Box.createHorizontalGlue());
        bottom.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // With no symbols, the details panel, the list and the start/stop controls are left out,
        // and only a message and the close row are shown; the list still exists and keeps its
        // listener.
        if (sources.size() > 0) {
            add(detailsPanel, BorderLayout.CENTER);
            add(bottom, BorderLayout.SOUTH);
            add(leftPanel, BorderLayout.WEST);
        } else {
            ComponentPanel msg = new ComponentPanel();
            msg.setLayout(new BorderLayout());
            msg.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            msg.add(new AutoSizeLabel("No Alternative Data Sources Available!"), BorderLayout.CENTER);
            add(msg, BorderLayout.CENTER);
            add(bottom, BorderLayout.SOUTH);
        }
    }

    /**
     * Create a UI row.
     */
    private ComponentPanel createRow(Component label, Component editor) {

        // Places the label, a 10 px gap and glue, then the editor, so the editors line up at the
        // right edge. A null label or editor is skipped but the gap stays, and the row height is
        // fixed at 25.
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        if (label != null) {
            row.add(label);
        }
        row.add(Box.createHorizontalStrut(10));
        row.add(Box.createHorizontalGlue());
        if (editor != null) {
            row.add(editor);
        }
        row.setHeight2(25);

        return row;
    }

    /**
     * Refresh display
     */
    final void refreshStatus() {

        // States are tested in a fixed order: isReady, isClosed, isDirty, isEnabled. The first
        // that holds wins, so a source that is both dirty and enabled shows "Stopping...". The
        // first three lock the editors and disable the button during a transition text.
        if (selectedSource != null && selectedSource.isReady()) {
            String msg = Messages.getMessage("General", "Restarting...");
            statusField.setText(msg);
            statusField.setBackground(transitionColor);
            statusField.setForeground(transitionTextColor);
            startStopButton.setText(msg);
            startStopButton.setEnabled(false);
            userField.setEditable(false);
            passField.setEditable(false);
            systemComboBox.setEnabled(false);
        } else if (selectedSource != null && selectedSource.isClosed()) {
            String msg = Messages.getMessage("General", "Starting...");
            statusField.setText(msg);
            statusField.setBackground(transitionColor);
            statusField.setForeground(transitionTextColor);
            startStopButton.setText(msg);
            startStopButton.setEnabled(false);
            userField.setEditable(false);
            passField.setEditable(false);
            systemComboBox.setEnabled(false);
        } else if (selectedSource != null && selectedSource.isDirty()) {
            String msg = Messages.getMessage("General", "Stopping...");
            statusField.setText(msg);
            statusField.setBackground(transitionColor);
            statusField.setForeground(transitionTextColor);
            startStopButton.setText(msg);
            startStopButton.setEnabled(false);
            userField.setEditable(false);
            passField.setEditable(false);
            systemComboBox.setEnabled(false);
        } else if (selectedSource != null && selectedSource.isEnabled()) {
            // A running source offers Stop, and its credentials and system stay locked while it is
            // connected.
            statusField.setText("Connected");
            statusField.setBackground(okColor);
            statusField.setForeground(connectedTextColor);
            startStopButton.setText(Messages.getMessage("General", "Stop"));
            startStopButton.setEnabled(true);
            userField.setEditable(false);
            passField.setEditable(false);
            systemComboBox.setEnabled(false);
        } else {
            // Reached for a disconnected source and also when selectedSource is null; only this
            // branch makes user, password and system editable, which are the values onCommand
            // reads before starting.
            statusField.setText("Disconnected");
            statusField.setBackground(errorColor);
            statusField.setForeground(disconnectedTextColor);
            startStopButton.setText(Messages.getMessage("General", "Start"));
            startStopButton.setEnabled(true);
            userField.setEditable(true);
            passField.setEditable(true);
            systemComboBox.setEnabled(true);
        }

        String name = (String) sourceList.getSelectedValue();
        // Visibility follows the list selection alone, so the panel can stay visible even when
        // lookup found no profile.
        detailsPanel.setVisible(name != null);

        String providerName, userName, passName;
        if (selectedSource != null) {
            AdapterType profile = selectedSource.getPrimaryRecord();
            // A source without a primary record shows an empty provider and gets no system
            // options.
            providerName = (profile != null ? profile.getName() : "");
            providerField.setText(providerName);
            userName = selectedSource.getAccountName();
            userField.setText(userName);
            passName = selectedSource.getAccountId();
            passField.setText(passName);

            CVS.collections.ObjectListView options = profile != null ? profile.getOptions() : null;
            // Options are rebuilt from the primary record on each refresh, and the source's
            // current owner is then selected among them; onCommand writes the chosen item back
            // with setOwner.
            systemComboBox.removeAllItems();
            AdapterOption option;
            for (int i = 0; options != null && i < options.size(); i++) {
                option = (AdapterOption) options.get(i);
                systemComboBox.addItem(option);
            }

            systemComboBox.setSelectedItem(selectedSource.getOwner());
        } else {
            providerField.setText("");
            userField.setText("");
            passField.setText("");
            // Without a source the text fields are cleared and the combo selection is dropped, but
            // items added for an earlier source are not removed here.
            systemComboBox.setSelectedItem(null);
        }

    }

    /**
     * Handle commands.
     */
    @Override
    protected void onCommand(String command) {

        if (command.equals("start_stop")) {
            String sourceName = (String) sourceList.getSelectedValue();
            // A resolved source and a list selection are both needed; otherwise the command does
            // nothing.
            if (selectedSource == null || sourceName == null) {
                return;
            }

            // An enabled source gets a StopAction. Otherwise the edited user, password and system
            // are written into the source before StartAction is submitted. Both run on the "MDP"
            // context and read selectedSource when they execute, not when they are submitted.
            if (selectedSource.isEnabled()) {
                CVS.util.ContextRegistry.getOrCreateInstance().getContext("MDP").submit(new StopAction(this));
            } else {
                String userName = userField.getText();
                String passName = passField.getPassword();
                selectedSource.setAccountName(userName);
                selectedSource.setAccountCode(passName);
                selectedSource.setOwner((AdapterOption) systemComboBox.getSelectedItem());
                CVS.util.ContextRegistry.getOrCreateInstance().getContext("MDP").submit(new StartAction(this));
            }
        } else if (command.equals("Close")) {
            // Close only hides the popup; destroy is a separate step.
            hidePopup();
        } else {
            // Unknown commands go to the superclass.
            super.onCommand(command);
        }

    }

    /**
     * React to the user changing the selected source of data.
     */
    final void onSourceChanged() {
        // Detaching from the previous source before attaching to the new one leaves only the
        // current source holding the listener, even when the same profile is looked up again.
        if (selectedSource != null) {
            selectedSource.removeStateListener(connectionListener);
        }

        AccountProfile selected = findSelectedSource();
        if (selected != null) {
            selected.addStateListener(connectionListener);
        }
        // selectedSource must be updated before refreshStatus, which reads it for every field.
        selectedSource = selected;

        refreshStatus();
    }

    /**
     * Resolve source account using the current account name displayed in the list.
     */
    private AccountProfile findSelectedSource() {

        String providerName;
        providerName = (String) sourceList.getSelectedValue();
        // No list selection gives null; lookup may also return null for a name, and refreshStatus
        // then shows the source as disconnected.
        if (providerName == null) return null;

        return ServerAPI.getInstance().getMarketAPI().lookup(providerName);
    }

}
