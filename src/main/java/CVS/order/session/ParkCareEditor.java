package CVS.order.session;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.i18n.Messages;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Panel holding two mutually exclusive switches, Park and Care. The selection lives in
 * parkSelected and careSelected, and the buttons are brought in line with those flags, mostly
 * through tasks run on the UI thread.
 */
public class ParkCareEditor extends TransparentPanel {

	private final boolean opaque;
	
	//----------------------------
	// Switches.
	SwitchButton parkButton;
    SwitchButton careButton;
    Component spacer;

	//----------------------------
	// Current account and session to which we are updating us.
	private volatile AccountDescription account;
	/**
	 * Account and session are compared by reference, not equals, when deciding whether a refresh
	 * is needed.
	 */
	private volatile TradeType session;

	//----------------------------
	// Info about the current selection.
	volatile boolean parkSelected = false;
	/**
	 * At most one of these is true, because every path that sets one also clears the other.
	 */
	volatile boolean careSelected = false;

	//----------------------------
	// Support.
	private OrderEntryAPI parkRules;
	
	private SwitchObserver switchObserver;
	private PreviewPropertyObserver propertyObserver;

    //--------------------------------------------------------------------------
    // Constructs a new editor for Park/Care switches.
	public ParkCareEditor(boolean opaque) {
		
		this.opaque = opaque;
	
		parkRules = OrderEntryAPI.getInstance();

		propertyObserver = new PreviewPropertyObserver(this);
		// Assigned here because the field is final. It must exist before anything can add a
		// listener.
		listeners = new ArrayList(1);
		
		// Must be created before buildComponents, which registers it on both buttons. If it were
		// created later, the buttons would be given a null listener.
		switchObserver = new SwitchObserver(this);
		
	    buildComponents();
	    
		//------------------------------
		// Listen to changes of the preview switch.
	    OrderEntrySettings settings = OrderEntrySettings.getInstance();
		// Without settings the editor still works, but it never reacts to changes of the preview
		// option.
		if( settings != null ) {
			PropertyContainer props = settings.getSettings();
			if( props!=null )
				props.addChangeListener(propertyObserver);
		}
		
	}

	@Override
	public void release() {
		
		if( canClose() )
			return;
		
		try {
			
			//----------------------------------------------------
			// If we are listening to preview-property changes, stop it!
			OrderEntrySettings settings = OrderEntrySettings.getInstance();
			if( settings != null ) {
				PropertyContainer props = settings.getSettings();
				if( props != null ) {
					props.removeChangeListener(propertyObserver);
					propertyObserver = null;
				}
			}
			
			//----------------------------------------------------
			// Release the switches and the listeners.
			if( parkButton != null ) {
				parkButton.removeCheckListener(switchObserver);
				parkButton.dispose();
			}
			if( careButton != null ) {
				careButton.removeCheckListener(switchObserver);
				careButton.dispose();
			}
		    if( listeners != null ) listeners.clear();
			account = null;
			session = null;
			
		}
		catch( Throwable ex ) {
			ErrorReporter.report(ex,getClass(),"ParkCareEditor - release()");
		}
		

		// Reached even when the cleanup above throws, because that error is only reported.
		super.release();
		
	}
		
    //--------------------------------------------------------------------------
    // Builds all the components used by this class
    private void buildComponents() {
	   	
    	Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    	// Goes straight to the superclass so that the override below, which pushes the font to the
    	// buttons, does not run before they exist.
    	super.setFont(font);
    	
    	
		//---------------------
		// Park switch
	   parkButton = new SwitchButton("Parked Order", Messages.getMessage("OrderEntry", "id_parked_order"));
	   parkButton.setOpaque(opaque);
	   parkButton.setFont(font);
	   parkButton.addCheckListener(switchObserver);
		
		//---------------------
		// Care switch
	   careButton = new SwitchButton("Care Order", Messages.getMessage("OrderEntry", "id_care_order"));
	   careButton.setOpaque(opaque);
	   careButton.setFont(font);
	   careButton.addCheckListener(switchObserver);
	
		//---------------------
		// Spacer
	   spacer = Box.createHorizontalStrut(5);

	   //---------------------
		// Assemble sub-panel
	   setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
	   add(parkButton);
	   add(spacer);
	   add(careButton);
	   // Glue keeps both switches packed at the left when the panel is wider than they are.
	   add(Box.createHorizontalGlue());
    }

	//------------------------------------------------------------------------
	// Add/Remove listeners.
	private final List listeners;
	/**
	 * Null listeners are ignored. The same listener added twice is notified twice.
	 */
	public void addListener(final ParkCareListener listener) {
		
		if( listeners == null ) return;
		
		if( listener!=null )
			listeners.add(listener);
		
	}
	
	public void removeListener(final ParkCareListener listener) {
		
		if( listeners == null ) return;
		
		// Removes only one occurrence of a listener that was added more than once.
		listeners.remove(listener);
		
	}
	
	//---------------------------------------------------
	// Notifies the listeners of this editor, if any.
	final void notifyListeners() {
		
		if( canClose() ) return;
		
		if( listeners == null ) return;
		
		// The live list is iterated, so a listener must not add or remove listeners from inside
		// its callback.
		Iterator iter = listeners.iterator();
		while( iter.hasNext() ) {
			ParkCareListener listener = (ParkCareListener)iter.next();
			
			// A failing listener is reported and the remaining listeners are still notified.
			try {
				listener.onSelectionChanged(parkSelected,careSelected);
			}
			catch( Throwable ex ) {
				ErrorReporter.report(
						ex,
						getClass(),
						"ParkCareEditor -> Exception notifing park/care selection listener");
			}
		}
		
	}
	
	//--------------------------------------------------
	// Updates the account who is issuing new orders.
	public void updateAccountAndSession(AccountDescription account,TradeType session) {
		
		try {

			if( canClose() )
				return;

			//------------------------------
			// Don't do anything if we are still dealing with new orders in the same account and session.
			if( account==this.account && session==this.session )
				return;

			// Reference equality is used, so an equal but distinct account or session still
			// triggers a refresh.
			this.account = account;
			this.session = session;
			this.refreshSwitches();
			
		}
		catch( Throwable ex ) {
			ErrorReporter.report(
					ex,
					getClass(),
					"ParkCareEditor -> updateAccountAndSession: "+account+", "+session);
		}
		
	}
	
	//--------------------------------------------------
	// Updates the account who is issuing new orders.
	public void updateAccount(AccountDescription account) {
		
		try {

			if( canClose() ) 
				return;
			
			if( this.account==account )
				return;

			this.account = account;
			this.refreshSwitches();
			
		}
		catch( Throwable ex ) {
			ErrorReporter.report(
					ex,
					getClass(),
					"ParkCareEditor -> updateAccount: "+account+", "+session);
		}
		
	}
	
	//--------------------------------------------------
	// Updates the session of the new orders.
	public void updateSession(TradeType session) {
		
		try {

			if( canClose() ) 
				return;
			
			if( this.session==session )
				return;
			
			//------------------------------
			// Update the session.
			TradeType prevSession = this.session;
			this.session = session;

			//------------------------------
			// We only care if we cross from EFP to any other session.
			final boolean prevEfp = OrderEntryUtilities.isEfpSessionType(prevSession);
			final boolean newEfp = OrderEntryUtilities.isEfpSessionType(this.session);
			// Only crossing into or out of EFP changes the switches. Moving between two non-EFP
			// sessions returns here without a refresh and keeps the current selection.
			if( prevEfp == newEfp )
				return;

			//----------------------------------------
			// When we change to an EFP session, hide and clear both switches.
			if( newEfp == true ) {
				// The flags are cleared and listeners told right away. The buttons follow later,
				// in ResetSwitchesTask on the UI thread.
				boolean oldParkSelected = parkSelected;
				boolean oldCareSelected = careSelected;
				parkSelected = false;
				careSelected = false;
				if( oldParkSelected != parkSelected || oldCareSelected != careSelected )
					notifyListeners();
				
				ThreadSupport.invokeNowOrLater( new ResetSwitchesTask(this) );
			}
			else this.refreshSwitches();
		}
		catch( Throwable ex ) {
			ErrorReporter.report(
					ex,
					getClass(),
					"ParkCareEditor -> Exception updating session to "+session);
		}
		
	}

	//--------------------------------------------
	// We only show the switches if the account is PARKable or CAREable
	final void refreshSwitches() {

		if( canClose() ) return;
		
		//------------------------------
		// Figure out if we are in an EFP session and if the account is PNT eligible.
		final boolean efpMode = OrderEntryUtilities.isEfpSessionType(session);
		final boolean pntEligible = OrderEntryUtilities.isPntEligible(account);

		//------------------------------
		// Find out if the preview feature is turned on - from the settings
		final OrderEntrySettings settings = OrderEntrySettings.getInstance();
		// Without settings the preview option counts as off; otherwise a Boolean must be held under
		// this key. PreviewPropertyObserver watches the same key.
		final boolean isPreviewActive = settings != null
								&& ((Boolean)settings.getValue("order preview - show park order option")).booleanValue();
		
		// Park needs all four conditions: not EFP, not PNT eligible, preview option on, and a
		// parked account. Care needs only non-EFP and manual orders.
		boolean parkVisible = !efpMode && !pntEligible 
								&& isPreviewActive 
								&& parkRules.isAccountParked(account);
		boolean careVisible = !efpMode && parkRules.hasManualOrders(account);

		//------------------------------
		// We keep a copy of the old settings.
		final boolean oldParkSelected = parkSelected;
		final boolean oldCareSelected = careSelected;

		//------------------------------
		// Switches that are not shown lose their selection.
		if( !parkVisible ) parkSelected = false;
		if( !careVisible ) 
			careSelected = false;
		//----------------------------------------
		else if( pntEligible ) {
			// For a PNT-eligible account, a visible care switch is forced on and park off, and
			// UpdateSwitchesTask shows care disabled. Once the account is no longer eligible, the
			// button is still disabled when the next branch checks it, so that forced care
			// selection is cleared.
			parkSelected = false;
			careSelected = true;
		}
		//----------------------------------------
		else if( oldCareSelected && !careButton.isEnabled() )
			careSelected = false;
		
		//------------------------------
		// If there is a state change, we fire it.
		if( oldParkSelected != parkSelected || oldCareSelected != careSelected ) {
			// Listeners receive the new flags before the buttons change.
			notifyListeners();
		}

		//------------------------------
		// The business is done in the UI thread.
		ThreadSupport.invokeNowOrLater(new UpdateSwitchesTask(this,parkVisible,careVisible,pntEligible));
		
	}

	//------------------------------------------------
	// The panel is enabled/disabled taking into account that
	// we don't show the switches when dealing with EFP orders.
	@Override
	public void setVisible(boolean visible) {
		
		try {
			super.setVisible(visible);
			
			//------------------------------
			// If we are not visible, hide the switches and keep them unselected
			if( !visible ) {
				// While hidden, the editor reports no selection. Here the buttons are changed
				// directly rather than through a task.
				boolean oldParkSelected = parkSelected;
				boolean oldCareSelected = careSelected;
				parkSelected = false;
				careSelected = false;
				parkButton.setVisible(false);
				careButton.setVisible(false);
				spacer.setVisible(false);
				parkButton.setSelected(false);
				careButton.setSelected(false);
				if( oldParkSelected != parkSelected || oldCareSelected != careSelected )
					notifyListeners();
			}
			//------------------------------
			// If we are visible, we enable ourselves based on session and account
			else this.refreshSwitches();
			
		}
		catch( Throwable ex ) {
			ErrorReporter.report(
					ex,
					getClass(),
					"ParkCareEditor -> Exception setting component to visible="+visible);
		}
		
	}
	
	//--------------------------------------------------------
	// Returns TRUE if the parked switch is on.
	public boolean isParkSelected() {
		return parkSelected;
	}

	//--------------------------------------------------------
	// Defines if the parked switch is on.
	public void setParkSelected(boolean selected,boolean notify) {
		try {
			// Turning park on also turns care off, while turning it off leaves care as it is. With
			// notify false, listeners are not told.
			if( selected ) {
				parkButton.setSelected(true);
				careButton.setSelected(false);
				parkSelected = true;
				careSelected = false;
			}
			else {
				parkButton.setSelected(false);
				parkSelected = false;
			}
			if( notify )
				notifyListeners();
		}
		catch( Throwable ex ) {
			ErrorReporter.report(
					ex,
					getClass(),
					"ParkCareEditor -> Exception setting Park switch selected="+selected);
		}
	}

	//--------------------------------------------------------
	// Return TRUE if the care switch is on.
	public boolean isCareSelected() {
		return careSelected;
	}

	//--------------------------------------------------------
	// Defines if the care switch is on.
	public void setCareSelected(boolean selected,boolean notify) {
		try {
			// Same as setParkSelected with the roles of park and care swapped.
			if( selected ) {
				careButton.setSelected(true);
				parkButton.setSelected(false);
				careSelected = true;
				parkSelected = false;
			}
			else {
				careButton.setSelected(false);
				careSelected = false;
			}
			if( notify )
				notifyListeners();
		}
		catch( Throwable ex ) {
			ErrorReporter.report(
					ex,
					getClass(),
					"ParkCareEditor -> Exception setting Care switch selected="+selected);
		}
	}

	//----------------------------------------------------------------------
	// Override the font to make sure all components take the font we can handle.
	@Override
	public void setFont(Font font) {
		
		try {
			if( canClose() )
				return;
			
			if( font == null )
				return;
			
			// An unchanged or null font returns early, which also skips super.setFont.
			if( font.equals(this.getFont()) )
				return;
			
			//------------------------------
			// Update the children.
			if( this.parkButton != null )
				parkButton.setFont(font);
			
			if( this.careButton != null )
				careButton.setFont(font);
		}
		catch( Throwable ex ) {
			ErrorReporter.report(
					ex,
					getClass(),
					"ParkCareEditor.setFont()");
		}
		
		//------------------------------
		// Set this JPanel's font.
		super.setFont(font);
	}
	
}
