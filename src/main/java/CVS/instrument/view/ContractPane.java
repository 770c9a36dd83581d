/*
 * Swing pane that lets the user pick a contract and shows its data: a ContractSelector and an
 * InstrumentPanel share a top row above an InstrumentContentPanel whose cards hold the quote,
 * order and price panels. A contract arrives either from the selector's action event or through
 * setContract and applyDisplaySettings. setContract simplifies its formula and moves to the event
 * thread, and displayContract then either renders it directly or hands it to an
 * InstrumentLookupTask. Each selection made in the selector records a LoadContractUndo pair so the
 * previous contract can be restored. Theme, font and color changes fan out from here to all three
 * children, and price mode changes redisplay the current selection.
 */
package CVS.instrument.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.instrument.look.InstrumentSettings;
import CVS.instrument.look.LookSettings;
import CVS.instrument.support.InstrumentLookupTask;
import CVS.instrument.view2.DetailedInstrumentPanel;
import CVS.instrument.view2.InstrumentPanel;
import CVS.instrument.view2.SimpleInstrumentPanel;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.derivatives.DetailsModel;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.UndoManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * User interface to query instruments
 *
 */
public class ContractPane extends ComponentPanel implements PriceModeListener, StringActionListener {

    /**
     * Holds the selector, detail panel and instrument panel in a grid; updateDetailPanel swaps the
     * detail panel inside it at component index 1.
     */
    private JPanel contentPanel;
    private ContractSelector selectorPanel;
    /**
     * Replaced by updateDetailPanel when the contract kind changes, so callers must read the field
     * each time rather than keep a reference.
     */
    private InstrumentPanel detailPanel;

    private final InstrumentSettings settings;
    /**
     * Supplies the frame name stored in each undo record.
     */
    private InstrumentContentPane owner;
    /**
     * Last contract chosen through the selector event; it becomes the undo start point for the
     * next selection and is not updated by setContract.
     */
    private Contract currentContract = null;
    private final InstrumentContentPanel instrumentPanel;

    public ContractPane(InstrumentContentPane owner, InstrumentSettings settings) {
        this.owner = owner;
        this.settings = settings;
        // Created before buildLayout, which adds it to the grid.
        instrumentPanel = new InstrumentContentPanel();
        setLayout(new BorderLayout());
        // setFont below ignores every call until buildLayout has created selectorPanel, so the
        // layout must be built first.
        buildLayout();
        setBackground(Color.WHITE);
        applyBackground(LookSettings.GRID_COLOR);
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Registers for price mode changes; dispose removes the registration.
        PriceConverter.getState().addListener(this);
    }

    @Override
    public void dispose() {
        if (canClose())
            return;

        selectorPanel.dispose();
        detailPanel.dispose();
        instrumentPanel.dispose();
        PriceConverter.getState().removeListener(this);

        super.dispose();
    }

    private void buildLayout() {
        contentPanel = new TransparentPanel();
        contentPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        selectorPanel = createSelectorPanel();
        detailPanel = createDetailPlaceholder();

        int inset = 10;

        // Both the selector and the detail panel use relative grid positions, so they sit side by
        // side on the first row in the order they are added.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;

        contentPanel.add(selectorPanel, gridBagConstraints);

        contentPanel.add(detailPanel, gridBagConstraints);

        // Column 0 with a relative row places the instrument panel below the first row, spanning
        // both columns and taking all extra height.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1d;
        contentPanel.add(instrumentPanel, gridBagConstraints);

        contentPanel.setBorder(BorderFactory.createEmptyBorder(inset, inset, inset, inset));

        // With horizontal scrolling disabled, the content is fitted to the viewport width and only
        // scrolls vertically.
        JScrollPane pane = new JScrollPane(contentPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // A non-opaque pane and viewport let this pane's background show through.
        pane.setOpaque(false);
        pane.getViewport().setOpaque(false);
        pane.getVerticalScrollBar().setUnitIncrement(20);
        add(pane, BorderLayout.CENTER);
    }

    private InstrumentPanel createDetailPlaceholder() {
        InstrumentPanel panel = new SimpleInstrumentPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        return panel;
    }


    private ContractSelector createSelectorPanel() {
        return new ContractSelector(this);
    }

    /**
     * Does nothing while selectorPanel is still unset; otherwise the contract's formula is
     * simplified before it is applied.
     */
    public void setContract(Contract c){
        if(selectorPanel == null)
            return;

        c = ContractFactory.getInstance().simplifyFormula(c);
        applyContract(c);
    }

    /**
     * Re-posts itself to the event thread when called from elsewhere. A null contract resets every
     * panel to the empty view; otherwise side panels are cleared and the contract is displayed
     * only when the selector did not already hold an equal contract, so reapplying the same
     * contract does not reload its data.
     */
    private void applyContract(Contract c){
        if(!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(() -> applyContract(c));
            return;
        }

        if(c == null)
            setEmptyView();
        else{
            showFullView();
            if(selectorPanel.selectContract(c))
                displayContract(c);
        }
    }

    /**
     * Clears the side panels of all three cards; a failure is reported rather than thrown so
     * applyContract still goes on to select the contract.
     */
    private void showFullView() {
        try {
            instrumentPanel.clearPanels();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Enable full view");
        }
    }

    /**
     * Empties the selector's contract list, clears the detail panel and resets each card's data.
     */
    private void setEmptyView() {
        try {
            selectorPanel.initializeSelector();
            detailPanel.clearData();
            instrumentPanel.resetPanels();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Set an empty view");
        }
    }

    /**
     * Contracts that ContractFactory cannot resolve, or whose quantity is zero, are shown at once
     * with a DetailsModel built from the contract itself; all others go to an InstrumentLookupTask
     * run by SwingUtils.runLargeOperation. Any failure is reported with the contract in the
     * message instead of propagating.
     */
    public void displayContract(final Contract c) {
        try {
            if (!ContractFactory.getInstance().canResolve(c) || ContractFactory.getInstance().isZeroQuantity(c)) {
                final DetailsModel details = DetailsModel.create(c);
                updateDetailPanel(c);
                instrumentPanel.displayContract(c, details);
                return;
            }
            SwingUtils.runLargeOperation( new InstrumentLookupTask(this, c));

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ContentPane.contractSubmitted() - " + c);
        }
    }

    /**
     * Rebuilds the detail panel only when the strategy check disagrees with whether the current
     * panel is a DetailedInstrumentPanel: a strategy contract while a non-detailed panel is in
     * place triggers InstrumentPanel.create, and so does a non-strategy contract while a detailed
     * one is shown.
     */
    private void updateDetailPanel(Contract c) {
        boolean fullPane = ContractFactory.getInstance().isStrategy(c);
        boolean isSimple = detailPanel instanceof DetailedInstrumentPanel;

        if ((fullPane && !isSimple) || (!fullPane && isSimple)) {
            // The old panel is removed and disposed before its replacement is created.
            contentPanel.remove(detailPanel);
            detailPanel.dispose();
            detailPanel = InstrumentPanel.create(c);
            detailPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1;
            // Index 1 keeps the new panel right after the selector in component order, which
            // relative grid placement turns into the same first-row cell the old panel had.
            contentPanel.add(detailPanel, gridBagConstraints, 1);
            // A freshly created panel has no theme yet, so the stored look is applied to it.
            detailPanel.applyTheme(settings.getLook());
        }

        detailPanel.setInstrument(c);

    }

    @Override
    public void actionPerformed(String command) {
        if (command.equals("contract field")) {
            LoadContractUndo start = new LoadContractUndo(owner.getFrameName(), currentContract);

            Optional<Contract> selectedContract = selectorPanel.getSelectedContract();

            if (selectedContract.isPresent()) {
                currentContract = selectedContract.get();
                displayContract(currentContract);

                LoadContractUndo end = new LoadContractUndo(owner.getFrameName(), currentContract);
                UndoManager.ensureInstance().addUndoable(start, end);
            }else {
                currentContract = null;
            }
        }
    }

    public void applyDisplaySettings(InstrumentSettings displaySettings){
        // A contract saved in the settings goes through setContract before the look is applied.
        displaySettings.getContract().getContract().ifPresent( c -> setContract((Contract) c));
        applyTheme(displaySettings.getLook());
    }

    /**
     * Runs on the event thread. Sets a plain Arial font of the look's size on this pane and its
     * children, then passes the look to each child and applies the look's background and grid
     * colors.
     */
    public void applyTheme(LookSettings look){
        if(!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater( () -> applyTheme(look));
            return;
        }

        int fontSize = look.getFontSize();
        setFont(FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, fontSize, FontStyle.STYLE_PLAIN));
        setBackground(look.getColor("background"));
        selectorPanel.applyTheme(look);
        detailPanel.applyTheme(look);
        instrumentPanel.applyTheme(look);
        applyBackground(look.getColor("grid"));
    }

    public void applySelectorSettings(InstrumentSettings displaySettings) {
        selectorPanel.applyDisplayContract(displaySettings);
    }

    @Override
    public void setFont(Font f) {
        // Re-posts itself to the event thread, and skips the whole call, including the superclass
        // update, until the selector exists, because buildLayout creates the children.
        if(!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater( () -> setFont(f));
            return;
        }

        if (selectorPanel == null)
            return;

        super.setFont(f);

        selectorPanel.setFont(f);
        detailPanel.setFont(f);
        instrumentPanel.setFont(f);
    }

    /**
     * Grid color reaches only the instrument panel's cards.
     */
    private void applyBackground(Color gridColor){
        instrumentPanel.applyColor(gridColor);
    }

    /**
     * Collects the selector's focusable components into a new list and returns a view of it.
     */
    public ObjectListView captureState() {
        ObjectList traits = new ObjectList();

        selectorPanel.writeState(traits);

        return traits.getView();
    }

    public void applyColorMode(ColorRole role) {
        instrumentPanel.applyColorMode(role);
    }

    /**
     * The mode flag is not read; any price mode change redisplays the selector's current contract,
     * if one is selected.
     */
    @Override
    public void modeChanged(boolean modeEnabled) {
        if (selectorPanel != null) {
            selectorPanel.getSelectedContract().ifPresent(c -> displayContract(c));
        }
    }

    /**
     * Reads the selector directly, so it can differ from currentContract, which only the selector
     * event updates; returns null when nothing is selected.
     */
    public Contract getCurrentContract() {
        Optional<Contract> optional = selectorPanel.getSelectedContract();
        if (optional.isPresent())
            return optional.get();
        return null;
    }
}
