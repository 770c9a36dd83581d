/*
 * Builds the popup telling the user that automated trading is not permitted for this order's
 * market. The layout matches InteractiveConfirmDialog: the order type and contract form the
 * heading, one warning line sits in the centre and a warning icon on the west side. A
 * ContingencyRestrictionPane takes the place of the yes/no panel at the bottom. The pane receives
 * the popup's action listener through applyTheme in the constructor and gives it up through
 * removeTheme in release. A "Close" command reaching onCommand requests close, and there is no
 * result to read.
 */
package CVS.contingency2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

//--------------------------------------------------------------------
//
// Notion: the class is an implementation of a dialog informing the user
//         that an order routing algorithm is restricted for the market
//	
//--------------------------------------------------------------------		

class RestrictionDialog extends PopupContent {

	// input
	
	private AbstractOrder order;
   private AccountDescription account;
   
	// layout
	
	private ContingencyRestrictionPane buttonPanel;
	
   //--------------------------------------------------------------------
	//
	// constructor/creator
	//
	//--------------------------------------------------------------------		

	public RestrictionDialog(AbstractOrder order, AccountDescription account) {
	
		super();

		this.order = order;
		this.account = account;
		
		// create layout
		
		buttonPanel = new ContingencyRestrictionPane();
		// Hands the popup's action listener to the pane; release must pass the same listener to
		// removeTheme.
		buttonPanel.applyTheme(getActionListener());
		
		// fill the layout
		
		buildContent();
	}

	//--------------------------------------------------------------------
	//
	// release data
	//
	//--------------------------------------------------------------------	

	@Override
	public void release() {
	   if (canClose())  return;
		
		// Disconnects the listener before releasing the pane, then drops the order and account.
		buttonPanel.removeTheme(getActionListener());
	   buttonPanel.release();
	     	   
	   order = null;
	   account = null;

	   super.release();
	}
	
   //--------------------------------------------------------------------
	//
	// build content
	//
	//--------------------------------------------------------------------		

	private void buildContent() {
		
		try {
         // Empty heading without an order; otherwise the order type's display name, " on ", and
         // the contract.
         String title = "";
         if (order != null)  
            title = order.getOrderType().getDisplayName() + " on " + order.getContract();
   		AutoSizeLabel titleLabel = new AutoSizeLabel(title);
		
         TransparentPanel topPanel = new TransparentPanel();
         topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
         topPanel.add(Box.createHorizontalGlue());
         topPanel.add(titleLabel);
         topPanel.add(Box.createHorizontalGlue());
         topPanel.setBorder(BorderFactory.createEmptyBorder(10,10, 10, 10));
		
         // The single message gives a one-row grid.
         String[] message = warningMessages();
         AutoSizeLabel[] messageLabel = new AutoSizeLabel[message.length];
         for (int i=0; i<message.length; i++) {
   			String s = message[i];
            messageLabel[i] = new AutoSizeLabel(s);
            messageLabel[i].setHorizontalAlignment(SwingConstants.CENTER);
         }
            
         TransparentPanel messagePanel = new TransparentPanel();
         messagePanel.setLayout(new GridLayout(messageLabel.length, 1));
         for (int i=0; i<messageLabel.length; i++)
            messagePanel.add(messageLabel[i]);
            
         TransparentPanel centerPanel = new TransparentPanel();
         centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
         // Glue with a 10-pixel strut above and a 20-pixel strut below centres the message
         // vertically with more room beneath it.
         centerPanel.add(Box.createVerticalGlue());
         centerPanel.add(Box.createVerticalStrut(10));
         centerPanel.add(messagePanel);
         centerPanel.add(Box.createVerticalStrut(20));
         centerPanel.add(Box.createVerticalGlue());
         
   		JLabel iconLabel = new JLabel(IconLoader.loadIcon("Warning large"));
   		
   		TransparentPanel westPanel = new TransparentPanel();
   		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.X_AXIS));
   		westPanel.add(Box.createHorizontalGlue());
   		westPanel.add(iconLabel);
   		westPanel.add(Box.createHorizontalGlue());
			// Icon column width set to 60 through setWidth2.
			westPanel.setWidth2(60);
			
			// Same arrangement as the confirmation dialog: heading north, message centre, icon
			// west, pane south.
			setLayout(new BorderLayout());
			add(topPanel, BorderLayout.NORTH);
			add(centerPanel, BorderLayout.CENTER);
			add(westPanel, BorderLayout.WEST);
			add(buttonPanel, BorderLayout.SOUTH);
			
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			setBackground(Color.WHITE);
			
			// The account, when given, is shown in the popup title.
			if (account != null)  setTitle(Messages.getMessage("OrderEntry", "Account") + ": " + account);
			
         // The bold font is passed to the pane's setFont after the pane is built.
         Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
         titleLabel.setFont(font);
         buttonPanel.setFont(font);
			
		} catch (Throwable e) {			
			// Failures are reported with the same text the confirmation dialog uses and leave the
			// popup partly built.
			ErrorReporter.report(e, getClass(), "CONT - contingency confirmation: build");			
		}	
	}

	private String[] warningMessages() {

      // Only the entitlement line, without the two lines that ask whether to continue.
      return new String[] {
            "Your current entitlements do not permit automated trading for this market."}; 
	}
			
	//--------------------------------------------------------------------
	//
	// handle events
	//
	//--------------------------------------------------------------------	

	@Override
	protected void onCommand(String command) {
		// Only "Close" is handled here; every other command goes to the popup base class.
		if (command == "Close")  {
			requestClose();
		} else {
			super.onCommand(command);
		}
	}
}
