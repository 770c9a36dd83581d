package CVS.q.z.rfqdialog;

import CVS.quotes.RfqType;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;

/**
 * Popup for placing one RFQ: an entry panel above a Place and Cancel button row. The place flow
 * runs in onCommand, and isPlaced reports the outcome to the caller.
 */
public class PlaceRfqPanel extends PopupContent {

    RfqEntryPanel entry;
    private ComponentButton placeButton, cancelButton;
    private ButtonListener buttonListener;
    private boolean placed;

    /**
     * Create a new PlaceRfqPanel for the given contract.
     */
    public PlaceRfqPanel(Contract cntr) {
        // Specify Place RFQ dialog title
        setTitle(Messages.getMessage("RFQ", "Place RFQ"));

        // Build entry panel
        entry = new RfqEntryPanel();

        // Build Place and Cancel buttons
        placeButton = new ComponentButton("place_rfq");
        placeButton.setText(Messages.getMessage("MenuItems", "id_place_rfq"));
        placeButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        placeButton.setFixedWidth(120);
        cancelButton = new ComponentButton("cancel");
        cancelButton.setText(Messages.getMessage("General", "Cancel"));
        cancelButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        cancelButton.setFixedWidth(120);

        // Build layout and add listeners
        buildLayout();
        // destroy removes the same listener from getActionListener, so both calls must return one
        // shared instance.
        placeButton.addFireListener(getActionListener());
        cancelButton.addFireListener(getActionListener());

        // Create StartStopListener that forwards start and stop from the entry panel
        // to onCommand("place_rfq") and onCommand("cancel")
        buttonListener = new ButtonListener(this);
        // The field keeps this listener so destroy can remove the exact instance added here.
        entry.addListener(buttonListener);

        // Load entry panel with an "empty" RfqRequest
        entry.loadRequest(new RfqRequest(cntr, RfqType.TRADEABLE, null, 0));
    }

    /**
     * Listeners are detached before the buttons and entry panel are disposed, so no event reaches
     * a component that is being torn down.
     */
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        
        // Remove the entry panels internal StartStopListener
        entry.removeListener(buttonListener);
        buttonListener = null;

        // Remove the buttons internal ActionListener
        placeButton.removeFireListener(getActionListener());
        cancelButton.removeFireListener(getActionListener());

        // Dispose buttons and entry panel
        placeButton.dispose();
        cancelButton.dispose();
        entry.destroy();
        super.destroy();
    }

    private void buildLayout() {
        ComponentPanel buttons = new ComponentPanel();
        // One row of two equal cells with 10 pixels between them, so both buttons get the same
        // width.
        buttons.setLayout(new GridLayout(1, 2, 10, 0));
        buttons.add(placeButton);
        buttons.add(cancelButton);
        placeButton.setUI(StyledButtonUI.createConfirmation());
        cancelButton.setUI(StyledButtonUI.createRegular());

        // Set the button row height from the font height
        int minHeight = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 10;
        // Example: a plain font 16 pixels high gives a 26-pixel button row.
        buttons.setHeight2(minHeight);

        this.setLayout(new BorderLayout(20, 20));
        this.add(entry, BorderLayout.CENTER);
        this.add(buttons, BorderLayout.SOUTH);

        // Add spacing around the entire panel
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    protected void onCommand(String command) {
        if (command == "place_rfq") {
            // Create a request from the entry panel
            RfqRequest request = entry.buildRequest();
            // A null request means no contract, or a resolvable one the factory could not
            // normalise. The user sees an error and the panel stays open.
            if (request != null) {
                // Prompt user for place confirmation
                ConfirmationDialog dialog = new ConfirmationDialog(request);
                dialog.showPopupOnTop(this, true);
                // The choice is read only after showPopupOnTop returns. The dialog is destroyed
                // afterwards whether or not the user confirmed.
                boolean placeRfq = dialog.isConfirmed();
                if (placeRfq) {
                    // Placement is queued instead of run inside this handler. Nothing is submitted
                    // when the user declines.
                    SwingUtils.invokeLater(new RfqSubmitTask(this, placeButton, request));
                }
                dialog.destroy();
            } else {
                MessageWindow msg = new MessageWindow("Invalid contract. Please correct and try again.", true, MessageWindow.errorLevel);
                msg.show(this, "Place RFQ Error", true);
                msg.destroy();
            }
        } else if (command == "cancel") {
            // Cancel, from the button or from the entry panel's listener, closes without placing,
            // so isPlaced stays false.
            requestClose();
        } else {
            super.onCommand(command);
        }
    }

    /**
     * Handles the result of placing the RFQ.
     *
     * @param success true if the RFQ has been successfully placed or false otherwise.
     * @param reason  the reason if the RFQ request was rejected.
     */
    void onPlaceResult(boolean success, String reason) {
        if (success) {
            placed = true;
            requestClose();
        } else {
            MessageWindow msg = new MessageWindow(reason, true, MessageWindow.errorLevel);
            msg.setTitle(Messages.getMessage("General", "RFQ"));
            msg.showPopupOnTop(this, true);
            msg.destroy();
        }
    }

    /**
     * True only once onPlaceResult has received a success. A cancelled or failed panel reports
     * false.
     */
    public boolean isPlaced() {
        return placed;
    }

    public void setEntryEnabled(boolean enabled) {
        entry.setEntryEnabled(enabled);
    }

    @Override
    protected void beforeShow() {
        // Focus the contract field
        RequestFocusTask task = new RequestFocusTask(this);
        // Focus is requested through invokeLater, so it runs after this method has returned rather
        // than inside it.
        SwingUtils.invokeLater(task);
    }

}
