/*
 * Shows a popup that asks the user to confirm an action on one RFQ and records the answer. The
 * constructor reads the RFQ's contract, type, side and quantity once and turns each into a bold
 * label. It lays them out beside a large icon, above a warning line and a yes/no button pane.
 * Button commands arrive through onCommand, which sets the confirmed flag before asking the popup
 * to close, so a caller reads isConfirmed after the popup is gone. dispose unhooks the font
 * listener that the constructor attached.
 */
package CVS.rfq;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.shapes.ColorBorder;
import CVS.IconLoader;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.quotes.Side;
import CVS.quotes.Rfq;
import CVS.quotes.RfqType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/*
 * ! Popup for canceling an Rfq.
 */
public class RfqConfirmationPanel extends PopupContent {

    /**
     * Button pane whose font is kept in step through the popup's action listener; the same
     * listener is removed in dispose.
     */
    private OkCancelPane confirmToggle;

    /**
     * Defaults to false, so a popup closed by any route other than the two button commands reports
     * not confirmed.
     */
    private boolean confirmed;

    public RfqConfirmationPanel( Rfq rfq ) {
        setTitle( Messages.getMessage( "General", "Confirmation" ) );

        confirmToggle = new OkCancelPane( 0, 5, "Yes", "No" );
        // Registers this popup's action listener for font updates; dispose must call removeFont
        // with the same listener.
        confirmToggle.updateFont( getActionListener() );

        AutoSizeLabel icon = new AutoSizeLabel( "" );
        icon.setIcon( IconLoader.loadIcon( "Confirmation large" ) );

        AutoSizeLabel info = new AutoSizeLabel( Messages.getMessage( "RFQ", "id_remove_quote_request" ) );

        AutoSizeLabel warn = new AutoSizeLabel( Messages.getMessage( "RFQ", "id_continue_confirmation" ) );

        warn.setHorizontalAlignment( SwingConstants.CENTER );

        ComponentPanel topAligned = new ComponentPanel();

        topAligned.setBackground( Color.WHITE );
        topAligned.setLayout( new BorderLayout() );

        topAligned.add( icon, BorderLayout.CENTER );
        topAligned.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        ComponentPanel rfqInfo = new ComponentPanel();

        rfqInfo.setBackground( Color.WHITE );

        Contract contract = rfq.getContract();

        // A missing contract shows an empty cell rather than failing; the type below is handled
        // the same way.
        AutoSizeLabel contractDisplay = new AutoSizeLabel( contract == null ? "" : contract.toString() );
        contractDisplay.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_BOLD ) );

        RfqType type = rfq.getType();

        AutoSizeLabel typeDisplay = new AutoSizeLabel( type == null ? "" : type.toString() );
        typeDisplay.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_BOLD ) );

        Side side = rfq.getSide();

        // A null side is shown as the localized undisclosed text, not as an empty cell.
        AutoSizeLabel sideDisplay = new AutoSizeLabel( side == null ? Messages.getMessage( "RFQ",
                        "id_side_undisclosed" ) : side.toString() );
        sideDisplay.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_BOLD ) );

        int qty = rfq.getQuantity();
        // Only positive quantities are printed as numbers: 25 shows "25", while 0 or -5 show the
        // localized zero-quantity text.
        AutoSizeLabel qtyDisplay = new AutoSizeLabel( qty > 0 ? String.valueOf( qty ) : Messages.getMessage( "RFQ", "id_qty_zero" ) );
        qtyDisplay.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_BOLD ) );

        // Four rows of caption/value pairs are filled left to right, so the add order below must
        // keep each caption directly before its value.
        rfqInfo.setLayout( new GridLayout( 4, 2 ) );
        rfqInfo.add( new AutoSizeLabel( Messages.getMessage( "OrderEntry", "Contract" ) ) );
        rfqInfo.add( contractDisplay );
        rfqInfo.add( new AutoSizeLabel( Messages.getMessage( "OrderEntry", "id_type" ) ) );
        rfqInfo.add( typeDisplay );
        rfqInfo.add( new AutoSizeLabel( Messages.getMessage( "OrderEntry", "Side" ) ) );
        rfqInfo.add( sideDisplay );
        rfqInfo.add( new AutoSizeLabel( Messages.getMessage( "OrderEntry", "Qty" ) ) );
        rfqInfo.add( qtyDisplay );

        // getBackground() is read here, before the panel's own background is set to white at the
        // end of the constructor, so the border darkens whatever background the popup has at this
        // point.
        rfqInfo.setBorder( BorderFactory.createCompoundBorder( new ColorBorder( getBackground().darker() )
                        , BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );

        ComponentPanel firstRow = new ComponentPanel();

        firstRow.setBackground( Color.WHITE );
        firstRow.setLayout( new BorderLayout( 5, 5 ) );

        firstRow.add( info, BorderLayout.NORTH );
        firstRow.add( rfqInfo, BorderLayout.CENTER );

        ComponentPanel center = new ComponentPanel();

        center.setBackground( Color.WHITE );
        center.setLayout( new BorderLayout( 5, 5 ) );

        // The icon sits on the left, and the intro text and detail grid take the remaining width.
        center.add( topAligned, BorderLayout.WEST );
        center.add( firstRow, BorderLayout.CENTER );

        ComponentPanel contents = new ComponentPanel();

        contents.setBackground( Color.WHITE );
        contents.setLayout( new BorderLayout( 5, 15 ) );

        contents.add( center, BorderLayout.CENTER );
        contents.add( warn, BorderLayout.SOUTH );

        setLayout( new BorderLayout( 5, 15 ) );

        add( contents, BorderLayout.CENTER );
        add( confirmToggle, BorderLayout.SOUTH );

        setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        setBackground( Color.WHITE );
    }

    @Override
    public void dispose() {
        if (canClose())
            return;

        // Removes the font listener before the pane and the popup are disposed, so no font update
        // reaches a disposed pane.
        confirmToggle.removeFont( getActionListener() );
        confirmToggle.dispose();
        super.dispose();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    protected void onCommand( String command ) {
        // The flag is set before requestClose, so anything reacting to the close already sees the
        // final answer.
        if (command.equals( "Ok" )) {
            confirmed = true;
            requestClose();
        }

        else if (command.equals( "Cancel" )) {
            confirmed = false;
            requestClose();
        }

        else
            super.onCommand( command );
    }
}
