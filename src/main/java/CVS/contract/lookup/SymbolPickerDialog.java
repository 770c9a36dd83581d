/*
 * Builds a popup holding one contract lookup pane in multiple-selection mode above Ok and Cancel
 * buttons. Symbols passed in are turned into contracts for display, and getSymbols turns the
 * pane's contracts back into their instruments. onCommand records whether Ok or Cancel closed the
 * popup, for isOk to report. destroy detaches the shared action listener from both parts before
 * destroying them.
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
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractConverter;
import CVS.contract.Security;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Allows user to choose symbols.
 */
public class SymbolPickerDialog extends PopupContent {
    private ContractLookupPane symbolPanel;
    private OkCancelPane buttonPanel;
    /**
     * Set true by Ok and false by Cancel; false until one of them arrives.
     */
    private boolean okPressed;

    public SymbolPickerDialog() {
        this(null);
    }

    public SymbolPickerDialog(ObjectListView symbols) {
        this(symbols, null);
    }

    public SymbolPickerDialog(ObjectListView symbols, ContractState state) {
        // The title is fixed here, because this dialog has no type selector to change it.
        setTitle(Messages.getMessage("General", "id_symbols_lookup"));

        if (state == null) {
            state = new ContractState(true, false, true, true, true, true, true, true);
        }

        // This button pane gets explicit Ok and Cancel labels and icons, and those labels are the
        // commands onCommand checks.
        buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 5, "Ok", "Cancel", IconLoader.loadIcon("ok"),
                IconLoader.loadIcon("cancel"));
        buttonPanel.addListener(getActionListener());
        // Any command from this pane falls through onCommand to super.
        symbolPanel = new ContractLookupPane("", SelectionMode.MULTIPLE, state);
        symbolPanel.addListener(getActionListener());
        // The layout is built before the symbols are loaded, so the pane is already in place when
        // setInstruments runs.
        buildLayout();

        // A null or empty symbols view leaves the panel empty; each given symbol is passed through
        // the plain contract of that symbol before it is shown.
        if ((symbols != null) && (symbols.size() > 0)) {
            ObjectList temp = new ObjectList(symbols.size());

            for (int i = 0; i < symbols.size(); i++) {
                Security security = (Security) symbols.get(i);
                // Each element must be a Security, or the cast throws ClassCastException.
                temp.add(ContractConverter.contractFor(security));
            }

            symbolPanel.setInstruments(temp.getView());
            temp.release();
        }
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        symbolPanel.removeListener(getActionListener());
        symbolPanel.destroy();
        buttonPanel.removeListener(getActionListener());
        buttonPanel.destroy();
        super.destroy();
    }

    /**
     * Post-condition the return result maybe null.
     */
    public ObjectListView getSymbols() {
        // A null from the pane passes through as null. Otherwise each element must be a Contract
        // and is replaced by its instrument in the same order, so three contracts give three
        // instruments.
        ObjectListView symbols = symbolPanel.getInstruments();

        if (symbols == null) {
            return null;
        }

        ObjectList result = new ObjectList(symbols.size());

        for (int i = 0; i < symbols.size(); i++) {
            Contract c = (Contract) symbols.get(i);
            result.add(c.getInstrument());
        }

        return result.getView();
    }

    private void buildLayout() {
        // Button height is the plain default font's line height plus 10 pixels.
        int height = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 10;
        buttonPanel.setButtonHeight("Ok", height);
        buttonPanel.setButtonHeight("Cancel", height);
        setLayout(new BorderLayout(5, 5));
        add(symbolPanel, BorderLayout.CENTER);

        ComponentPanel southPanel = new ComponentPanel();
        southPanel.setLayout(new BorderLayout(5, 5));
        southPanel.add(buttonPanel, BorderLayout.CENTER);
        southPanel.add(new ToolsBarSeparator(Orientation.HORIZONTAL), BorderLayout.NORTH);
        southPanel.add(Box.createVerticalStrut(0), BorderLayout.SOUTH);
        add(southPanel, BorderLayout.SOUTH);
    }

    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            okPressed = true;
            requestClose();
        } else if (command.equals("Cancel")) {
            okPressed = false;
            requestClose();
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
