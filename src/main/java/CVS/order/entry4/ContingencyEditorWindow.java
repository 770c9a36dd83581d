/*
 * Builds and runs the popup used to edit a contingency order before it is accepted. The
 * constructor lays out a header, an optional account selector, the entry panel in a scroll pane,
 * the buttons, the entry's header row and a warning notice. It uses a vertical box layout, or a
 * grid-bag layout for a SpreadLeggerPanel. Account changes reach updateContingency through
 * RefreshActionListener, which pushes the account and its level into the entry panel. On Yes,
 * onCommand validates the entry, disables the buttons and hands a ContingencyConfirmTask to the
 * OEContingency context; that task sets confirmed and hides the popup, or schedules
 * ContingencyRefreshTask to re-enable the buttons.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.LimitedScrollPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.IconLoader;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.r.order.MessageView;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.contingency.OrderType;
import CVS.order.algo.AbstractOrder;
import CVS.order.cxlr.AccountPreviewPane;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

public class ContingencyEditorWindow extends PopupContent   
{

	/**
	 * Set to true only by ContingencyConfirmTask once the entry allows closing; callers read it
	 * through isConfirmed to tell an accepted edit from a cancelled one.
	 */
	boolean confirmed;
		
	private AccountPreviewPane accountPane;
	/**
	 * Package-private so ContingencyConfirmTask can ask it allowsClose; dispose sets it to null,
	 * so no method that touches it may run after dispose.
	 */
	ContingencyEntryPanel contingency;       
	
	/**
	 * Read by ContingencyRefreshTask to re-enable the buttons that onCommand disabled.
	 */
	YesNoCancelPane buttonPanel;
    
    /**
     * When true, the account pane is not added and the Yes handler skips the missing-account
     * check.
     */
    private boolean readOnly;
	private EditorWindowCallback changeListener;
    private RefreshActionListener accountListener;
		
	/**
	 * A SpreadLeggerPanel gets the grid-bag layout in buildGridLayout, and the rest of this
	 * constructor is skipped. Any other entry gets the box layout built here. Both listeners are
	 * created first because both paths register them.
	 */
	public ContingencyEditorWindow(MessageView messageView, ContingencyEntryPanel anEntry, boolean pReadOnly)
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(font);
		changeListener = new EditorWindowCallback(this);
		accountListener = new RefreshActionListener(this);

		OrderType ot = anEntry.getModel().getOrderType();
		contingency = anEntry;
        readOnly = pReadOnly;
	
		if (anEntry instanceof SpreadLeggerPanel)
		{
			buildGridLayout (messageView, pReadOnly);
		}
		else
		{			
			// TWAP and VWAP editors use the account pane constructor that also takes
			// AccountType.REGULAR; every other entry uses the constructor without it.
			if (anEntry instanceof TwapContingencyEditor || anEntry instanceof VWAPContingencyEditor) {
				accountPane = new AccountPreviewPane("", messageView, 2, AccountType.REGULAR);				
			}
			else {
				accountPane = new AccountPreviewPane("", messageView, 2);			
			}
			
			// lower bound for the account combo width
			int desired = (Math.max(fm.stringWidth("W") * 9, 123) + 10) * 2;
			            
			// but try to not show ALL characters if the screen is small
			int actual = Math.max(fm.stringWidth("W") * 20, accountPane.getComboWidth() + fm.stringWidth("a"));
			// Worked example with a 'W' width of 11: desired is (max(99, 123) + 10) * 2 = 266.
			// With a combo width of 300 and an 'a' width of 7, actual is max(220, 307) = 307,
			// capped at 0.8 * 1280 = 1024 on a 1280-wide screen, so the final width is max(307,
			// 266) = 307. The screen cap applies only when a positive width is reported, and
			// desired still wins over it.
			Dimension screen = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration());
			if (screen.width > 0) {
				actual = Math.min(actual, (int)(0.8*screen.width));
			}

   			accountPane.setComboWidth(Math.max(actual, desired));
   			accountPane.addListener(accountListener);
			
			accountPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				
			buttonPanel = new YesNoCancelPane(0, 10, "Ok", Messages.getMessage("Properties", "Default for New"), "Cancel");
			buttonPanel.addIconButton("No", (ImageIcon)null);
			
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // The pane's commands reach onCommand through the listener from getActionListener; No
            // is added as an extra button after the three labelled ones.
            buttonPanel.addListener(getActionListener());
		
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			HashMap variables = new HashMap(2);
			variables.put("contingency", anEntry.getModel().getOrderType().getDescription());
			variables.put("separator", "\n");
		
			// The mail_contingency message is filled with the order type description and a newline
			// separator, then split on ': ' into a bold label and its value. The text must contain
			// ': ', or parts[1] throws ArrayIndexOutOfBoundsException.
			String header = Messages.getMessage("OrderEntry", "mail_contingency", variables);
			header = header.trim();
            String parts[] = header.split(": ");
			
			ComponentPanel headerPanel = createLabelRow(parts[0] + ":", parts[1]);
        	headerPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        	
        	ComponentPanel topPanel = new ComponentPanel();
        	topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
				 		                                         		
            add(headerPanel);
            
            // The account selector is shown only for entry order types other than SPREAD_LEGGER,
            // and only when the window is editable; the same test guards the account check in
            // onCommand.
            boolean hasAccountPane = OrderType.isEntry(ot) && ot != OrderType.SPREAD_LEGGER;
            if (hasAccountPane && !readOnly) {
	        	topPanel.add(accountPane);
	        }

	        topPanel.add(anEntry);
	        
	        LimitedScrollPane limitedScroll = new LimitedScrollPane(topPanel);
	        try
	        {
	        	// The scroll step follows the font size when it is above 9 and is 12 otherwise: a
	        	// 13-point font scrolls 13 pixels per unit, an 8-point font 12. A failure here is
	        	// reported and the window is still built.
	        	int unit = 12;
	        	if (font != null && font.getSize() > 9) unit = font.getSize();
                limitedScroll.getVerticalScrollBar().setUnitIncrement(unit);
                limitedScroll.getHorizontalScrollBar().setUnitIncrement(unit);

	        }
	        catch (Throwable ex)
	        {
	        	ErrorReporter.report(ex, this.getClass(), "Contingency EditorWindow - try setting scroll unit increment");
	        }	        
	        add(limitedScroll);
	        
	        add(buttonPanel);
	        
	        // bottom content panel
	        ComponentPanel bottomContentPanel = new ComponentPanel();
	        bottomContentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 7), BorderFactory.createEtchedBorder(EtchedBorder.RAISED)));
	        bottomContentPanel.setLayout(new BoxLayout(bottomContentPanel, BoxLayout.X_AXIS));
	       
	        // The entry panel supplies its own header row, shown in an etched frame below the
	        // buttons.
	        bottomContentPanel.add(anEntry.getHeaderRow());	        	       
	        add(bottomContentPanel);
	        
			// Each of the five warning messages starts its own block, whereas the grid layout
			// groups them as three and two.
			StyledTextPanel warningText = new StyledTextPanel();
			warningText.startBlock((byte) 1);
			warningText.appendText(Messages.getMessage ("OrderEntry", "id_warning_contingency_orders_1"));
	        warningText.startBlock((byte) 1);
	        warningText.appendText(Messages.getMessage ("OrderEntry", "id_warning_contingency_orders_2"));
	        warningText.startBlock((byte) 1);
	        warningText.appendText(Messages.getMessage ("OrderEntry", "id_warning_contingency_orders_3"));	        
	        warningText.startBlock((byte) 1);
	        warningText.appendText(Messages.getMessage ("OrderEntry", "id_warning_contingency_orders_4"));
	        warningText.startBlock((byte) 1);
	        warningText.appendText(Messages.getMessage ("OrderEntry", "id_warning_contingency_orders_5"));
			
			ComponentPanel contingencyWarningPanel = new ComponentPanel();
			contingencyWarningPanel.setLayout(new BoxLayout(contingencyWarningPanel, BoxLayout.X_AXIS));
			contingencyWarningPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			JLabel warningIconLabel = new JLabel(IconLoader.loadIcon("Warning large"));
			contingencyWarningPanel.add(warningIconLabel);
			contingencyWarningPanel.add(Box.createHorizontalStrut(10));
			contingencyWarningPanel.add(new InfoPanel2(warningText));
			add(contingencyWarningPanel);
            
            // The price listener is registered after the layout is built. The first
            // updateContingency runs only when editable, so a read-only window never pushes an
            // account or offset into the entry.
            anEntry.addPriceListener(changeListener);
            if (!pReadOnly) {
	            updateContingency();
            }
        }
    }

    /**
     * Builds the same content as the box path for SpreadLeggerPanel entries, but on a
     * GridBagLayout with one row per component in column 0, and without the screen-size cap on the
     * combo width.
     */
    private void buildGridLayout(MessageView messageView, boolean pReadOnly) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(font);

        OrderType ot = contingency.getModel().getOrderType();

        accountPane = new AccountPreviewPane("", messageView, 2);
        
        // The combo width is max(20 'W' widths, current width plus one 'a'): with a 'W' of 11, a
        // combo of 200 and an 'a' of 7 this gives max(220, 207) = 220.
        accountPane.setComboWidth(Math.max(fm.stringWidth("W") * 20, accountPane.getComboWidth() + fm.stringWidth("a")));
        
        accountPane.addListener(accountListener);
        
        accountPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
        buttonPanel = new YesNoCancelPane(0, 10, "Ok", Messages.getMessage("Properties", "Default for New"), "Cancel");
        buttonPanel.addIconButton("No", (ImageIcon)null);
        
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.addListener(getActionListener());
    
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        setLayout(new GridBagLayout());
        
        HashMap variables = new HashMap(2);
        variables.put("contingency", contingency.getModel().getOrderType().getDescription());
        variables.put("separator", "\n");
    
        String header = Messages.getMessage("OrderEntry", "mail_contingency", variables);
        header = header.trim();
        String values[] = header.split(": ");
  
        ComponentPanel headerPanel = createLabelRow(values[0] + ":", values[1]);
        headerPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        
        ComponentPanel topPanel = new ComponentPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        
        boolean hasAccountPane = OrderType.isEntry(ot) && ot != OrderType.SPREAD_LEGGER;
        if (hasAccountPane && !pReadOnly) {
            topPanel.add(accountPane);
        }

        topPanel.add(contingency);
        
        LimitedScrollPane limitedScroll = new LimitedScrollPane(topPanel);
        try
        {
            int unit = 12;
            if (font != null && font.getSize() > 9) unit = font.getSize();
            limitedScroll.getVerticalScrollBar().setUnitIncrement(unit);
            limitedScroll.getHorizontalScrollBar().setUnitIncrement(unit);

        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, this.getClass(), "Contingency EditorWindow - try setting scroll unit increment");
        }        
        
        // GridBagLayout copies the constraints on each add, so changing gridy and insets
        // afterwards affects only the rows added later.
        GridBagConstraints gbcConstraints = new GridBagConstraints();
        gbcConstraints.gridx = 0;
        gbcConstraints.gridy = 0;
        gbcConstraints.anchor = GridBagConstraints.NORTHWEST;
        
        gbcConstraints.fill = GridBagConstraints.HORIZONTAL;
        gbcConstraints.insets = new Insets(0, 10, 0, 0);
        
        add(headerPanel, gbcConstraints);
        gbcConstraints.gridy++;
        add(limitedScroll, gbcConstraints);
        gbcConstraints.gridy++;
        add(buttonPanel, gbcConstraints);
        
        // bottom content panel
        ComponentPanel bottomContentPanel = new ComponentPanel();
        bottomContentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 7), BorderFactory.createEtchedBorder(EtchedBorder.RAISED)));
        bottomContentPanel.setLayout(new BoxLayout(bottomContentPanel, BoxLayout.X_AXIS));
       
        bottomContentPanel.add(contingency.getHeaderRow());                   
        gbcConstraints.gridy++;
        // The header row is indented 18 pixels and kept 10 pixels from the right edge; these
        // insets carry over to the notice row.
        gbcConstraints.insets.left = 18;
        gbcConstraints.insets.right = 10;
        add(bottomContentPanel, gbcConstraints);
        
        // Here the five messages fall into two blocks: messages 1 to 3, then messages 4 and 5.
        StyledTextPanel warningText = new StyledTextPanel();
        warningText.startBlock((byte) 1);
        warningText.appendText(Messages.getMessage ("OrderEntry", "id_warning_contingency_orders_1"));
        warningText.appendText(Messages.getMessage ("OrderEntry", "id_warning_contingency_orders_2"));
        warningText.appendText(Messages.getMessage ("OrderEntry", "id_warning_contingency_orders_3"));
        warningText.startBlock((byte) 1);
        warningText.appendText(Messages.getMessage ("OrderEntry", "id_warning_contingency_orders_4"));
        warningText.appendText(Messages.getMessage ("OrderEntry", "id_warning_contingency_orders_5"));
        
        // The notice sits in a white rounded panel, with the warning icon on the west side and the
        // text in the centre.
        RoundedPanel noticePanel = new RoundedPanel(10, 10);
        noticePanel.setBackground(Color.WHITE);
        noticePanel.setLayout(new BorderLayout(0, 10));
        noticePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));      
       
        JLabel warningIconLabel = new JLabel(IconLoader.loadIcon("Warning large"));
        warningIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        noticePanel.add(warningIconLabel, BorderLayout.WEST);

        noticePanel.add(Box.createHorizontalStrut(10));
       
        noticePanel.add(new InfoPanel2(warningText), BorderLayout.CENTER);        
        gbcConstraints.gridy++;
        gbcConstraints.insets.top = 20;
        gbcConstraints.insets.bottom = 30;
        
        
        // The notice is centred at its preferred size with 20 pixels above and 30 below, instead
        // of filling the row like the rows above it.
        gbcConstraints.fill = GridBagConstraints.NONE;
        gbcConstraints.anchor = GridBagConstraints.CENTER;
        add(noticePanel, gbcConstraints);
        
        contingency.addPriceListener(changeListener);
        if (!pReadOnly) {
            updateContingency();
        }
        
    }

	
	@Override
	public void dispose()
	{
		if (canClose()) {
			return;
		}

		// The listeners are removed before the account and button panes are disposed, so neither
		// the entry panel nor the account pane calls back into this window; contingency is then
		// cleared before the superclass dispose.
		contingency.removePriceListener(changeListener);
        accountPane.removeListener(accountListener);
        accountPane.dispose();
        buttonPanel.dispose();

		contingency = null;
		super.dispose();
	}


	@Override
	protected void onCommand(String event)
	{
		if (event.equals("Yes"))
		{
			OrderType ot = contingency.getModel().getOrderType();
			boolean hasAccountPane = OrderType.isEntry(ot) && ot != OrderType.SPREAD_LEGGER;

			// An editable window that shows the account pane must have a selected account;
			// otherwise an error popup is shown and the command ends without validating the entry.
			if (accountPane.getSelectedAccount () == null && hasAccountPane && !readOnly)
			{
                StyledTextPanel text = new StyledTextPanel();
				text.appendText(Messages.getMessage("OrderEntry", "Invalid Account"));
				new MessageWindow(text, MessageWindow.errorLevel).showPopupTitled(this, Messages.getMessage("General", "Error"), true);
				return;
			}

			// The fat-finger check runs only after validateEntry succeeds, and it runs against the
			// selected account.
			boolean ok = contingency.validateEntry();

			if (ok) {
				boolean fatFingerPassed = false;
				try 
				{
					fatFingerPassed = contingency.checkFatFinger(accountPane.getSelectedAccount());
				}
				catch (Throwable t) 
				{
					ErrorReporter.report(t, this.getClass(), "Exception checking FatFingerProtection for Contingency");
					fatFingerPassed = true;   // a failing check does not block the order
				}
				ok = fatFingerPassed;
			}
			
			if (!ok) return;

			// The buttons are disabled before the asynchronous confirm task runs, so no further
			// button commands arrive while it works; ContingencyConfirmTask either hides the popup
			// or re-enables them through ContingencyRefreshTask.
			buttonPanel.disableControl("Yes");
			buttonPanel.disableControl("No");
			buttonPanel.disableControl("Cancel");
			
		    ContextRegistry.getOrCreateInstance().getContext("OEContingency").execute(new ContingencyConfirmTask(this));

		}
		else if (event.equals("No"))
		{
			// No stores the current entry settings as defaults and leaves the popup open.
			contingency.saveDefaultSettings();
		}
		else if (event.equals("Cancel"))
		{
			// Cancel hides the popup without setting confirmed.
			hidePopup();
		}
		else
		{
			super.onCommand(event);
		}
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}

	/**
	 * May return null when no account is selected; the Yes check rejects null only while the
	 * account pane is shown and editable.
	 */
	public AccountDescription getAccount()
	{
		return accountPane.getSelectedAccount();
	}

	/**
	 * Returns the entry panel's model, which is the order being edited.
	 */
	public AbstractOrder getOrder()
	{
		return contingency.getModel();
	}


	/**
	 * creates a row with a bold header label followed by a plain label
	 */
	private ComponentPanel createLabelRow(String headerText, String labelText)
	{
		JLabel header = new JLabel(headerText);
		header.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		JLabel label = new JLabel(labelText);
		label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(header);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(label);
		panel.add(Box.createHorizontalGlue());
		
		return panel;
	}

	/**
	 * Looks up the level of the selected account for the current trading mode, then passes the
	 * account to the entry panel and sets that level as its offset. Runs from the constructor when
	 * editable, and again from RefreshActionListener on each account pane event.
	 */
	final void updateContingency()
	{
		OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
		AccountDescription account = accountPane.getSelectedAccount();
		int offset = orderEntryAPI.getAccountLevel(account, OrderEntryController.getInstance().getTradingMode());
		contingency.onOrderChanged(account);
		contingency.setOffset(offset);
		
	}
	
	
	 /**
	  * Widens the account combo to at least the preferred width of the given field. With a 'W' of
	  * 11, a combo of 250, an 'a' of 7 and a field 300 wide, actual is max(220, 257) = 257 and the
	  * combo is set to 300. Any exception is reported rather than thrown.
	  */
	 final void adjustAccountPaneWidth(ContractField parity)
	    {
	        try
	        {
				FontMetrics fm2 = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
	            int actual = Math.max(fm2.stringWidth("W") * 20, accountPane.getComboWidth() + fm2.stringWidth("a"));
	            int desired = parity.getPreferredSize().width;
	            accountPane.setComboWidth(Math.max(desired, actual));
	            accountPane.revalidate();
	        }
	        catch (Throwable ex)
	        {
	            ErrorReporter.report(ex, this.getClass(), "EditorWindow - adjustAccountPaneWidth()");
	        }
	    }
	
	
}
