/*
 * An undecorated, non-focusable window placed under a QuickEntryField. It draws a row of
 * order-entry labels: bold where the ticket already holds a value, plain or italic where it does
 * not. The field shows and hides it on focus changes, sets its active index as the caret crosses
 * slashes, and makes it repaint through fieldUpdated. AncestorHandler and RefreshTask keep it
 * under the field when ancestors move. Painting reads the OrderTicket taken from the field at
 * construction, then resizes the window to the measured label width.
 */
package CVS.quickentry;

import CVS.AppVersion;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.contract.Security;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTicketField;
import CVS.orderentry.StringListener;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JWindow;

class QuickEntryPopup extends JWindow implements StringListener {
	/**
	 * Static, so every popup shares them; each constructor or setFont call replaces them for all
	 * instances.
	 */
	private static Font 			plainFont;
	private static Font 			boldFont;
	private static Font 			italicFont;
	//
	private boolean					disposed;
	private QuickEntryField			owner;
	private OrderTicket 			model;
	private Color					background;
	private Color					border;
	/**
	 * Slash count before the caret. fieldValue and most labels use it as the leg or entry index.
	 */
	private int 					activeIndex;
	private AncestorHandler			ancestorHandler;
	
	public QuickEntryPopup(QuickEntryField owner ) {
		// Parents the window on the frame that JOptionPane finds for the field.
		super(JOptionPane.getFrameForComponent(owner));
		this.owner = owner;
		
		plainFont = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN);
		boldFont = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_BOLD);
		italicFont = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_ITALIC);

		this.disposed = false;
		this.activeIndex = 0;
		
		this.ancestorHandler = new AncestorHandler(this);
		
		// colors for our popup.
		this.background = new Color(153,204,255);
		this.border = new Color(0, 51, 102);

		// keep our reference to the model.
		this.model = owner.getModel();
		
		// Initial bounds only: updateBounds moves the window, and paint recomputes its size.
		this.setBounds(0,0,300,20);
		
		// register for the move messages from the field we're under
		this.owner.addAncestorListener(this.ancestorHandler);
		
		// the popup never takes the focus.
		this.setFocusable(false);
		// An unfocusable window cannot take focus from the field, which would fire focusLost and
		// hide this popup.
		this.setFocusableWindowState(false);
		this.setFocusCycleRoot(false);
		this.setFocusTraversalPolicyProvider(false);
	}
	
	/**
	 * Hides the window and drops the owner and model references; later calls do nothing.
	 */
	public void release() {
		
		if(this.disposed) {
			return;
		}
		
		if(this.isVisible()) {
			this.setVisible(false);
		}
		this.disposed = true;
		this.owner = null;
		this.model = null;
		
	}
	
	/**
	 * Places the window just below the field's on-screen position and keeps its size. It is
	 * skipped when the owner is null or not showing, since getLocationOnScreen needs a showing
	 * component.
	 */
	final void updateBounds() {
		try{
			if (this.owner == null || !this.owner.isShowing()) {
				return;
			}
			
			Point location = this.owner.getLocationOnScreen();
			this.setBounds(location.x, location.y + this.owner.getHeight(), this.getWidth(), this.getHeight());
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "update bounds");
		}
	}
	
	@Override
	public void setVisible(boolean flag) {
		if(flag) {
			// Showing at the field's current position rather than a stale one.
			this.updateBounds();
		}
		
		// errors while showing or hiding are ignored
		try {
			super.setVisible(flag);
		} catch (Throwable t) {
		}
	}
	
	public String fieldValue(String key) {
		
		try {
			MultiLegOrder lo = this.model.getSessionManager().getOrder();
			if (this.activeIndex >= lo.getLegCount() ) {
				return "";
			}
			Contract con = lo.getLegSecurity(this.activeIndex);
			if (con == null || con.getInstrument() == null) {
				return "";
			}
			
			Security sec = con.getInstrument();
			if (key.equals("@Price") || key.equals("Limit")) {
												
				boolean yields = lo.getCurrentLegSecurity() instanceof ContractDetails;
				char representation = ' ';
				if (sec != null) {
					representation = yields ? sec.getYieldCode() : sec.getRateCode();
				}
				return "[ " +PriceCodec.getMaskedExample(representation) + " ]";

			} else if (key.equals("Stk")) {
				char representation = ' ';
				if (sec != null) {
					representation = sec.getSpreadCode();
				}
				return "[ " + PriceCodec.getMaskedExample(representation) + " ]";
			} 
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
		return "";
	}
	
	@Override
	public void paint(Graphics g ) {
		
		// background and border
		g.setColor(this.background);
		g.fillRect(0,0,this.getWidth() - 1,this.getHeight() - 1);
		g.setColor(this.border);
		g.drawRect(0,0,this.getWidth() - 1,this.getHeight() - 1);
		
		g.setColor(this.border);

		// vertically align
	    int y = ((this.getHeight() - g.getFontMetrics(plainFont).getHeight()) >> 1) + g.getFontMetrics(plainFont).getAscent();
	    
	    // Labels run left to right; each advances x by its width plus a 5-pixel gap.
	    int x = 3;
	    Graphics2D g2 = (Graphics2D)g;
	    RenderingHintsCache rhc = RenderingHintsCache.getInstance();
 	    // Saves the current hints so they can be restored after drawing with the desktop hints.
 	    Map hints = rhc.getHints(g2);
 	    rhc.setHints(g2, rhc.getDesktopHints());

 	    // account
 	    g.setFont(hasValue(OrderTicketField.ACCOUNT) ? boldFont : italicFont);
 	    // Account and order type are ticket-wide, so they use hasValue rather than a per-index
 	    // lookup.
 	    String accLabel = Messages.getMessage("OrderEntry", "Account");
	    g.drawString(accLabel, x, y);
	    x += g.getFontMetrics().stringWidth(accLabel) + 5;
	    
	    // buy. 
 	    g.setFont(hasValueAt(OrderTicketField.BUY_SELL, this.activeIndex) ? boldFont : plainFont);
 	    String buyLabel = Messages.getMessage("OrderEntry", "short version Buy") + "/" + Messages.getMessage("OrderEntry", "short version Sell");
	    g.drawString(buyLabel, x, y);
	    x += g.getFontMetrics().stringWidth(buyLabel) + 5;
	    
	    // quantity
	    boolean enabled = this.hasValueAt(OrderTicketField.QUANTITY, this.activeIndex);
	    String qtyLabel = Messages.getMessage("OrderEntry", "Qty");
 	    g.setFont(enabled ? boldFont : plainFont);
	    g.drawString(qtyLabel, x, y);
	    x += g.getFontMetrics().stringWidth(qtyLabel) + 5;

	    // contract
	    enabled = this.hasValueAt(OrderTicketField.CONTRACT, this.activeIndex);
	    String contractLabel = Messages.getMessage("OrderEntry", "Ctr");
 	    g.setFont(enabled ? boldFont : plainFont);
	    g.drawString(contractLabel, x, y);
	    x += g.getFontMetrics().stringWidth(contractLabel) + 5;

	    // strike. 
	    enabled = this.hasValueAt(OrderTicketField.STRIKE, this.activeIndex);
 	    g.setFont(enabled ? boldFont : italicFont);
 	    // The strike label also shows the example format for the active leg's spread code.
 	    String strikeLabel = Messages.getMessage("OrderEntry", "Stk") + " " + this.fieldValue("Stk");
	    g.drawString(strikeLabel, x, y);
	    x += g.getFontMetrics().stringWidth(strikeLabel) + 5;
	    
	    // put/call - shown only when the strike has a value.
	    if(enabled) {
		    enabled = this.hasValueAt(OrderTicketField.PUT_CALL, this.activeIndex);
		    String putCallLabel = 
		    	Messages.getMessage("OrderEntry", "short version Put")
		    	+ "/"
		    	+ Messages.getMessage("OrderEntry", "short version Call");
	 	    g.setFont(enabled ? boldFont : plainFont);
		    g.drawString(putCallLabel, x, y);
		    x += g.getFontMetrics().stringWidth(putCallLabel) + 5;
	    }
	    
	    // at price uses the model's selected index
	    enabled = this.hasValueAt(OrderTicketField.PRICE, this.model.getSelectedIndex());
 	    // Because this uses the selected index rather than activeIndex, its bold state can differ
 	    // from the per-leg labels around it.
 	    g.setFont(enabled ? boldFont : italicFont);
 	    String priceLabel = 
 	    	"@" 
 	    	+ Messages.getMessage("OrderEntry", "Price") 
 	    	+ " " 
 	    	+ this.fieldValue("@Price");
	    g.drawString(priceLabel, x, y);
	    x += g.getFontMetrics().stringWidth(priceLabel) + 5;

	    // open/close
	    enabled = this.hasValueAt(OrderTicketField.OPEN_CLOSE_POSITION, this.activeIndex);
	    String ocLabel = 
	    	Messages.getMessage("OrderEntry", "short version Open") 
	    	+ "/" 
	    	+ Messages.getMessage("OrderEntry", "short version Close");
 	    g.setFont(enabled ? boldFont : plainFont);
	    g.drawString(ocLabel, x, y);
	    x += g.getFontMetrics().stringWidth(ocLabel) + 5;

	    // order type
 	    g.setFont(this.hasValue(OrderTicketField.ORDER_TYPE) ? boldFont : italicFont);
	    String otLabe = 
	    	Messages.getMessage("OrderEntry", "OrdType");
	    g.drawString(otLabe, x, y);
	    x += g.getFontMetrics().stringWidth(otLabe) + 5;
	    
	    // limit
	    
	    String ordType = this.model.getField(OrderTicketField.ORDER_TYPE);
	    // The limit label is drawn only when the decoded order type is a stop-with-limit type.
	    if(OrderEntryUtilities.isStopWithLimitType(OeDefaults.BuySellCodec.decode(ordType)) ) {
	    	g.setFont(this.hasValue(OrderTicketField.LIMIT) ? boldFont : plainFont);
	    	String limLabel = Messages.getMessage("OrderEntry", "Limit") + " " + this.fieldValue("Limit");
	    	g.drawString(limLabel, x, y);
	    	x += g.getFontMetrics().stringWidth(limLabel) + 5;
	    }
	    
	    rhc.setHints(g2, hints);

	    // adjust the size once painting is done, using the final metrics.
	    if (this.getWidth() != x + 3) {
	    	// The width becomes x + 3, matching the left margin, so labels ending at x = 250 give
	    	// 253. The height is the line height plus 6. Bounds change only when the width
	    	// differs.
	    	this.setBounds(this.getX(), this.getY(), x + 3, g.getFontMetrics().getHeight() + 6);
	    }
	    
	}
	
	
	@Override
	public void fieldUpdated(String fieldId) {
		// repaint to reflect the updated field.
		this.repaint();
	}

	@Override
	public void fieldSubmitted(String fieldId) {
		// nothing to do on submit.
	}
	
	/**
	 * True when the ticket-wide field is non-null and not blank after trimming.
	 */
	private boolean hasValue(OrderTicketField field ) {
		String text = this.model.getField(field);
		return text != null 
				&& text.trim().length() != 0;
	}
	
	/**
	 * Same test for the field at the given entry index.
	 */
	private boolean hasValueAt(OrderTicketField field, int index) {
		String text = this.model.getEntryField(index, field);
		return text != null 
				&& text.trim().length() != 0;
	}
	
	
	/**
	 * Repaints only on a real change, since caret moves often report the same count.
	 */
	public void setActiveIndex(int index) {
		if(this.activeIndex == index) {
			return;
		}
		this.activeIndex = index;
		this.repaint();
	}
	
	@Override
	public void setFont(Font f) {
		super.setFont(f);	
		
		plainFont = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN).deriveFont(f.getSize2D());
		boldFont= FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_BOLD).deriveFont(f.getSize2D());
		italicFont= FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_ITALIC).deriveFont(f.getSize2D());
	}
}
