package CVS.orderentry3;

import CVS.order.entry.preview.OrderPreviewPanel;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServerAPI;
import CVS.CVSApplication;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.watermark.Watermarks;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.order.OrderType;
import CVS.dom.connection.CVSOrder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

/**
 * This dialog is used for creating a Cross  Order
 * 
 */
public class CrossOrderDialog extends PopupContent
{
  /**
   * Stays false until Ok passes the price check and any same-account confirmation; Cancel sets it
   * false.
   */
  private boolean accepted = false;

  // a Price Editor for the user to type in the price
  PriceEditor fillPriceField;
  private CVS.ComponentsV2.editors.IntegerEditor quantityField;

  private OkCancelPane buttons;

  Overlay loadingLabel;

  private CVSOrder firstOrder;
  private CVSOrder secondOrder;

  private PairPricePanel crossPricing;

  public CrossOrderDialog(
    CVSOrder first, CVSOrder second,
    double fillPrice, int quantity)
  {
    super();
    // set the orders
    this.firstOrder = first;
    this.secondOrder = second;
    // make the loading label
    this.loadingLabel = Watermarks.createText("Loading...");

    // Build up the layout
    this.buildLayout(first, second, fillPrice, quantity);
  }
  
	/**
	 * free up the resources of this dialog
	 */
	@Override
	public void destroy() 
	{
		// check to see if we a ready disposed
		if (this.canClose()) 
		{
			return;
		}
		// release the cross pricing
		if (this.crossPricing != null) 
		{
			// Cross pricing is optional; nulling it after release makes a later destroy skip it.
			this.crossPricing.release();
			this.crossPricing = null;
		}
		// release the fill price field
		this.fillPriceField.destroy();
		// release the quantity field
		this.quantityField.destroy();
		// release the buttons
		this.buttons.destroy();
		// release the superior
		super.destroy();
	}

  private void buildLayout(
    CVSOrder first, CVSOrder second,  
    double fillPrice, int quantity)
  {
    // We need to set specific sizes for the columns and for the fields
    // This will depend on the fonts so we need to "estimate" this
    // from the default plain font
    Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics fm = FallbackFont.getMetrics(defaultFont);
    // Field width is seven W widths with a 123-pixel floor, and height is text height plus 5 with
    // a 20-pixel floor. For example, a 10-pixel W gives 70, so 123 is used, while a 20-pixel W
    // gives 140.
    int wfield = Math.max(fm.stringWidth("W") * 7, 123);
    int hfield = Math.max(fm.getHeight() + 5, 20);
    // Price and quantity editors share this size so they line up.
    Dimension dieField = new Dimension(wfield, hfield);

    // construct the items for the setup of the dialog
    // This will basically be a little panel for each of the leg's with
    // each panel showing the account followed by the panel with the same
    // layout as the "Order Preview panel".  Then at the bottom we will
    // have a spot where you put the "Fill" price.  Underneath the 
    // panel you will see the OK and Cancel buttons.

    // First get the strings we are going to need for labels
    // %1 Fill Premium for a multi-order
    // %2 Fill Price for just two orders
    String s1 = CVS.i18n.Messages.getMessage("OrderEntry", "id_fill_premium");
    String s2 = CVS.i18n.Messages.getMessage("OrderEntry", "id_fill_price");
    String accountLabel = CVS.i18n.Messages.getMessage("OrderEntry","Account") + ": ";

    // make the label for the fill premium and fill price
    CVS.ComponentsV2.AutoSizeLabel flabel = new CVS.ComponentsV2.AutoSizeLabel(first.getLegCount() > 1 ? s1 : s2);

    // construct the price editor for the fill price
    char fillPriceSymbol = ' ';
    // Without a contract on the first order, the symbol stays blank and no increment is passed to
    // the editor.
    double fillPriceIncrement = Double.NaN;
    Contract contract = first.getContract();

		if (contract != null)
		{
			fillPriceSymbol = contract.getPriceSymbol();
			fillPriceIncrement = contract.getTickSize();
		}
		
    this.fillPriceField = new PriceEditor("fillPrice", fillPriceSymbol, fillPrice);
    this.fillPriceField.setFont(defaultFont);
    this.fillPriceField.setFixedSize(dieField);
    this.fillPriceField.setClearOnDisable(true);
    // If we have a good price increment then tell the editor
    if (!Double.isNaN(fillPriceIncrement))
    {
    	this.fillPriceField.setPriceValue(fillPriceIncrement);
    }
    
    // Just simply try multiple other venues to have a decent fill price
    if (Double.isNaN(fillPrice) && contract != null)
    {
    	// if this is a complex order, use the first order's price
    	if (first.getLegCount() > 1)
    	{
    		// With no fill price given and a contract present, the price is taken in this order: a
    		// multi-leg first order's amount, a LIMIT first order's amount, a LIMIT second order's
    		// amount, else a market price request.
    		this.fillPriceField.setValue(first.getPrice());
    		this.fillPriceField.fire();
    	}
			// if the first order is a limit order then use that price
			else if (first.getExchange() == OrderType.LIMIT)
			{
				this.fillPriceField.setValue(first.getPrice());
				this.fillPriceField.fire();	
			}
			// if the second order is a limit order then use that price
			else if (second.getExchange() ==  OrderType.LIMIT)
			{
				this.fillPriceField.setValue(second.getPrice());
				this.fillPriceField.fire();
			}
			else
			{
				// otherwise request the market price
				OrderStatus os = new OrderStatus(this, "requestMarketPrice", contract);
				// The market price arrives asynchronously. Until it does, the field may be empty
				// and Ok rejects the NaN price.
				os.start();
			}
    }

    // Quantity range
    int minQuantity = CVS.order.entry3.StrategyMatcher.minimumLevel(first, second);
    // The minimum is at least 1, and a non-positive quantity falls back to it. For example, a
    // minimum level of 0 and a quantity of 0 both become 1.
    if (minQuantity < 1) minQuantity = 1;
    if (quantity <= 0) quantity = minQuantity;
    // construct the quantity field as well and make sure to have it
    // the same size as the fill price field since we will want all
    // of them to be the same size
    this.quantityField = new CVS.ComponentsV2.editors.IntegerEditor("quantity", quantity, 1, minQuantity);
    this.quantityField.setFont(defaultFont);
    this.quantityField.setFixedSize(dieField);

    // Also construct the crossPricePanel in case we have two strategies
    CVS.contract.ContractFactory factory = CVS.contract.ContractFactory.getInstance();
    // Pair pricing is built only when both contracts are strategies. Otherwise crossPricing stays
    // null and the cross order price getters return null.
    if (factory.isStrategy(first.getContract()) && factory.isStrategy(second.getContract()))
    {
      this.crossPricing  = PairPricePanel.create(factory.asStrategy(first.getContract()),
        factory.asStrategy(second.getContract()), this.fillPriceField);
    }
    
    // Construct the order preview panel for the first order
    OrderPreviewPanel opp1 = new OrderPreviewPanel(first, false, true);
    // Both orders must have an account reference, since toString is called on it.
    CVS.ComponentsV2.AutoSizeLabel lab1  = new CVS.ComponentsV2.AutoSizeLabel(accountLabel + first.getAccountRef().toString());
    CVS.ComponentsV2.ComponentPanel p1 = new CVS.ComponentsV2.ComponentPanel();
    p1.setLayout(new BorderLayout());
    p1.add(lab1, BorderLayout.NORTH);
    p1.add(opp1, BorderLayout.CENTER);
    // Add the cross price information if created
    if (this.crossPricing != null)
      p1.add(this.crossPricing.getLegAColumn(), BorderLayout.SOUTH);
    // Add a line around everything
    TitledBorder line = BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage("OrderEntry", "id_first_order"));
    line.setTitleFont(defaultFont);
    p1.setBorder(BorderFactory.createCompoundBorder(line, BorderFactory.createEmptyBorder(5,5,5,5)));
    
    // Construct the order preview panel for the second order
    OrderPreviewPanel opp2 = new OrderPreviewPanel(second, false, true);
    CVS.ComponentsV2.AutoSizeLabel lab2 = new CVS.ComponentsV2.AutoSizeLabel(accountLabel + second.getAccountRef().toString());
    CVS.ComponentsV2.ComponentPanel p2 = new CVS.ComponentsV2.ComponentPanel();
    p2.setLayout(new BorderLayout());
    p2.add(lab2, BorderLayout.NORTH);
    p2.add(opp2, BorderLayout.CENTER);
    // Add the cross price information if created
    if (this.crossPricing != null)
      p2.add(this.crossPricing.getLegBColumn(), BorderLayout.SOUTH);
    // Add a line around everything
    line = BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage("OrderEntry", "id_second_order"));
    line.setTitleFont(defaultFont);
    p2.setBorder(BorderFactory.createCompoundBorder(line, BorderFactory.createEmptyBorder(5,5,5,5)));

    // construct the settings panel
    line = BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage("General", "id_settings_settings"));
    line.setTitleFont(defaultFont);

    // Build the settings panel
    CVS.ComponentsV2.ComponentPanel psettings = new CVS.ComponentsV2.ComponentPanel();
    psettings.setBorder(line);
    psettings.setLayout(new BoxLayout(psettings, BoxLayout.Y_AXIS));

    // Add the record for the price (premium or price)
    psettings.add(this.createRow(flabel, this.fillPriceField));
    // Add the quantity as well if more than one can be crossed
    if (minQuantity > 1)
    {
      // The quantity row is shown only when the minimum exceeds 1. Otherwise the field is built
      // but hidden and getQuantity returns the initial quantity.
      flabel = new CVS.ComponentsV2.AutoSizeLabel(CVS.i18n.Messages.getMessage("OrderEntry", "id_cross_qty"));
      psettings.add(this.createRow(flabel, this.quantityField));
    }
    // if we have the cross pricing section shown then add it
    if (this.crossPricing != null)
    {
			psettings.add(this.crossPricing.getLinkRow());
    }
    
    // now put all of this on the main panel
    CVS.ComponentsV2.ComponentPanel p = new CVS.ComponentsV2.ComponentPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.add(p1);
    p.add(p2);
    p.add(psettings);
    
    // make the buttons
    this.buttons = new OkCancelPane(0, "Ok", "Cancel");
    // set a border for the buttons
    this.buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // handle the buttons
    this.buttons.setListener(this.getActionListener());

    // layout this as normal
    this.setLayout(new BorderLayout());
    this.add(p, BorderLayout.CENTER);
    this.add(this.buttons, BorderLayout.SOUTH);
  }

  private CVS.ComponentsV2.ComponentPanel createRow(CVS.ComponentsV2.AutoSizeLabel label, JComponent editor)
  {
    CVS.ComponentsV2.ComponentPanel panel = new CVS.ComponentsV2.ComponentPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    // Three-pixel struts pad the row edges, and the glue pushes the editor to the right end.
    panel.add(Box.createHorizontalStrut(3));
    // Add the label
    panel.add(label);
    panel.add(Box.createHorizontalStrut(3));
    panel.add(Box.createHorizontalGlue());
    // Add the editor
    panel.add(editor);
    panel.add(Box.createHorizontalStrut(3));

	return panel;
  }
  
  public boolean isAccepted()
  {
    return this.accepted;
  }

  public double getFillPrice()
  {
  	return this.fillPriceField.getValue();
  }
  
  public int getQuantity()
  {
    return this.quantityField.getValue();
  }

  public DoubleSeries getFirstCrossOrderPrice()
  {
    // Null when the dialog has no pair pricing.
    return (this.crossPricing == null) ? null : this.crossPricing.getLegAPrices();
  }

  public DoubleSeries getSecondCrossOrderPrice()
  {
    return (this.crossPricing == null) ? null : this.crossPricing.getLegBPrices();
  }

  double getReferencePrice(Contract contract)
  {
  	// Get the last price
		QuoteModel qd = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
		double Price = Double.NaN;
		
		if (qd != null)
		{
			Price = qd.getValueFor("ls");
			if (Double.isNaN(Price))
				Price = qd.getValueFor("st");
			if (Double.isNaN(Price))
				Price = qd.getValueFor("ps");
		}
		
		return Price;
	}
  
  @Override
  protected void onCommand(String command)
  {
		// Ok is refused while the fill price is NaN. Orders on the same account also need
		// confirmation before the dialog is accepted.
		if (command.equals("Ok"))
		{
			// validate the price
			if (Double.isNaN(this.getFillPrice()))
			{
				StringBuffer buff = new StringBuffer();
				// use the string buffer to format the message
				buff.append("You must enter a price");
				// show the message
				new CVS.ComponentsV2.dialogs.MessageWindow(buff.toString(), CVS.ComponentsV2.dialogs.MessageWindow.errorLevel)
					.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),CVS.i18n.Messages.getMessage("OrderEntry", "Error"), true);
				// Returns with the dialog still open so the user can enter a price.
				return;
			}
			else
			{
				// ask for confirmation if these are on the same account!
				if (firstOrder.getAccount().equals(secondOrder.getAccount()))
				{
					// The confirmation result is read before the box is destroyed; a cancel
					// returns and leaves this dialog open.
					ConfirmationDialog confirmBox = new ConfirmationDialog(CVS.i18n.Messages.getMessage("OrderEntry", "id_warning_same_account_cross"));
					confirmBox.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),CVS.i18n.Messages.getMessage("OrderEntry", "Warning"), true);
					boolean bOK = confirmBox.wasConfirmed();
					// release
					confirmBox.destroy();

					// if the dialog was canceled then return
					if (bOK == false)
						return;
				}
				
				// Set before hiding so a caller checking isAccepted after the popup closes sees
				// the result.
				this.accepted = true;
				// close these dudes down
				this.hidePopup();
			}
		}
		else if (command.equals("Cancel"))
			{
			// no button pushed
			this.accepted = false;
			// close these dudes down
			this.hidePopup();
		}
		else
			super.onCommand(command);
		}
	
}
