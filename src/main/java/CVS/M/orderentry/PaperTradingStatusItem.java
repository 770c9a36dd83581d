/*
 * The order-entry status item's view of paper trading. It builds a popup menu with one login entry
 * per paper account, followed by the provider entry and a properties entry. updateStatus()
 * refreshes each login entry's text, then merges all paper sessions into a single state and colors
 * the panels, light and label to match. It also resizes the owning item to fit the label. The
 * connection-event hooks are left empty. dispose() detaches the shared menu listener from the
 * login entries that createMenu() built.
 */
package CVS.M.orderentry;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PaperTradingStatusItem extends BaseStatusItem
{
	/**
	 * The dark blue used for the connected state and for the progress bar. A brighter version of
	 * it fills the progress bar.
	 */
	private final Color connectedColor = new Color( 35, 65, 130 );
	private final String paperServerName = "Paper Trading Server";

	final OrderEntryStatusItem owner;
	/**
	 * One listener instance is shared by every entry in the menu. It is created anew each time
	 * createMenu() runs.
	 */
	private PaperTradingMenuListener menuListener;

	public PaperTradingStatusItem( OrderEntryStatusItem parent )
	{
		super( parent );
		this.owner = parent;

		progressBar.setBackgroundColor( connectedColor );
		progressBar.setFillColor( connectedColor.brighter() );
		okColor = connectedColor;
	}

	@Override
	public void dispose()
	{
		super.dispose();

		// Only LoginMenuItem entries lose the listener here; other menu entries keep theirs.
		if( popupMenu != null )
		{
			for( int i = 0; i < popupMenu.getComponentCount(); i++ )
			{
				Component menuItem = popupMenu.getComponent( i );
				if( menuItem != null )
					if( menuItem instanceof LoginMenuItem )
						((LoginMenuItem)menuItem).removeActionListener( menuListener );
			}
		}
	}

	@Override
	protected JPopupMenu createMenu()
	{
		// Failures while listing logins are reported, but the method still returns a menu. That
		// menu always ends with the "Order Entry Properties" entry.
		menuListener = new PaperTradingMenuListener( this );
		JPopupMenu menu = new JPopupMenu();

		try
		{
			if( Provisioning.getInstance().hasPts() )
			{
				Account book = OrderEntryAPI.getInstance().getBookForMode( TradingMode.PAPER );

				if( book != null )
				{
					ObjectListView loginList = book.getSettingsList();
					if( loginList != null )
					{
						for( int j = 0; j < loginList.size(); j++ )
						{
							AccountSettings loginInfo = (AccountSettings)loginList.get( j );
							LoginMenuItem m = new LoginMenuItem( owner, loginInfo );
							m.addActionListener( menuListener );
							menu.add( m );
						}
							
						// The provider's entry is added only when at least one login entry exists
						// and a provider has been set.
						if( loginList.size() > 0 && menuProvider != null )
							menu.add( menuProvider.getMenuItem() );
					}
				}
			}
		}
		catch( Throwable t )
		{
			ErrorReporter.report( t, getClass() );
		}

		JMenuItem menuItem = menu.add( Messages.getMessage( "OrderEntry", "Order Entry Properties" ) );
		menuItem.setIcon( IconLoader.loadIcon( "Order Entry Preferences" ) );
		// The action command lets the shared listener tell this entry apart from the login
		// entries.
		menuItem.setActionCommand( "Order Entry Properties" );
		menuItem.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
		menuItem.addActionListener( menuListener );

		return menu;
	}

	/**
	 * Merges every paper login's session state into one value. The first CONNECTING or
	 * DISCONNECTING found wins and stops the scan. CONNECTED is remembered but the scan continues
	 * in case a transition appears later. For example, [CONNECTED, DISCONNECTED, DISCONNECTING]
	 * yields DISCONNECTING, and [DISCONNECTED, CONNECTED] yields CONNECTED.
	 */
	private ConnectionState computeConnectionState()
	{
		ConnectionState returnValue = ConnectionState.DISCONNECTED;

		// When PTS is not provisioned, or when the API, book or list is missing, the result is
		// DISCONNECTED.
		if( !Provisioning.getInstance().hasPts() )
			return returnValue;

		OrderEntryAPI apiObj = OrderEntryAPI.getInstance();
		if( apiObj == null )
			return returnValue;

		Account book = apiObj.getBookForMode( TradingMode.PAPER );
		if( book == null )
			return returnValue;

		ObjectListView loginList = book.getSettingsList();
		if( loginList == null )
			return returnValue;

		ConnectionState paperCs;

		for( int i = 0; i < loginList.size(); i++ )
		{
			AccountSettings loginInfo = (AccountSettings)loginList.get( i );

			if( loginInfo != null )
			{
				TradingSession paperSes = apiObj.getBookState( loginInfo );
				// A login with no session counts as DISCONNECTED and does not change the result.
				paperCs = paperSes != null ? paperSes.getConnectionState() : ConnectionState.DISCONNECTED;

				if( paperCs == ConnectionState.CONNECTING ){ returnValue = paperCs; break; }
				if( paperCs == ConnectionState.DISCONNECTING ){ returnValue = paperCs; break; }
				if( paperCs == ConnectionState.CONNECTED ){ returnValue = paperCs; }
			}
		}

		return returnValue;
	}

	@Override
	public void updateStatus()
	{
		try
		{
			// Each login entry is refreshed first, so the menu text matches the states that are
			// merged next.
			if( popupMenu != null )
				for( int i = 0; i < popupMenu.getComponentCount(); i++ )
				{
					Component menuItem = popupMenu.getComponent( i );
					if( menuItem != null )
						if( menuItem instanceof LoginMenuItem )
						{
							LoginMenuItem item = (LoginMenuItem)menuItem;
							item.updateText();
						}
				}

			ConnectionState connectionStatus = computeConnectionState();

			if( connectionStatus == ConnectionState.CONNECTING )
			{
				centerPanel.setColor( connectingColor );
				statusLight.setColor( connectingColor );
				rightPanel.setColor( connectingColor );
				statusLabel.setForeground( connectingTextColor );
				statusLabel.setText( Messages.getMessage( "OrderEntry", "id_connecting_to_paper_trading_server" ) + "..." );
				// The owner's width is the label's preferred width plus 80. For example, a label
				// 200 wide makes the item 280 wide.
				int w = statusLabel.getPreferredSize().width + 80;
				owner.setItemWidth( w );
			}
			else if( connectionStatus == ConnectionState.DISCONNECTING )
			{
				centerPanel.setColor( disconnectingColor );
				statusLight.setColor( disconnectingColor );
				rightPanel.setColor( disconnectingColor );
				statusLabel.setForeground( disconnectingTextColor );
				statusLabel.setText( Messages.getMessage( "OrderEntry", "id_disconnecting_from_paper_trading_server" ) + "..." );
				int w = statusLabel.getPreferredSize().width + 80;
				owner.setItemWidth( w );
			}
			else if( connectionStatus == ConnectionState.CONNECTED )
			{
				centerPanel.setColor( connectedColor );
				statusLight.setColor( connectedColor );
				rightPanel.setColor( connectedColor );
				statusLabel.setForeground( connectedTextColor );
				statusLabel.setText( Messages.getMessage( "OrderEntry", "id_connected_to_paper_trading_server" ) );
				int w = statusLabel.getPreferredSize().width + 80;
				owner.setItemWidth( w );
			}
			else
			{
				centerPanel.setColor( disconnectedColor );
				statusLight.setColor( disconnectedColor );
				rightPanel.setColor( disconnectedColor );
				statusLabel.setForeground( disconnectedTextColor );
				statusLabel.setText( Messages.getMessage( "OrderEntry", "id_disconnected_from_paper_trading_server" ) );
				int w = statusLabel.getPreferredSize().width + 80;
				owner.setItemWidth( w );
			}

			// The label panel is invalidated so the new text and width are laid out again.
			labelPanel.invalidate();
		}
		catch( Throwable t )
		{
			ErrorReporter.report( t, getClass(), "exception updating login status for OE Status Item" );
		}
	}

	/**
	 * Connection add, update and remove events cause no change in this paper view.
	 */
	@Override
	public void fireConnectionAdded( AccountSettings loginInfo ){}
	@Override
	public void fireConnectionUpdated( AccountSettings key, AccountSettings loginInfo ){}
	@Override
	public void fireConnectionRemoved( AccountSettings loginInfo ){}
}
