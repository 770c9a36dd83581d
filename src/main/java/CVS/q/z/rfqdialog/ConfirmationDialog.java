/*
 * Shows a yes/no popup that summarises an RfqRequest (contract, type, side and quantity) and
 * records whether the user agreed. The constructor builds the whole layout and hooks the button
 * bar to the popup's action listener. Button commands then arrive in onCommand, which sets the
 * confirmed flag and requests close. Callers such as PlaceRfqPanel show the popup, read
 * isConfirmed once it returns, and then call destroy to unhook the listener.
 */
package CVS.q.z.rfqdialog;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.shapes.ColorBorder;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.IconLoader;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

class ConfirmationDialog extends PopupContent {

    private OkCancelPane buttonBar;

    /**
     * False until an "Ok" command arrives; callers read it through isConfirmed after the popup
     * closes.
     */
    private boolean confirmed;

    public ConfirmationDialog(RfqRequest request) {
        setTitle(Messages.getMessage("General", "Confirmation"));

        // Create new button bar
        buttonBar = new OkCancelPane(0, 5, "Yes", "No");

        // Routes the bar's button commands through the popup's action listener into onCommand;
        // destroy removes this same listener.
        buttonBar.addListener(getActionListener());

        // Build new synopsis label
        AutoSizeLabel icon = new AutoSizeLabel("");
        icon.setIcon(IconLoader.loadIcon("Confirmation large"));
        AutoSizeLabel msgLbl = new AutoSizeLabel(Messages.getMessage("RFQ", "id_submit_quote_request"));

        AutoSizeLabel ask = new AutoSizeLabel(Messages.getMessage("RFQ", "id_continue_confirmation"));
        ask.setHorizontalAlignment(SwingConstants.CENTER);

        // Build icon panel
        ComponentPanel iconPanel = new ComponentPanel();
        iconPanel.setLayout(new BorderLayout());
        iconPanel.add(icon, BorderLayout.CENTER);
        iconPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        ComponentPanel sy = new ComponentPanel();

        // Build Contract, type, side and quantity
        AutoSizeLabel contract = new AutoSizeLabel(request.getContract() != null ? request.getContract().toString() : "");
        contract.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        AutoSizeLabel type = new AutoSizeLabel(request.getType() != null ? request.getType().toString() : "");
        type.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        // A null side means undisclosed (SideSelector.getSide returns null for it), so it shows
        // the localized undisclosed label.
        AutoSizeLabel side = new AutoSizeLabel(request.getSide() != null ? request.getSide().toString() : Messages.getMessage("RFQ", "id_side_undisclosed"));
        side.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        // Zero or a negative quantity shows the localized zero-quantity text; for example, 5 shows
        // "5" and 0 shows the message.
        AutoSizeLabel quantity = new AutoSizeLabel(request.getQuantity() > 0 ? String.valueOf(request.getQuantity()) : Messages.getMessage("RFQ", "id_qty_zero"));
        quantity.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        // The grid fills row by row, so each caption is followed by its bold value: contract,
        // type, side, quantity.
        sy.setLayout(new GridLayout(4, 2));
        sy.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "Contract")));
        sy.add(contract);
        sy.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_type")));
        sy.add(type);
        sy.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "Side")));
        sy.add(side);
        sy.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "Qty")));
        sy.add(quantity);
        // The outline colour is this popup's background darkened, with 5 pixels of padding inside
        // it.
        sy.setBorder(BorderFactory.createCompoundBorder(new ColorBorder(getBackground().darker()), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // Build center panel
        ComponentPanel sz = new ComponentPanel();
        sz.setLayout(new BorderLayout(5, 5));
        sz.add(msgLbl, BorderLayout.NORTH);
        sz.add(sy, BorderLayout.CENTER);

        // Build panel with icon and center panel
        ComponentPanel sz2 = new ComponentPanel();
        sz2.setLayout(new BorderLayout(5, 5));

        // Icon to the west
        sz2.add(iconPanel, BorderLayout.WEST);
        sz2.add(sz, BorderLayout.CENTER);

        // Build content for this component
        ComponentPanel sy2 = new ComponentPanel();
        sy2.setLayout(new BorderLayout(5, 15));
        sy2.add(sz2, BorderLayout.CENTER);
        sy2.add(ask, BorderLayout.SOUTH);

        setLayout(new BorderLayout(5, 15));
        add(sy2, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // Ensure that we have some spacing around all items
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Unhooks the listener added in the constructor before the bar and the popup itself are
        // destroyed.
        buttonBar.removeListener(getActionListener());
        buttonBar.destroy();
        super.destroy();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    protected void onCommand(String command) {
        // Only "Ok" sets confirmed to true; "Cancel" resets it, and any other command goes to the
        // superclass unchanged.
        if (command.equals("Ok")) {
            confirmed = true;
            requestClose();
        } else if (command.equals("Cancel")) {
            confirmed = false;
            requestClose();
        } else {
            super.onCommand(command);
        }
    }
}
