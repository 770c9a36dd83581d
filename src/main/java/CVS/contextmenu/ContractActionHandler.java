/*
 * Dispatches a command chosen from a contract menu to the action for the contract underlying a
 * quote. It either opens a details, quote-request, alarm, value or all-contracts window over an
 * ancestor of the host's component, feeds the contract to the host's quote source, or forwards a
 * chart command to the module trigger. The menu host given at construction supplies the parent
 * component, the quote source and the alarm store, and is dropped on release. Any failure while
 * handling is reported and swallowed instead of reaching the menu.
 */
package CVS.contextmenu;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.LifecycleObject;
import CVS.alarms.EmailNotification;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.QuotePrices;
import CVS.contract.QuotesPanel;
import CVS.contract.Security;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.i18n.Messages;
import CVS.q.z.rfqdialog.PlaceRfqPanel;
import CVS.uds.ui.UdsBuilder;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.ModuleTrigger;

/**
 * Handles the contract specific actions chosen from a contract menu.
 */
public class ContractActionHandler
	extends LifecycleObject
	implements AlarmCallback
{
	/** The menu host for the actions. */
	private MenuHost owner;

	/** Constructs a handler for the specified menu host. */
	public ContractActionHandler( MenuHost host )
	{
		owner = host;
	}

	@Override
	public void release()
	{
		// Once isReleased2 reports true, a second call returns without touching owner or the
		// superclass again.
		if (isReleased2())
			return;
		owner = null;
		super.release();
	}

	/** Handles the action with the given command for the quote's contract. */
	@Override
	public void onAlarmRequested( String cmd, QuoteModel qm, MenuTarget mtgt )
	{
		try
		{
			// A missing quote, or a quote with no underlying contract, ends handling quietly, so
			// every branch below can rely on cn.
			Contract cn = qm == null ? null : qm.getUnderlying();
			if( cn == null )
				return;

			if( cmd == "Contract Details" )
			{
				// The normalized contract only supplies the title, while the dialog is built from
				// the raw contract; a null normalization falls back to the localized "Contract
				// details" title.
				Contract nc = ContractFactory.getInstance().normalize( cn );
				ContractDetailsDialog dlg = new ContractDetailsDialog( cn );
				dlg.showPopupTitled( SwingUtils2.getAncestorOfType( owner.getComponent() ), nc != null ? nc.getName() : Messages.getMessage( "MenuItems", "Contract details" ), true );
				dlg.dispose();
			}
			else if( cmd == "Request Quote" )
			{
				Contract nc = ContractFactory.getInstance().normalize( cn );
				// Unlike the details branch, the quote request is skipped entirely when
				// normalization returns null, because its title needs the normalized name.
				if( nc != null )
				{
					PlaceRfqPanel dlg = new PlaceRfqPanel( cn );
					dlg.showPopupTitled( SwingUtils2.getAncestorOfType( owner.getComponent() ), nc.getName(), true );
					dlg.dispose();
				}
			}
			else if( cmd == "Strategy Builder" )
			{
				// Without a quote source the command does nothing; otherwise the builder is
				// toggled before the contract is handed to buy.
				UdsBuilder uds = owner.getQuoteSource();
				if( uds != null )
				{
					uds.toggle();
					uds.buy( cn );
				}
			}
			else if( cmd == "Add Alarm" )
			{
				AlarmDialog dlg = new AlarmDialog( AlarmType.PRICE_ALARM );
				dlg.applyChanges( cn );
				dlg.showPopupOnTop( SwingUtils2.getAncestorOfType( owner.getComponent() ), true );
				// Only an accepted dialog yields an alarm, which is marked as sent and stored in
				// the host's chart alarms; the dialog is disposed either way.
				if( dlg.isAccepted() )
				{
					EmailNotification email = dlg.getAlarm();
					email.setSent( true );
					owner.getChartAlarms().storeAlarm( email );
				}
				dlg.dispose();
			}
			else if( cmd == "Show Monetary Value" )
			{
				String priceText = QuotePrices.getLastPriceText( qm );
				Money cost = QuotePrices.getQuoteAmount( qm );
				// A null amount shows nothing at all; the price text is only part of the message.
				if( cost != null )
				{
					String text = "The monetary value for " + cn.getName() + " with price " + priceText + " is " + cost.toString();
					MessageWindow dlg = new MessageWindow( text );
					dlg.open( SwingUtils2.getAncestorOfType( owner.getComponent() ), "Monetary Value", false );
				}
			}
			else if( cmd == "All Contracts" )
			{
				// Lists the contracts of the instrument of the quote's underlying contract, which
				// is the same contract held in cn.
				Security s = qm.getUnderlying().getInstrument();
				QuotesPanel p = new QuotesPanel( s );
				p.showPopupOnTop( SwingUtils2.getAncestorOfType( owner.getComponent() ), true );
				p.dispose();
			}
			else if( isChartAction( cmd ) )
				ModuleTrigger.getInstance().triggerWithData( cmd, cn );
		}
		catch (Throwable e )
		{
			// Every failure is reported with the command in the context text, so one broken action
			// does not break the menu.
			ErrorReporter.report( e, getClass(), "Contract actions handler - handle action " + cmd );
		}
	}

	/**
	 * The commands that are forwarded to ModuleTrigger with the contract as data; a command
	 * neither listed here nor matched above is ignored.
	 */
	private boolean isChartAction( String cmd )
	{
		if( cmd == "Daily Chart" || cmd == "Weekly Chart" || cmd == "Monthly Chart" ||
			cmd == "Quarterly Chart" || cmd == "Tick Chart" || cmd == "Volume Chart" ||
			cmd == "Price Change Chart" || cmd == "Price Range Chart" || cmd == "1 Minute" ||
			cmd == "5 Minute" || cmd == "15 Minute" || cmd == "30 Minute" ||
			cmd == "60 Minute" || cmd == "Depth Of Market" || cmd == "Time & Sales" ||
			cmd == "Options" || cmd == "Options Chain" || cmd == "Price Ladder" ||
			cmd == "Trade Ticket" || cmd == "Equity Derivatives" )
			return true;
		return false;
	}
}
