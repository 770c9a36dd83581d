/*
 * Builds a popup for choosing exactly one contract: a type selector chooses which kind of contract
 * the contract panes list, and the Ok button is enabled only while the panes hold a contract. The
 * constructor picks the starting type from the initial contract. updateLookup then sets the title
 * and schedules a SingleContractTypeChangeTask, which calls back into onTypeChanged to set the
 * expiry type and reload the panes. After the popup closes, callers read isOk and getContract;
 * destroy detaches each listener before destroying the parts.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Allows user to choose futures, options, strategies and symbols.
 */
public class SingleContractPickerDialog extends PopupContent {
    private SinglePickerTypeListener listener;
    private HeaderPane panel;
    private ContractTypePane typeSelector;
    private ContractPanes contractPanel;
    private OkCancelPane buttonPanel;
    /**
     * Set true only by an accepted Ok command and reset by Cancel, so it stays false unless Ok was
     * accepted.
     */
    private boolean okPressed;

    public SingleContractPickerDialog() {
        this(null);
    }

    public SingleContractPickerDialog(Contract initial) {
        this(initial, null);
    }

    public SingleContractPickerDialog(Contract initial, ContractState state) {
        // Without a state, a default ContractState is used, so the type checks below and the panes
        // always have one.
        if (state == null) {
            state = new ContractState(true, false, true, true, true, true, true, true);
        }

        panel = new HeaderPane();
        typeSelector = ContractTypePane.createPane(state);

        listener = new SinglePickerTypeListener(this);
        typeSelector.addListener(listener);

        buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 5);
        // Ok starts disabled and is enabled by the contract command once the panes hold a
        // contract.
        buttonPanel.disableButton("Ok");
        buttonPanel.addListener(getActionListener());

        contractPanel = new ContractPanes("contract", SelectionMode.SINGLE, state);
        contractPanel.addListener(getActionListener());

        // widgets must be instantiated before buildLayout is called.
        buildLayout();

        ContractFactory factory = ContractFactory.getInstance();

        // The first enabled type that fits initial wins, checked in the order futures, options,
        // options chain, strategy, stocks, FX, equity outrights; a null initial fits every type,
        // so it takes the first enabled one. For an option, options chain is reached only when
        // options is disabled. If nothing fits, the selector keeps the type createPane gave it.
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
        // EQT_OUTRIGHTS has no title branch and keeps the existing title.
        contractPanel.setContract(initial);
        updateLookup(typeSelector.getContract());
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        contractPanel.removeListener(getActionListener());
        contractPanel.destroy();
        buttonPanel.removeListener(getActionListener());
        buttonPanel.destroy();
        // The listener is removed before the reference is dropped, because removeListener needs
        // the same instance that was added.
        typeSelector.removeListener(listener);
        listener = null;
        typeSelector.destroy();
        panel.destroy();
        super.destroy();
    }

    /**
     * Post-condition the return result can be used safely.
     * <br>natural-LOGIC if the user clicks ok the result is not null
     */
    public Contract getContract() {
        // Returns whatever the panes currently hold, whether or not Ok was pressed, so check isOk
        // first.
        return contractPanel.getContract();
    }

    private void buildLayout() {
        // Buttons are sized to the plain default font's line height plus 10 pixels, for example 26
        // for a 16-pixel line.
        int height = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 10;
        buttonPanel.setButtonHeight("Ok", height);
        buttonPanel.setButtonHeight("Cancel", height);
        setLayout(new BorderLayout(5, 5));
        //North Panel
        panel.setLayout(new BorderLayout());
        panel.add(typeSelector, BorderLayout.CENTER);
        panel.add(contractPanel.getPanel(), BorderLayout.EAST);
        panel.add(new ToolsBarSeparator(Orientation.HORIZONTAL), BorderLayout.SOUTH);
        add(panel, BorderLayout.NORTH);
        // The contract panes sit in the center, while their separate header panel is placed east
        // in the north strip.
        add(contractPanel, BorderLayout.CENTER);

        ComponentPanel southPanel = new ComponentPanel();
        southPanel.setLayout(new BorderLayout(5, 5));
        southPanel.add(buttonPanel, BorderLayout.CENTER);
        southPanel.add(new ToolsBarSeparator(Orientation.HORIZONTAL), BorderLayout.NORTH);
        southPanel.add(Box.createVerticalStrut(0), BorderLayout.SOUTH);
        add(southPanel, BorderLayout.SOUTH);
    }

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

        // Reloads the panes before onAction, the reverse of the order in ContractPickerDialog.
        contractPanel.reload();
        onAction();
    }

    final void updateLookup(ContractType type) {
        if (type == ContractType.FUTURES) {
            setTitle(Messages.getMessage("General", "id_futures_lookup"));
        } else if (type == ContractType.OPTIONS_CHAIN) {
            setTitle(Messages.getMessage("General", "id_options_chain_lookup"));
        } else if (type == ContractType.OPTIONS) {
            setTitle(Messages.getMessage("General", "id_options_lookup"));
        } else if (type == ContractType.STRATEGY) {
            setTitle(Messages.getMessage("General", "id_strategies_lookup"));
        } else if (type == ContractType.STOCKS) {
            setTitle(Messages.getMessage("General", "id_stocks_lookup"));
        } else if (type == ContractType.FX) {
            setTitle(Messages.getMessage("General", "id_fx_lookup"));
        }

        SwingUtils.invokeNowOrLater(new SingleContractTypeChangeTask(this));
    }

    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            // An Ok command while Ok is disabled is ignored entirely, including the call to
            // super.onCommand.
            if (buttonPanel.isButtonEnabled("Ok") == false) {
                return;
            }

            okPressed = true;
            requestClose();
        } else if (command.equals("Cancel")) {
            okPressed = false;
            requestClose();
        } else if (command.equals("contract")) {
            // The contract command keeps Ok enabled exactly while the panes hold a contract.
            if (contractPanel.getContract() != null) {
                buttonPanel.enableButton("Ok");
            } else {
                buttonPanel.disableButton("Ok");
            }
        }

        super.onCommand(command);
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
