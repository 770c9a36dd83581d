/*
 * Popup that lets the user toggle status bar items, showing one checkbox per property of the given
 * container and recording whether it closed with Ok or Cancel. The constructor attaches a logging
 * listener to every property before building the UI, and dispose detaches that same listener by
 * walking the same property names. Callers read getConfirmed and getSettings once the popup has
 * closed.
 */
package CVS.workspace;

import CVS.FeatureGate;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

/**
 * Dialog for selecting status bar items to be shown at the viewer's screen
 */
public class StatusBarItemsDialog extends PopupContent {

	private PropertyContainer settings;
	private OkCancelPane buttonBar = new OkCancelPane(0, 5);
	private StatusBarItemsButtonListener buttonListener = new StatusBarItemsButtonListener(this);
	/**
	 * Set only by handleButton; stays false if the popup closes any other way.
	 */
	private boolean confirmed = false;
	/**
	 * One shared instance, so unregisterListeners removes exactly what registerListeners added.
	 */
	private PropertyLogger settingsListener; 	
	
	/**
	 * Creates a new status bar items dialog.
	 * 
	 * @param props
	 *            The status bar properties shown in this dialog.
	 */
	public StatusBarItemsDialog(PropertyContainer props) {		
		
		super();
		this.settings = props;
		this.settingsListener = new PropertyLogger(this);
		
		registerListeners();
		buildUi();
	}
	
	private void buildUi() {
		
		Font font = 
			FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
		this.setFont( font );
		
		ComponentPanel contentPanel = new ComponentPanel();
		contentPanel.setFont( font );
		contentPanel.setLayout( new BoxLayout( contentPanel, BoxLayout.Y_AXIS ) );
		
		ComponentPanel optionsPanel = new ComponentPanel();
		TitledBorder border = BorderFactory.createTitledBorder( Messages.getMessage( "Properties", "id_displayed_status_bar_items" ) );
		border.setTitleFont( font );
		
		optionsPanel.setBorder( border );
		optionsPanel.setLayout( new BoxLayout( optionsPanel, BoxLayout.Y_AXIS ) );
		
		optionsPanel.add( Box.createVerticalStrut( 20 ) );
		
		for ( Property prop: (Iterable<Property>) settings.getModel() ) {
			
			// These two items get a row only when FeatureGate.hasActiveAccount() is true; every
			// other property always gets a row followed by a 10-pixel gap.
			if ( prop.getName().equals( "Show OE Status" ) || prop.getName().equals( "Show Logo Status" ) ) {
				
				if ( FeatureGate.hasActiveAccount() ) {
					
					optionsPanel.add( createItemPanel( prop ) );
					optionsPanel.add( Box.createVerticalStrut( 10 ) );
				}
			} else {
				
				optionsPanel.add( createItemPanel( prop ) );
				optionsPanel.add( Box.createVerticalStrut( 10 ) );
			}
		}
		
		FontMetrics metrics = FallbackFont.getMetrics( font );
		// Button height is the font's line height plus 10 pixels, e.g. 16 + 10 = 26.
		int bHeight = metrics.getHeight() + 10;
		buttonBar.setControlHeight( "Ok", bHeight );
		buttonBar.setControlHeight( "Cancel", bHeight );
		buttonBar.setBorder( BorderFactory.createEmptyBorder( 0, 10, 10, 10 ) );
		
		// If the border title plus 20 pixels is wider than the button bar, the options panel is
		// widened to that width to fit the title.
		int tWidth = metrics.stringWidth( border.getTitle() ) + 20;
		Dimension bSize = buttonBar.getPreferredSize();
		if ( tWidth > bSize.getWidth() ) optionsPanel.setWidth2( tWidth ); 
		
		buttonBar.addListener( buttonListener );
		
		optionsPanel.add( Box.createVerticalStrut( 20 ) );
		contentPanel.add( optionsPanel );
		
		contentPanel.add( Box.createVerticalStrut( 5 ) );
		contentPanel.add( buttonBar );
		
		setLayout( new BorderLayout() );		
		add( contentPanel, BorderLayout.CENTER );
	}
	
	final void handleButton( String cmd ) {
		
		// Commands other than Ok and Cancel are ignored; both paths close the popup and differ
		// only in confirmed.
		if ( cmd.equals( "Ok" ) ) {
			
			confirmed = true;
			handleClose();
		} else if ( cmd.equals( "Cancel" ) ) {
			
			confirmed = false;
			handleClose();
		}
	}
	
	private ComponentPanel createItemPanel( Property property ) {
		
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout( new BorderLayout() );
		
		// The cast requires each property's component to be a CVSCheckBox; any other type throws
		// ClassCastException.
		CVSCheckBox chkItem = (CVSCheckBox)property.getOrCreateComponent();
		chkItem.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
		panel.add( chkItem, BorderLayout.NORTH );
		
		return panel;
	}
	
	private void registerListeners() {
		
		Enumeration names = settings.propertyNames();
		while ( names.hasMoreElements() ) {
			
			String name = (String)names.nextElement();
			settings.getProperty( name ).addChangeListener( settingsListener );
		}
	}
	
	private void unregisterListeners() {
		
		Enumeration names = settings.propertyNames();
		while ( names.hasMoreElements() ) {
			
			String name = (String)names.nextElement();
			settings.getProperty( name ).removeChangeListener( settingsListener );
		}
	}
	
	public boolean getConfirmed() {
		
		return confirmed;
	}
	
	public PropertyContainer getSettings() {
		
		return settings;
	}
	
	@Override
	public void dispose() {
		
		// Listeners are detached before the button bar is disposed and before the superclass tears
		// down the popup.
		unregisterListeners();
		buttonBar.removeListener( buttonListener );
		buttonBar.dispose();
		
		super.dispose();
	}	
}
