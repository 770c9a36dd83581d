/*
 * Shows a table of orders beside a column of New, Edit, To Fill and Delete buttons plus a
 * right-click Edit/Delete menu, and turns each command into a queued change on the order entry
 * module. Button presses reach handleAction through the shared dispatcher, menu items through the
 * edit/delete listener and double clicks through the table mouse listener. Edit, fill and delete
 * act on the table's current model data and apply the controller's current account to the order
 * before handing it to the module, which sends it on a later queue run.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.tooltip.TitledToolTip;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.r.order.MessageView;
import CVS.orderentry.OrderEntryController;
import CVS.dom.connection.CVSOrder;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * <h4>Description</h4>
 * Panel that lists orders and offers buttons to create, edit, fill and delete them.
 */
public class OrderEntryPanel2
		extends DisposablePanel
{

	/**
	 * Package-visible so the mouse listener can check the event source, compute the clicked row
	 * and anchor the popup on it.
	 */
	final OrderTable table;

	private final ActionDispatcher dispatcher;

	private final EditDeleteListener editListener;

	private BevelButton newButton;

	private BevelButton editButton;

	private BevelButton toFillButton;

	private BevelButton deleteButton;

	private OrderEntryModule module;

	/**
	 * Package-visible so the mouse listener can show it at the click point; it is built once in
	 * the constructor.
	 */
	JPopupMenu popupMenu;

	private JMenuItem editMenuItem;

	private JMenuItem deleteMenuItem;

	private DisposablePanel buttonPanel;

	/**
	 * Holds the last result of computeButtonSize; layoutButtons and refresh read its width for the
	 * button column, so it is null until sizeButtons has run.
	 */
	private Dimension buttonSize;

	/**
	 * Creates a OrderEntryPanel2 for a particular OrderEntryModule.
	 * @param module the module
	 */
	public OrderEntryPanel2(final OrderEntryModule module)
	{
		// The dispatcher and table must exist before initComponents, because createButton
		// registers the dispatcher on each button and layoutPanel adds the table; editListener
		// must exist before createPopupMenu attaches it.
		this.module = module;
		dispatcher = new ActionDispatcher(this);
		final OrderTableMouseListener mouseListener = new OrderTableMouseListener(this);
		table = new OrderTable();
		table.setFocusable(false);
		table.addMouseListener(mouseListener);
		editListener = new EditDeleteListener(this);
		initComponents();
		createPopupMenu();
	}

	@Override
	public void dispose()
	{
		if (canClose())
		{
			return;
		}
		// Detaches the dispatcher from all four buttons and the edit listener from both menu
		// items, and drops the module reference before the superclass dispose.
		newButton.removeFireListener(getDispatcher());
		editButton.removeFireListener(getDispatcher());
		deleteButton.removeFireListener(getDispatcher());
		toFillButton.removeFireListener(getDispatcher());
		editMenuItem.removeActionListener(editListener);
		deleteMenuItem.removeActionListener(editListener);
		module = null;
		super.dispose();
	}

	/**
	 * Order matters: sizing measures the labels set in createButtons with the font chosen by
	 * applyFonts, and layoutButtons reads the buttonSize that sizing stores.
	 */
	private void initComponents()
	{
		createButtons();
		applyFonts();
		sizeButtons();
		layoutButtons();
		layoutPanel();
		table.applyFont();
	}

	private void createButtons()
	{
		newButton = createButton("New");
		newButton.setText(Messages.getMessage("OrderEntry", "New"));
		newButton.setToolTipText(Messages.getMessage("OrderEntry", "Create a new order"));
		editButton = createButton("Edit");
		editButton.setText(Messages.getMessage("OrderEntry", "Edit"));
		editButton.setToolTipText(Messages.getMessage("OrderEntry", "Edit selected order"));
		toFillButton = createButton("To Fill");
		toFillButton.setText(Messages.getMessage("OrderEntry", "To Fill"));
		toFillButton.setToolTipText(Messages.getMessage("OrderEntry", "Force to be filled"));
		deleteButton = createButton("Delete");
		deleteButton.setText(Messages.getMessage("OrderEntry", "Delete"));
		deleteButton.setToolTipText(Messages.getMessage("OrderEntry", "Delete selected order"));
	}

	private void applyFonts()
	{
		final Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		newButton.setFont(f);
		editButton.setFont(f);
		deleteButton.setFont(f);
		toFillButton.setFont(f);
	}

	private void sizeButtons()
	{
		final Dimension size = computeButtonSize();
		newButton.setFixedSize(size);
		editButton.setFixedSize(size);
		deleteButton.setFixedSize(size);
		toFillButton.setFixedSize(size);
	}

	private void layoutButtons()
	{
		buttonPanel = new DisposablePanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.add(Box.createVerticalGlue());
		buttonPanel.add(newButton);
		buttonPanel.add(Box.createVerticalStrut(5));
		buttonPanel.add(editButton);
		buttonPanel.add(Box.createVerticalStrut(5));
		buttonPanel.add(toFillButton);
		buttonPanel.add(Box.createVerticalStrut(5));
		buttonPanel.add(deleteButton);
		buttonPanel.add(Box.createVerticalGlue());
		// Pins the column to the shared button width while the glue above and below the buttons
		// takes up the spare height.
		buttonPanel.setWidth2(buttonSize.width);
	}

	private void layoutPanel()
	{
		// Lays out left to right the scrollable table, a 5-pixel gap, the button column and a
		// trailing 5-pixel gap.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(new JScrollPane(table));
		add(Box.createHorizontalStrut(5));
		add(buttonPanel);
		add(Box.createHorizontalStrut(5));
	}

	/**
	 * Each button gets its own tooltip holder and the panel's single dispatcher; focus is turned
	 * off as it is for the table.
	 */
	private BevelButton createButton(final String actionCommand)
	{
		final BevelButton b = new BevelButton(actionCommand);
		final TitledToolTip ttt = new TitledToolTip();
		ttt.setComponent(b);
		b.addFireListener(getDispatcher());
		b.setFocusable(false);
		return b;
	}

	/**
	 * Re-runs the font and size steps so sizes are recomputed from the current default font's
	 * metrics before the column width is reapplied; menu fonts are updated only when the popup
	 * exists.
	 */
	public void refresh()
	{
		applyFonts();
		sizeButtons();
		buttonPanel.setWidth2(buttonSize.width);
		table.applyFont();
		if (popupMenu != null)
		{
			applyMenuFonts();
		}
	}

	private void applyMenuFonts()
	{
		final Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		popupMenu.setFont(f);
		editMenuItem.setFont(f);
		deleteMenuItem.setFont(f);
	}

	/**
	 * Height is the font line height plus 5; width is the widest label, but at least 80, plus 20.
	 * For example labels measuring 42, 35, 50 and 61 pixels give 80 + 20 = 100, while a 95-pixel
	 * label gives 115.
	 */
	private Dimension computeButtonSize()
	{
		final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		final FontMetrics metrics = CachedFont.getMetrics(font);
		final int buttonHeight = metrics.getHeight() + 5;
		final int n1 = metrics.stringWidth(editButton.getText());
		final int n2 = metrics.stringWidth(newButton.getText());
		final int n3 = metrics.stringWidth(deleteButton.getText());
		final int n4 = metrics.stringWidth(toFillButton.getText());
		final int maxWidth = MathUtil.maxOf(new int[]{n3, n2, n1, n4, 80});
		final int buttonWidth = maxWidth + 20;
		buttonSize = new Dimension(buttonWidth, buttonHeight);
		return buttonSize;
	}

	private void createPopupMenu()
	{
		popupMenu = new JPopupMenu();
		editMenuItem = new JMenuItem(Messages.getMessage("OrderEntry", "Edit"));
		editMenuItem.setActionCommand("Edit");
		editMenuItem.addActionListener(editListener);
		popupMenu.add(editMenuItem);
		deleteMenuItem = new JMenuItem(Messages.getMessage("OrderEntry", "Delete"));
		deleteMenuItem.setActionCommand("Delete");
		deleteMenuItem.addActionListener(editListener);
		popupMenu.add(deleteMenuItem);
		applyMenuFonts();
	}

	/**
	 * Also switches the four buttons; the mouse listener checks isEnabled, so a disabled panel
	 * ignores table clicks too.
	 */
	@Override
	public void setEnabled(final boolean newValue)
	{
		super.setEnabled(newValue);
		newButton.setEnabled(newValue);
		editButton.setEnabled(newValue);
		toFillButton.setEnabled(newValue);
		deleteButton.setEnabled(newValue);
	}

	/**
	 * Looks up the controller's current account once for every command; a string matching none of
	 * the four cases does nothing.
	 */
	protected void handleAction(final String commandString)
	{
		final OrderEntryController viewer = OrderEntryController.getInstance();
		final MessageView currentAccount = viewer.getCurrentAccount();
		switch (commandString)
		{
			case "New":
				newOrder(currentAccount);
				break;
			case "Edit":
			{
				editOrder(currentAccount);
				break;
			}
			case "Delete":
			{
				deleteOrder(currentAccount);
				break;
			}
			case "To Fill":
				fillOrder(currentAccount);
				break;
		}
	}

	/**
	 * Opens a modal entry dialog seeded from the current account; only a submitted dialog yields
	 * an order, which gets the account applied before it is queued for addition. Failures while
	 * applying or queuing are reported and the dialog is still disposed.
	 */
	private void newOrder(
			final MessageView currentAccount)
	{
		final OrderEntryPanel entryPanel = new OrderEntryPanel();
		entryPanel.startOrderFromQuote(currentAccount);
		entryPanel.showDialog(this, Messages.getMessage("RANAdapter", "New Order"), true);
		if (entryPanel.isSubmitted())
		{
			final CVSOrder order = entryPanel.getOrder();
			try
			{
				order.applyMessage(currentAccount);
				module.addOrder(order);
			}
			catch (final Throwable e)
			{
				ErrorReporter.report(e, getClass());
			}
		}
		entryPanel.dispose();
	}

	/**
	 * The table's model data is taken as the selected order; null shows a modal warning and
	 * returns with nothing queued. On submit both the original and the edited order get the
	 * current account applied before the pair is queued as a replacement.
	 */
	private void editOrder(final MessageView currentAccount)
	{
		try
		{
			final CVSOrder order = (CVSOrder) getTable().getModelData();
			if (order == null)
			{
				final MessageWindow messageWindow = new MessageWindow(
						Messages.getMessage("OrderEntry", "No order selected for editing."),
						MessageWindow.warningLevel);
				messageWindow.showDialog(this, Messages.getMessage("OrderEntry", "Warning"), true);
				return;
			}
			final OrderEntryPanel entryPanel = new OrderEntryPanel();
			entryPanel.loadOrder(order);
			entryPanel.showDialog(this, Messages.getMessage("OrderEntry", "Edit Order"), true);
			if (entryPanel.isSubmitted())
			{
				final CVSOrder edited = entryPanel.getOrder();
				order.applyMessage(currentAccount);
				edited.applyMessage(currentAccount);
				module.replaceOrder(order, edited);
			}
			entryPanel.dispose();
		}
		catch (final Throwable e)
		{
			ErrorReporter.report(e, getClass());
		}
	}

	/**
	 * Same selection check as editOrder, but the order is queued for removal at once without a
	 * dialog.
	 */
	private void deleteOrder(final MessageView currentAccount)
	{
		try
		{
			final CVSOrder order = (CVSOrder) getTable().getModelData();
			if (order == null)
			{
				final MessageWindow messageWindow = new MessageWindow(
						Messages.getMessage("OrderEntry", "No order selected for deletion."),
						MessageWindow.warningLevel);
				messageWindow.showDialog(this, Messages.getMessage("OrderEntry", "Warning"), true);
				return;
			}
			order.applyMessage(currentAccount);
			module.removeOrder(order);
		}
		catch (final Throwable e)
		{
			ErrorReporter.report(e, getClass());
		}
	}

	/**
	 * Asks for fill details in a modal dialog; when accepted, its use-default flag travels through
	 * the module as the queue's partial-fill flag, together with the custom quantity.
	 */
	private void fillOrder(final MessageView currentAccount)
	{
		try
		{
			final CVSOrder order = (CVSOrder) getTable().getModelData();
			if (order == null)
			{
				final MessageWindow messageWindow = new MessageWindow(
						Messages.getMessage("OrderEntry", "No order selected."),
						MessageWindow.warningLevel);
				messageWindow.showDialog(this, Messages.getMessage("OrderEntry", "Warning"), true);
				return;
			}
			final FillQuantityPanel p1 = new FillQuantityPanel(order);
			p1.showDialog(this, true);
			if (p1.isAccepted())
			{
				final boolean useDefault = p1.isUseDefault();
				final int quantity = p1.getCustomQuantity();
				order.applyMessage(currentAccount);
				module.fillOrder(order, useDefault,quantity);
			}
			p1.dispose();
		}
		catch (final Throwable e)
		{
			ErrorReporter.report(e, getClass());
		}
	}

	public void setOrders(final ObjectList orders)
	{
		getTable().updateEntry(orders);
	}

	protected StringActionListener getDispatcher()
	{
		return dispatcher;
	}

	protected OrderTable getTable()
	{
		return table;
	}

}
