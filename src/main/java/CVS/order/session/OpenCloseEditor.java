/*
 * Shows an Open/Close pair of check boxes in one group, so at most one is chosen, and reports the
 * chosen position effect. Each check event recomputes positionEffect from the buttons and then
 * notifies the registered string action listeners with the editor's command. Changes made from
 * code go through SelectionUpdate and VisibilityUpdate tasks handed to ThreadSupport. Changes to
 * visibility or the enabled state reset or re-read the stored value. release detaches the buttons
 * and clears the listeners, and it runs only once.
 */
package CVS.order.session;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.order.OpenClose;
import CVS.order.TradeType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;

/**
 *
 * Open/Close radio buttons
 * 
 */
public class OpenCloseEditor extends TransparentPanel implements CheckListener {
	
	/**
	 * Command string passed to every action listener each time they are fired.
	 */
	private String command;
	private boolean released;
	
	CVSCheckBox openButton;
	CVSCheckBox closeButton;
	
	/**
	 * Holds the listeners added through addActionListener; null is never stored.
	 */
	private ObjectList actionListeners;
	
	/** the current position effect that the user has selected */
	private volatile OpenClose positionEffect = null;

	public OpenCloseEditor(String command) {
		this(command, SwingConstants.VERTICAL);
	}
	
	public OpenCloseEditor(String command, int orientation) {
		
		this.command = command;
		
		openButton = new CVSCheckBox("Open", Messages.getMessage("OrderEntry", "Open"));
		closeButton = new CVSCheckBox("Close", Messages.getMessage("OrderEntry", "Close"));
		
		// Both buttons share this group, so selecting one deselects the other, and deselecting the
		// chosen one leaves neither selected.
		ButtonGroup group = new NoDeselectButtonGroup(this);
		
		group.add(openButton);
		group.add(closeButton);
				
		if (openButton != null) {
			openButton.addCheckListener(this);
		}
		if (closeButton != null) {
			closeButton.addCheckListener(this);
		}
		
		actionListeners = new ObjectList(1);
		
        if (orientation == SwingConstants.HORIZONTAL) {
        	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        } else {
        	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        }
        
		add(openButton);
		add(closeButton);
		
	}
	
	@Override
	public void release() {
		// A second call returns at once, since canClose reports the released flag set below.
		if (canClose()) {
			return;
		}
		released = true;
		
		try {
			
			if (openButton != null) {
				openButton.removeCheckListener(this);
				openButton.dispose();
			}
			if (closeButton != null) {
				closeButton.removeCheckListener(this);
				closeButton.dispose();
			}
			if (actionListeners != null) {
				actionListeners.clear();
			}			
		} catch (Throwable t) {
			// Failures while detaching are reported, and the panel's own release still runs.
			ErrorReporter.report(t, this.getClass(), "OE/OpenCloseEditor - release");
		}
		
		super.release();
	}
	
	/** Has object has been released */
	@Override
	public boolean canClose() {
		return released;
	}
	
	@Override
	public void setOpaque(boolean b) {
		
		if (openButton != null) {
			openButton.setOpaque(b);
		}
		if (closeButton != null) {
			closeButton.setOpaque(b);
		}
		
		super.setOpaque(b);
	}
	
	@Override
	public void setVisible(boolean b) {
		
		// Hiding forgets the stored effect. Showing re-reads it from the selected button and
		// leaves it unchanged when neither button is selected.
		if (!b) {
			positionEffect = null;
		}
		
		if (openButton != null) {
			openButton.setVisible(b);
			if (b && openButton.isSelected()) {
				positionEffect = OpenClose.OPEN;
			}
		}
		if (closeButton != null) {
			closeButton.setVisible(b);
			if (b && closeButton.isSelected()) {
				positionEffect = OpenClose.CLOSE;
			}
		}
		
		super.setVisible(b);
	}
	
	@Override
	public void setEnabled(boolean b) {
		
		// Disabling clears the stored effect. Enabling does not restore it; that waits for the
		// next check event or a setPositionEffect call.
		if (!b) {
			positionEffect = null;
		}
		
		if (openButton != null) {
			openButton.setEnabled(b);
		}
		if (closeButton != null) {
			closeButton.setEnabled(b);
		}
		
		super.setEnabled(b);
	}
	
	
	@Override
	public void setFont(Font f) {
		
		if (openButton != null) {
			openButton.setFont(f);
		}
		
		if (closeButton != null) {
			closeButton.setFont(f);
		}
		
		super.setFont(f);
	}
	
	@Override
	public void setForeground(Color fg) {
		
		if (openButton != null) {
			openButton.setForeground(fg);
		}
		
		if (closeButton != null) {
			closeButton.setForeground(fg);
		}
		
		super.setForeground(fg);
	}

	// ActionListener stuff
	public void addActionListener(StringActionListener l) {
		if (l != null) {
			actionListeners.add(l);
		}
	}
	public void removeActionListener(StringActionListener l) {
		actionListeners.removeIdentity(l);
	}		
	/**
	 * Each listener gets the command; an exception from one is reported and the rest are still
	 * called.
	 */
	private void fireActionListeners() {
		for (Iterator iterator = actionListeners.iterator(); iterator.hasNext();) {
			StringActionListener listener = (StringActionListener) iterator.next();
			try {
				listener.actionPerformed(command);
			} 
			catch (Exception e) {
				ErrorReporter.report(e, this.getClass(), "OE/OpenCloseEditor - actionPerformed: " + command);
			}
		}
	}
	
	@Override
	public void checkPerformed(String command, boolean selected) {

		// Only events from the two buttons count. The effect is null when the panel is both hidden
		// and disabled; otherwise it follows the selected button, or is null if none is selected.
		// Listeners fire in every one of these cases.
		if(("Open".equals(command)) || ("Close".equals(command))) {
			
			if (!isVisible() && !isEnabled()) {
				positionEffect = null;
			}
			else if (openButton.isSelected()) {
				positionEffect = OpenClose.OPEN;
			}
			else if (closeButton.isSelected()) {
				positionEffect = OpenClose.CLOSE;
			}
			else if (!openButton.isSelected() && !closeButton.isSelected()) {
				positionEffect = null;
			}
			
			fireActionListeners();
		}		
	}
	
	public OpenClose getPositionEffect() {
		return positionEffect;
	}
	
	/**
	 * The field is set at once, so getPositionEffect returns the new value even if the queued
	 * SelectionUpdate reaches the buttons later.
	 */
	public void setPositionEffect(OpenClose positionEffect) {
		this.positionEffect = positionEffect;
		ThreadSupport.invokeNowOrLater(new SelectionUpdate(this, positionEffect));
	}

	/**
	 * Asks the order entry API whether open/close applies. When it does not, the effect is cleared
	 * right away. The panel is then shown or hidden through VisibilityUpdate, and showing re-reads
	 * the effect from the buttons.
	 */
	public void applyPermission(AccountDescription account, Contract contract, TradeType tradeType) {
		boolean supported = OrderEntryAPI.getInstance().isOpenCloseSupported(account, contract, tradeType);
		if (supported == false) {
			positionEffect = null;
		}
		ThreadSupport.invokeNowOrLater(new VisibilityUpdate(this, supported));
	}

}
