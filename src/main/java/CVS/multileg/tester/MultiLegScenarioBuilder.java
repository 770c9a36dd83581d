/*
 * Provides the popup that creates or edits one MultiLegScenario in place. legsEditor holds the
 * input leg panels, quickEntryField shows a read-only rendering of those legs, and legsGrid holds
 * the expected strategy, price, side and quantity. refreshState rebuilds the quick entry after
 * each leg add or remove and whenever an observed component calls update. On Ok the input is
 * checked, the values are written into the scenario and ScenarioObservable passes the scenario to
 * the observer given at construction.
 */
package CVS.multileg.tester;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.uds.ui.StrategyLeg;
import CVS.uds.ui.UdsTrade;
import CVS.uds.ui.LegSide;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry.OrderTicketField;
import CVS.orderentry.OrderTicket;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.quickentry.QuickEntryField;
import CVS.quickentry.QuickEntrySource;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

class MultiLegScenarioBuilder extends PopupContent implements StringActionListener, QuickEntrySource, Observer
{
	private ScenarioObservable scenarioObservable;
	private OkCancelPane legsTable;
	private QuickEntryField quickEntryField;
	StrategyPanel legsGrid;
	private MultiLegScenario scenario;
	private JLabel errorLabel;
	LegsContainer legsEditor;

	/**
	 * initComponents must run before attachPopup, which lays out and loads those components; a
	 * null scenario throws at requireNonNull and is reported like any other failure.
	 */
	MultiLegScenarioBuilder(MultiLegScenario scenarioInout, Observer observer)
	{
		super();
		setTitle("Multi Leg Scenario Builder");
		setWindowType(2);

		try
		{
			scenario = Objects.requireNonNull(scenarioInout);
			initComponents(observer);
			attachPopup(scenarioInout);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegScenarioBuilder.MultiLegScenarioBuilder() - ");
		}
	}

	@Override
	public void destroy()
	{
		if(canClose())
		{
			return;
		}
		legsTable.removeListener(getActionListener());
		legsTable.destroy();
		legsGrid.destroy();
		quickEntryField.dispose();
		scenarioObservable.deleteObservers();
		legsEditor.destroy();

		super.destroy();
	}

	private void initComponents(Observer observer)
	{
		quickEntryField = new QuickEntryField("quickEntry", this);
		quickEntryField.setEditable(false);

		legsTable = new OkCancelPane();
		legsTable.addListener(getActionListener());

		legsGrid = new StrategyPanel(this);

		scenarioObservable = new ScenarioObservable(this);
		// Registers the caller's observer, so saveScenario reaches it through notifyObservers.
		scenarioObservable.addObserver(observer);

		errorLabel = new JLabel("One or more fields weren't filled");
		errorLabel.setVisible(false);
		errorLabel.setForeground(Color.RED);

		legsEditor = new LegsContainer(this, getActionListener());
	}

	/**
	 * Loads the legs first, then copies the expected values into legsGrid, skipping a null
	 * contract, a NaN price or a null side; quantity is always copied.
	 */
	private void attachPopup(MultiLegScenario order)
	{
		layoutComponents();
		legsEditor.loadScenario(order);
		if (order.getContract() != null)
			legsGrid.setStrategy(order.getContract());
		if (!Double.isNaN(order.getPrice()))
			legsGrid.setPrice(order.getPrice());
		if (order.getSide() != null)
			legsGrid.setSide(order.getSide());
		legsGrid.setQuantity(order.getQuantity());
		refreshState();
	}

	private void layoutComponents()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(quickEntryField);
		add(Box.createVerticalStrut(20));
		add(createErrorPanel());
		add(Box.createVerticalStrut(10));
		add(legsEditor);
		add(Box.createVerticalStrut(10));
		add(legsGrid);
		add(Box.createVerticalStrut(10));
		add(legsTable);
		// setFont skips its child updates while legsEditor is null, so calling it once all
		// components exist applies the font to each of them.
		setFont(getFont());
	}

	private JPanel createErrorPanel()
	{
		JPanel errorPanel = new JPanel();
		errorPanel.setLayout(new BoxLayout(errorPanel, BoxLayout.LINE_AXIS));
		errorPanel.add(errorLabel);
		errorPanel.add(Box.createHorizontalGlue());
		return errorPanel;
	}

	private void removeLeg()
	{
		legsEditor.removeLegPanel();
		legsEditor.enableAll();
		onAction();
	}

	/**
	 * 'remove' and 'add' change the set of legs, so refreshState follows to rebuild the quick
	 * entry and the autocomplete state.
	 */
	@Override
	protected void onCommand(String action)
	{
		try
		{
			switch (action)
			{
				case "Ok":
				{
					confirmScenario();
					break;
				}
				case "Cancel":
				{
					requestClose();
					break;
				}
				case "remove":
				{
					removeLeg();
					refreshState();
					break;
				}
				case "add":
				{
					addLeg();
					refreshState();
					break;
				}
				default:
				{
					super.onCommand(action);
					break;
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegScenarioBuilderDialog.window_actionPerformed() - ");
		}
	}

	private void addLeg()
	{
		legsEditor.addLegPanel();
		onAction();
	}

	/**
	 * Invalid input shows the error label and keeps the popup open; valid input is saved before
	 * the popup is closed and destroyed.
	 */
	private void confirmScenario()
	{
		if (!isInputValid())
		{
			errorLabel.setVisible(true);
			onAction();
			return;
		}

		saveScenario();
		requestClose();
		destroy();
	}

	/**
	 * Builds a fresh leg list from the panels in display order and replaces the scenario's legs,
	 * then copies name, strategy, price, quantity and side before notifying; the observer receives
	 * the same object this builder was given.
	 */
	private void saveScenario()
	{
		ObjectList legs = new ObjectList();
		for (LegPanel leg : (Iterable<LegPanel>) legsEditor.getLegPanels())
			legs.add(new ScenarioLeg(leg.getSide(), leg.getQty(), leg.getContract(), leg.getPrice()));

		scenario.setLegs(legs);

		// The grid's strategy goes through ContractFactory.asStrategy before it is stored as the
		// expected contract.
		Strategy contract = ContractFactory.getInstance().asStrategy(legsGrid.getStrategy());
		scenario.setName(quickEntryField.getText());
		scenario.setContract(contract);
		scenario.setPrice(legsGrid.getPrice());
		scenario.setQuantity(legsGrid.getQuantity());
		scenario.setSide(legsGrid.getSide());
		scenarioObservable.notifyObservers(scenario);
	}

	private boolean isInputValid()
	{
		if (!isQuickEntryValid())
			return false;

		if (!areLegsValid())
			return false;

		return true;
	}

	private boolean areLegsValid()
	{
		return legsGrid.isInputValid();
	}

	/**
	 * Valid only when every leg has a contract and the quick-entry model has a selected entry,
	 * which updateQuickEntryField sets only for a priced leg; so at least one leg needs an
	 * enabled, non-NaN price.
	 */
	private boolean isQuickEntryValid()
	{
		if (!legsEditor.hasAllContracts())
			return false;

		return quickEntryField.getModel().getSelectedIndex() != -1;
	}

	/**
	 * Rebuilds the quick-entry model from scratch: one entry per leg panel with side as B or S,
	 * quantity and contract text. The last leg with a non-NaN, enabled price and a contract
	 * becomes the selected entry; for legs A (no price) and B (price 1.5, contract set) the index
	 * is 1. That leg stays editable and the others are disabled; with no priced leg all are
	 * enabled.
	 */
	private void updateQuickEntryField()
	{
		try
		{
			OrderTicket quote = quickEntryField.getModel();
			quote.reset();

			ObjectList legPanels = legsEditor.getLegPanels();
			quote.setEntryCount(legPanels.size());

			int selectedIndex = -1;
			for (LegPanel leg : (Iterable<LegPanel>) legPanels)
			{
				int index = legPanels.indexOf(leg);

				String side = leg.getSide() == Side.BUY ? "B" : "S";
				quote.setEntryField(index, OrderTicketField.BUY_SELL, side);
				String number = String.valueOf(leg.getQty());
				quote.setEntryField(index, OrderTicketField.QUANTITY, number);

				String contract = "";
				if (leg.getContract() != null)
				{
					contract = leg.getContract().toString();
				}

				quote.setEntryField(index, OrderTicketField.CONTRACT, contract);

                if (!Double.isNaN(leg.getPrice()) && leg.isPriceEnabled() && !contract.equals(""))
                {
                    String price = String.valueOf(leg.getPrice());
                    quote.setEntryField(index, OrderTicketField.PRICE, price);
                    selectedIndex = index;
                }
			}

			quote.setSelectedIndex(selectedIndex);
			quote.fireChanged();

			if (selectedIndex != -1)
			{
				legsEditor.disableOthers(selectedIndex);
			}
			else
			{
				legsEditor.enableAll();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegScenarioBuilderDialog.updateQuickEntryField() - ");
		}

	}

	@Override
	public Font getFont()
	{
		return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	}

	@Override
	public void setFont(Font f)
	{
		super.setFont(f);
		if (legsEditor == null)
		{
			return;
		}

		quickEntryField.setFont(f);
		legsTable.updateFont(f);
		legsEditor.setFont(f);
		legsGrid.setFont(f);
		errorLabel.setFont(f);
	}

	@Override
	public void update(Observable o, Object args)
	{
		try
		{
			refreshState();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegScenarioBuilderDialog.update() - ");
		}
	}

	/**
	 * Autocomplete is enabled only once the quick entry is valid, which depends on the selection
	 * set just before by updateQuickEntryField.
	 */
	private void refreshState()
	{
		updateQuickEntryField();
		boolean enableAutocomplete = isQuickEntryValid();
		legsGrid.setAutocompleteEnabled(enableAutocomplete);
	}

	private void autocompleteId()
	{
        ChartHost dialog = new ChartHost(this);
        dialog.showDialog();
	}

	// Greatest common divisor of all leg quantities, stopping early at 1
	private int computeLegGcd(ObjectListView orders)
	{
		// Starting at 0 works because gcd(0, n) is |n|; quantities 4 and 6 give 4 then 2. Once the
		// factor reaches 1 no later quantity can lower it. An empty list returns 0.
		int factor = 0;
		for (LegPanel order : (Iterable<LegPanel>) orders)
		{
			factor = gcd(factor, order.getQty());
			if (factor == 1)
			{
				return 1;
			}
		}
		return factor;
	}

	/**
	 * Euclid's algorithm by recursion; Math.abs keeps the result non-negative for negative
	 * quantities, and gcd(0, 0) is 0.
	 */
	private static int gcd(int a, int b)
	{
		if (b == 0)
		{
			return Math.abs(a);
		}
		else
		{
			return gcd(b, a % b);
		}
	}

	/**
	 * Only 'autocomplete_id' is handled; any other command is ignored.
	 */
	@Override
	public void actionPerformed(String command)
	{
		try
		{
			switch (command)
			{
				case "autocomplete_id":
				{
					autocompleteId();
					break;
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegScenarioBuilderDialog.actionPerformed() - ");
		}
	}

	/**
	 * Builds one StrategyLeg per leg panel with each quantity divided by factor; a factor of 0, as
	 * computeLegGcd returns for no legs, is treated as 1. With factor 2 a leg of 6 becomes 3, and
	 * integer division truncates when factor does not divide a quantity.
	 */
	private UdsTrade toOrders(ObjectListView orders, Side multilegSide, int factor)
	{
		UdsTrade legs = new UdsTrade();
		try
		{
			int divisor = factor == 0 ? 1 : factor;

			for (int i = 0; i < orders.size(); i++)
			{
				LegPanel leg = (LegPanel) orders.get(i);
				// for a sell multileg the leg sides are inverted
				LegSide side = LegSide.BUY;
				// A side not matched by either test, such as null, ends up as BUY.
				if (multilegSide == Side.SELL)
				{
					if (leg.getSide() == Side.BUY)
						side = LegSide.SELL;
				}
				else if (leg.getSide() == Side.SELL)
					side = LegSide.SELL;
				int qty = leg.getQty() / divisor;
				Contract contract = leg.getContract();
				StrategyLeg singleOrder = new StrategyLeg(side, qty, contract);
				legs.addLeg(singleOrder);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegScenarioBuilderDialog.create() - ");
		}
		return legs;
	}

	/**
	 * Supplies no account model to the quick-entry field.
	 */
	@Override
	public AccountDescription getEntryModel()
	{
		return null;
	}
}
