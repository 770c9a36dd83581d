/*
 * Popup that asks the user to confirm placing orders. It shows the given styled text in a
 * scrolling info panel between a question label and an OK/Cancel pane. A DialogActionHandler on
 * the pane sets confirmed and closes the popup, and isConfirmed reports that flag afterwards.
 */
package CVS.orderentry.grid;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

class OrderPlacementDialog extends PopupContent {

	// controller
	final GridDataModel controller;
	
	// ui elements
	private InfoPanel2 ordersTable;
	
	/**
	 * Starts false, so a popup closed without either button reads as not confirmed. It is
	 * package-visible because DialogActionHandler writes it.
	 */
	boolean confirmed= false;
	
	public OrderPlacementDialog(GridDataModel controller,StyledTextPanel content) {
            super();
            this.controller= Objects.requireNonNull(controller);
            DialogActionHandler actionListener= new DialogActionHandler(this);
            this.ordersTable= new InfoPanel2();
            this.ordersTable.setContent(content);
            this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.setLayout(new BorderLayout());
            this.setTitle(Messages.getMessage("OrderEntry", "Place Orders"));            
            
            AutoSizeLabel messageLabel= new AutoSizeLabel("Are you sure you want to place the following orders?");
            
            // OK / cancel panel
            OkCancelPane buttonPane= new OkCancelPane(0);            
            
            ComponentPanel ppmpanel= new TransparentPanel();
            ppmpanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            ppmpanel.add(messageLabel,BorderLayout.WEST);
            
            //Order table panel
            JScrollPane scrollPane= new JScrollPane(ordersTable);
            
            buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
            buttonPane.setListener(actionListener);
            add(ppmpanel,BorderLayout.NORTH);
            add(scrollPane,BorderLayout.CENTER);
            add(buttonPane,BorderLayout.SOUTH);            
            setResizable(true);
            // The popup starts 200 high, and setResizable lets the user enlarge it for long order
            // lists.
            setHeight(200);
	}	
	
	public boolean isConfirmed() {
		return confirmed;
	}	
}
