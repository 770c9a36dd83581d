package CVS.ui.options;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

import CVS.LifecycleObject;
import CVS.alarms.AlarmManager;
import CVS.cache.ContractCode;
import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

/** Handles the default popup for the Strike table. */
class StrikePopupHandler extends LifecycleObject
	{
	/** Table for which the popup is being created. */
	private StrikesTable table;

	/** Popup menu at the point where the table was right-clicked. */
	private JPopupMenu popup;

	/** Menu items for the left side of the popup. */
	private TableQuoteSubscriber leftMenu;

	/** Menu items for the right side of the popup. */
	private TableQuoteSubscriber rightMenu;

	/** Create popup handler for the strikes table.
	 * @param table Table control.
	 * @param registry Alarms registry.
	 * @param changeHandler Change handler that will receive change events. */
	public StrikePopupHandler(StrikesTable table, AlarmManager registry, ChangeHandler changeHandler)
		{
		super();

		this.table = table;
		// Each side gets its own subscriber, sharing the registry and change handler. Both are
		// released in release.
		this.leftMenu = new TableQuoteSubscriber(registry, changeHandler);
		this.rightMenu = new TableQuoteSubscriber(registry, changeHandler);
		}

	/** Release resources. */
	@Override
	public void release()
		{
		if (isReleased2()) return;

		leftMenu.release();
		rightMenu.release();
		
		table = null;

		super.release();
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** Create and populate popup menu at the point where the table was right-clicked. */
	public void showPopup(MouseEvent event)
		{
		try
			{
			OptionColumn column = table.columnAt(event.getPoint());
			// A click outside any row gives -1. Any exception that follows is reported by the
			// catch below, and no popup is shown.
			int row = table.rowAtPoint(event.getPoint());
			StrikesTableModel model = (StrikesTableModel)table.getModel();
	
			// Get strike data
			ContractCode strike = model.getStrikeAt(row);
			// The true flag is stored as callData and false as putData. Put items fill the left
			// column and call items the right.
			QuoteModel callData = model.getOrder(strike, false);
			QuoteModel putData = model.getOrder(strike, true);
			
			// Populate menu models	
			this.leftMenu.subscribe(putData, column);
			this.rightMenu.subscribe(callData, column);
				
			// Populate menu
			this.popup = new JPopupMenu();
			// Each click builds a new popup and layout. The Side constraint passed to add sends
			// each component to a column.
			this.popup.setLayout(new StrikeRowLayout());
			ObjectListView list = this.leftMenu.getSnapshot();
			for (int i = 0; i < list.size(); i++)
				{
				Component c = (Component)list.get(i);
				this.popup.add(c, Side.LEFT);
				}
			list = this.rightMenu.getSnapshot();
			for (int i = 0; i < list.size(); i++)
				{
				Component c = (Component)list.get(i);
				this.popup.add(c, Side.RIGHT);
				}
			
			// Show popup
			this.table.showMenu(this.popup);
			
			// The popup is placed at the click point, in table coordinates, after the table has
			// been told about the menu.
			this.popup.show(this.table, event.getX(), event.getY());
			}
		catch (Throwable e) { ErrorReporter.report(e, getClass(), "AO - show default popup"); }
		}
	}
