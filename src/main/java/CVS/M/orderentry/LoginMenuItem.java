/*
 * A popup menu entry for one account login. Its icon, text and enabled state reflect that login's
 * session state. updateText() reads the session state and fills a localized message with the login
 * as its "location" value. The entry is refreshed at construction and whenever the owning status
 * item calls updateText() again.
 */
package CVS.M.orderentry;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.Account;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.HashMap;

import javax.swing.JMenuItem;

class LoginMenuItem extends JMenuItem
{
	final OrderEntryStatusItem owner;
	private AccountSettings login;

	public LoginMenuItem(OrderEntryStatusItem parent, AccountSettings settings )
	{
		super();
		this.owner = parent;
		this.login = settings;
		setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
		updateText(); 
	}

	/**
	 * The state maps to an icon and message as follows: CONNECTING and DISCONNECTING get the
	 * partial icon and disable the item, CONNECTED offers a disconnect, and any other state,
	 * including a missing session, offers a connect.
	 */
	final void updateText()
	{
		try
		{
			// An item without settings keeps its empty text and default state.
			if( login == null ) 
				return;

			StringBuilder sb = StringBuilderPool.borrow();

			OrderEntryAPI apiObj = OrderEntryAPI.getInstance();
			TradingSession liveSes = apiObj != null ? apiObj.getBookState( login ) : null;
			// A missing API object or session is treated as DISCONNECTED, so the item offers to
			// connect.
			ConnectionState liveCs = liveSes != null ? liveSes.getConnectionState() : ConnectionState.DISCONNECTED;

			HashMap dict = new HashMap( 1 );
			dict.put( "location", login.toString() );

			if( OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER )
			{
				Account paperBook = apiObj != null ? apiObj.getBookForMode( TradingMode.PAPER ) : null;
				if( paperBook != null )
				{
					ObjectListView paperSettings = paperBook.getSettingsList();
					AccountSettings paperLogin = (AccountSettings)paperSettings.first();
					// In paper mode, the location reads "Paper Trading Server" instead of the
					// login's own text, but only when this login equals the first entry of the
					// paper book's settings list.
					if( paperLogin != null && paperLogin.equals( login ) )
						dict.put( "location", "Paper Trading Server" );
				}
			}

			if( liveCs == ConnectionState.CONNECTING )
			{
				setIcon( IconLoader.loadIcon( "Connected Partial" ) );
				sb.append( Messages.getMessage( "OrderEntry", "id_connecting_to_location", dict ) );  
				// The item is disabled while a transition is under way, so it cannot be clicked
				// again mid-change.
				setEnabled( false );
			}
			else if( liveCs == ConnectionState.DISCONNECTING )
			{
				setIcon( IconLoader.loadIcon( "Connected Partial" ) );
				sb.append( Messages.getMessage( "OrderEntry", "id_disconnecting_from_location", dict ) );
				setEnabled( false );
			}
			else if( liveCs == ConnectionState.CONNECTED )
			{
				setIcon( IconLoader.loadIcon( "Connected" ) );
				sb.append( Messages.getMessage( "OrderEntry", "id_disconnect_from_location", dict ) );
				setEnabled( true );
			}
			else
			{
				setIcon( IconLoader.loadIcon( "Disconnected" ) );
				sb.append( Messages.getMessage( "OrderEntry", "id_connect_to_location", dict ) );
				setEnabled( true );
			}

			setText( sb.toString() );
			// The builder goes back to the pool only after its text has been copied into the item.
			StringBuilderPool.recycle( sb );
		}
		catch( Throwable t1 )
		{
			ErrorReporter.report( t1, getClass(), "exception updating text for loginInfo:"+login.toString() );
		}
	}

	public AccountSettings getLogin()
	{
		return this.login;
	}
}
