/*
 * Builds a popup where contracts found through the type selector and contract panes are gathered
 * into an ordered set, which the user edits with insert-before, insert-after, replace, remove and
 * clear buttons. The panes, the set panel, the button pane and the edit buttons all register the
 * dialog's action listener, and onCommand dispatches on the names those parts were created with,
 * such as "contract" or "insert_after". As in the single picker, updateLookup titles the dialog
 * and schedules a ContractTypeChangeTask that calls onTypeChanged to set the panes' expiry type
 * and reload them. After closing, callers read isOk and getContracts, which falls back to the
 * current selection when the set is empty.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Allows user to choose futures, options, strategies and symbols.
 */
public class ContractPickerDialog extends PopupContent {
    private PickerTypeListener listener;
    private HeaderPane panel;
    private ContractTypePane typeSelector;
    /**
     * The contract panes supply the current selection that the edit buttons copy into the set.
     */
    private ContractPanes contractPanel;
    /**
     * Holds the user's ordered result set, seeded from the contracts argument; getContracts reads
     * it.
     */
    private ContractSetPanel contractsSetPanel;
    private IconButton clearButton;
    private IconButton removeButton;
    private IconButton replaceButton;
    private IconButton insertBeforeButton;
    private IconButton insertAfterButton;
    private IconButton howToUseButton;
    private OkCancelPane buttonPanel;
    /**
     * True only after an Ok command; Cancel sets it back to false.
     */
    private boolean okPressed;

    public ContractPickerDialog() {
        this(null);
    }

    public ContractPickerDialog(Contract initial) {
        this(initial, null);
    }

    public ContractPickerDialog(Contract initial, ContractList contracts) {
        this(initial, contracts, null);
    }

    public ContractPickerDialog(Contract initial, ContractList contracts, ContractState state) {
        this(initial, contracts, true, state);
    }

    /**
     * The shorter constructors default initial, contracts and state to null and multi to true; a
     * null contracts list is handed to ContractSetPanel as is.
     */
    public ContractPickerDialog(Contract initial, ContractList contracts, boolean multi, ContractState state) {
        if (state == null) {
            // A null state is replaced by a default ContractState; the other picker dialogs here
            // build the same default.
            state = new ContractState(true, false, true, true, true, true, true, true);
        }

        panel = new HeaderPane();
        typeSelector = ContractTypePane.createPane(state);
        listener = new PickerTypeListener(this);
        typeSelector.addListener(listener);
        buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 5);

        // multi chooses MULTIPLE and false chooses MULTIPLE_SINGLE_SYMBOL, so this dialog never
        // uses SINGLE.
        SelectionMode mode = (multi) ? SelectionMode.MULTIPLE : SelectionMode.MULTIPLE_SINGLE_SYMBOL;
        contractPanel = new ContractPanes("contract", mode, state);
        contractsSetPanel = new ContractSetPanel("contracts_set", contracts);
        clearButton = new IconButton("clear", IconLoader.loadIconPixels("Clear Selected", 30, 30));
        removeButton = new IconButton("remove", IconLoader.loadIconPixels("Remove Selected", 30, 30));
        replaceButton = new IconButton("replace", IconLoader.loadIconPixels("Replace Selected", 30, 30));
        insertBeforeButton = new IconButton("insert_before", IconLoader.loadIconPixels("Insert Before Selected", 30, 30));
        insertAfterButton = new IconButton("insert_after", IconLoader.loadIconPixels("Insert After Selected", 30, 30));
        howToUseButton = new IconButton("how_to_use", IconLoader.loadIconPixels("Insert After Selected", 30, 30));

        // The names given to these components match the commands onCommand handles, such as
        // "insert_before".
        buttonPanel.addListener(getActionListener());
        contractPanel.addListener(getActionListener());
        contractsSetPanel.addListener(getActionListener());
        clearButton.addFireListener(getActionListener());
        removeButton.addFireListener(getActionListener());
        replaceButton.addFireListener(getActionListener());
        insertBeforeButton.addFireListener(getActionListener());
        insertAfterButton.addFireListener(getActionListener());
        // buildLayout runs only after every widget exists, because it adds them all to the layout.
        buildLayout();

        ContractFactory factory = ContractFactory.getInstance();

        // The first enabled type that fits initial is chosen, in the order futures, options,
        // options chain, strategy, stocks, FX, equity outrights, and a null initial fits any type.
        // For an option, options chain is reached only when options is disabled. When nothing
        // fits, the selector keeps the type createPane gave it.
        if (state.isFutures() && ((initial == null) || factory.isFuture(initial))) {
            typeSelector.setContract(ContractType.FUTURES);
        } else if (state.isOptions() && ((initial == null) || factory.isOption(initial))) {
            typeSelector.setContract(ContractType.OPTIONS);
        } else if (state.isOptionsChain() && ((initial == null) || factory.isOption(initial))) {
            typeSelector.setContract(ContractType.OPTIONS_CHAIN);
        } else if (state.isStrategy() && ((initial == null) || factory.isStrategy(initial))) {
            typeSelector.setContract(ContractType.STRATEGY);
        } else if (state.isStocks() && ((initial == null) || factory.isEquity(initial))) {
            typeSelector.setContract(ContractType.STOCKS);
        } else if (state.isFx() && ((initial == null) || factory.isRate(initial))) {
            typeSelector.setContract(ContractType.FX);
        } else if (state.isEquityOutrights() && ((initial == null) || factory.isBundle(initial))) {
            typeSelector.setContract(ContractType.EQT_OUTRIGHTS);
        }

        // updateLookup reads the type back from the selector, so it sees the choice made above.
        contractPanel.setContract(initial);
        updateLookup(typeSelector.getContract());
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        // Every action-listener registration from the constructor is undone before the parts are
        // disposed and destroyed.
        buttonPanel.removeListener(getActionListener());
        contractPanel.removeListener(getActionListener());
        contractsSetPanel.removeListener(getActionListener());
        clearButton.removeFireListener(getActionListener());
        removeButton.removeFireListener(getActionListener());
        replaceButton.removeFireListener(getActionListener());
        insertBeforeButton.removeFireListener(getActionListener());
        insertAfterButton.removeFireListener(getActionListener());
        clearButton.dispose();
        removeButton.dispose();
        replaceButton.dispose();
        insertBeforeButton.dispose();
        insertAfterButton.dispose();

        contractsSetPanel.destroy();
        contractPanel.destroy();
        buttonPanel.destroy();

        // The type listener is removed before the field is nulled, because removal needs the same
        // instance that was added.
        typeSelector.removeListener(listener);
        listener = null;
        typeSelector.destroy();
        panel.destroy();
        super.destroy();
    }

    public ContractList getContracts() {
        // When the set is empty, the current panes selection is inserted into the set panel. The
        // set itself therefore changes, and a second call returns the same list without inserting
        // again, unless the selection was empty.
        ContractList result = contractsSetPanel.getContractList();

        if (result.size() == 0) {
            // Nothing was inserted: take the current selection as the result.
            contractsSetPanel.insertAfter(contractPanel.getContracts());
            result = contractsSetPanel.getContractList();
        }

        return result;
    }

    private void buildLayout() {
        // Button height is the plain default font's line height plus 10, for example 26 pixels for
        // a 16-pixel line.
        int height = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 10;
        buttonPanel.setButtonHeight("Ok", height);
        buttonPanel.setButtonHeight("Cancel", height);
        setLayout(new BorderLayout(5, 5));

        //North Panel
        panel.setLayout(new BorderLayout());
        panel.add(typeSelector, BorderLayout.CENTER);
        // The contract panes' own header panel sits east of the type selector, while the panes
        // themselves go in the center region below.
        panel.add(contractPanel.getPanel(), BorderLayout.EAST);
        panel.add(new ToolsBarSeparator(Orientation.HORIZONTAL), BorderLayout.SOUTH);
        add(panel, BorderLayout.NORTH);

        ComponentPanel centerPanel = new ComponentPanel();
        ComponentPanel eastPanel = new ComponentPanel();
        clearButton.setFixedSize(40, 40);
        removeButton.setFixedSize(40, 40);
        replaceButton.setFixedSize(40, 40);
        insertBeforeButton.setFixedSize(40, 40);
        insertAfterButton.setFixedSize(40, 40);
        howToUseButton.setFixedSize(40, 40);
        clearButton.setToolTipText(Messages.getMessage("General", "id_clear_selected"));
        removeButton.setToolTipText(Messages.getMessage("General", "id_remove_selected"));
        replaceButton.setToolTipText(Messages.getMessage("General", "id_replace_selected"));
        insertBeforeButton.setToolTipText(Messages.getMessage("General", "id_insert_before_selected"));
        insertAfterButton.setToolTipText(Messages.getMessage("General", "id_insert_after_selected"));
        howToUseButton.setToolTipText("Play How to use");
        // The five edit buttons are stacked between vertical glue with 5-pixel struts, which
        // centers the column vertically beside the set panel.
        ComponentPanel buttonColumn = new ComponentPanel();
        buttonColumn.setLayout(new BoxLayout(buttonColumn, BoxLayout.Y_AXIS));
        buttonColumn.add(Box.createVerticalGlue());
        buttonColumn.add(insertBeforeButton);
        buttonColumn.add(Box.createVerticalStrut(5));
        buttonColumn.add(insertAfterButton);
        buttonColumn.add(Box.createVerticalStrut(5));
        buttonColumn.add(replaceButton);
        buttonColumn.add(Box.createVerticalStrut(5));
        buttonColumn.add(clearButton);
        buttonColumn.add(Box.createVerticalStrut(5));
        buttonColumn.add(removeButton);
        buttonColumn.add(Box.createVerticalGlue());
        eastPanel.setLayout(new BorderLayout(5, 5));
        eastPanel.add(buttonColumn, BorderLayout.WEST);
        eastPanel.add(contractsSetPanel, BorderLayout.CENTER);
        // The empty border adds 5 pixels only on the right edge of the east panel.
        eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

        //Center Panel
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(contractPanel, BorderLayout.CENTER);
        centerPanel.add(eastPanel, BorderLayout.EAST);
        add(centerPanel, BorderLayout.CENTER);

        ComponentPanel southPanel = new ComponentPanel();
        southPanel.setLayout(new BorderLayout(5, 5));
        southPanel.add(buttonPanel, BorderLayout.CENTER);
        southPanel.add(new ToolsBarSeparator(Orientation.HORIZONTAL), BorderLayout.NORTH);
        southPanel.add(Box.createVerticalStrut(0), BorderLayout.SOUTH);
        add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Hands the selected type to the contract panel; a type not listed leaves the expiry unchanged but
     * still runs onAction and then reload.
     */
    final void onTypeChanged() {
        ContractType type = typeSelector.getContract();

        if (type == ContractType.FUTURES) {
            contractPanel.setExpiry(ContractType.FUTURES);
        } else if (type == ContractType.OPTIONS_CHAIN) {
            contractPanel.setExpiry(ContractType.OPTIONS_CHAIN);
        } else if (type == ContractType.OPTIONS) {
            contractPanel.setExpiry(ContractType.OPTIONS);
        } else if (type == ContractType.STRATEGY) {
            contractPanel.setExpiry(ContractType.STRATEGY);
        } else if (type == ContractType.STOCKS) {
            contractPanel.setExpiry(ContractType.STOCKS);
        } else if (type == ContractType.FX) {
            contractPanel.setExpiry(ContractType.FX);
        } else if (type == ContractType.EQT_OUTRIGHTS) {
            contractPanel.setExpiry(ContractType.EQT_OUTRIGHTS);
        }

        // onAction runs before the panes reload here, the reverse of the order in
        // SingleContractPickerDialog.
        onAction();
        contractPanel.reload();
    }

    /**
     * Sets the title for every type except EQT_OUTRIGHTS and null, which keep the current title.
     * It then schedules a ContractTypeChangeTask, so onTypeChanged follows every call.
     */
    final void updateLookup(ContractType type) {
        if (type == ContractType.FUTURES) {
            setTitle(Messages.getMessage("General", "id_futures_lookup"));
        } else if (type == ContractType.OPTIONS) {
            setTitle(Messages.getMessage("General", "id_options_lookup"));
        } else if (type == ContractType.OPTIONS_CHAIN) {
            setTitle(Messages.getMessage("General", "id_options_chain_lookup"));
        } else if (type == ContractType.STRATEGY) {
            setTitle(Messages.getMessage("General", "id_strategies_lookup"));
        } else if (type == ContractType.STOCKS) {
            setTitle(Messages.getMessage("General", "id_stocks_lookup"));
        } else if (type == ContractType.FX) {
            setTitle(Messages.getMessage("General", "id_fx_lookup"));
        }

        SwingUtils.invokeNowOrLater(new ContractTypeChangeTask(this));
    }

    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            // Ok and Cancel only record the choice and request closing; callers read the choice
            // through isOk afterwards.
            okPressed = true;
            requestClose();
        } else if (command.equals("Cancel")) {
            okPressed = false;
            requestClose();
        } else if (command.equals("contract")) {
            // Both the panes and the set panel report changes by name, and either change can alter
            // which edit buttons apply.
            updateButtons();
        } else if (command.equals("contracts_set")) {
            updateButtons();
        } else if (command.equals("insert_before")) {
            //ensure the total size of the contracts does not surpass 500
            ObjectListView temp = contractPanel.getContracts();
            // The limit counts the whole set plus the whole selection: 450 in the set and 60
            // selected gives 510 and is refused, while 440 and 60 gives exactly 500 and is
            // inserted.
            int size = contractsSetPanel.getContractList().size() + temp.size();

            // On refusal an error message window is shown and then destroyed, and the early return
            // skips super.onCommand for this command.
            if (size > 500) {
                MessageWindow window = new MessageWindow(Messages.getMessage("General", "id_too_many_contracts"), MessageWindow.errorLevel);
                window.showPopupTitled(this, Messages.getMessage("General", "id_error"), true);
                window.destroy();

                return;
            }

            contractsSetPanel.insertBefore(temp);
        } else if (command.equals("insert_after")) {
            ObjectListView temp = contractPanel.getContracts();
            int size = contractsSetPanel.getContractList().size() + temp.size();

            // Same 500 limit and refusal as insert_before, checked before inserting after the
            // selection.
            if (size > 500) {
                MessageWindow window = new MessageWindow(Messages.getMessage("General", "id_too_many_contracts"), MessageWindow.errorLevel);
                window.showPopupTitled(this, Messages.getMessage("General", "id_error"), true);
                window.destroy();

                return;
            }

            contractsSetPanel.insertAfter(temp);
        } else if (command.equals("replace")) {
            ObjectListView temp = contractPanel.getContracts();
            contractsSetPanel.replaceSelected(temp);
        } else if (command.equals("remove")) {
            // Remove and clear act only on the set panel's current selection, not on the panes.
            contractsSetPanel.removeSelected();
        } else if (command.equals("clear")) {
            contractsSetPanel.clearSelected();
        }

        // Every command that reaches this point, handled or not, is also passed to PopupContent.
        super.onCommand(command);
    }

    private void updateButtons() {
        // The insert buttons need a contract in the panes, replace needs that plus a selection in
        // the set, and remove and clear need only a set selection.
        if (contractPanel.getContract() != null) {
            insertBeforeButton.setEnabled(true);
            insertAfterButton.setEnabled(true);
            replaceButton.setEnabled(contractsSetPanel.hasSelection());
        } else {
            insertBeforeButton.setEnabled(false);
            insertAfterButton.setEnabled(false);
            replaceButton.setEnabled(false);
        }

        removeButton.setEnabled(contractsSetPanel.hasSelection());
        clearButton.setEnabled(contractsSetPanel.hasSelection());
    }

    /**
     * Post-condition the return result can be used to discriminate between the
     * ok and cancel button.
     *
     * @return true if the user clicked 'ok'
     */
    public boolean isOk() {
        return okPressed;
    }
}
