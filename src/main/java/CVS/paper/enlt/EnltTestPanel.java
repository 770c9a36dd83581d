/*
 * Builds a popup form for exercising eNLT order handling against a test operator, with side,
 * contract, quantity and price fields on the left and four action buttons on the right. Button
 * presses arrive in onCommand, which never calls the operator itself; it queues a small task on
 * the "OE" context, and that task calls back one of the package-private methods here. Those
 * methods share the operator and the current order field, so create, fill and clear can only work
 * after the task queued in the constructor has created the operator. Thrown errors go to
 * ErrorReporter, and refusals are printed to standard error.
 */
package CVS.paper.enlt;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.editors.NumberTextField;
import CVS.cache.InstrumentRights;
import CVS.dom.connection.CVSOrder;
import CVS.enlt.OrderSimulator;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.r.order.MultiLegOrder;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class EnltTestPanel extends PopupContent {
	
	
	private ContractField contractField;
	private IntegerField2 qtyField;
	private NumberTextField priceField;
	
	private RadioButton buyButton;
	private RadioButton sellButton;
	
	
	private BevelButton clearButton;
	private BevelButton createButton;
	private BevelButton fillButton;
	private BevelButton dataButton;
	
	
	/**
	 * Set by createOperator on the OE context and null until that task has run; calls on it before
	 * then throw, and the throw is reported rather than propagated.
	 */
	private EnltTester operator;
	/**
	 * The single order under test: null means there is none, which lets placeOrder create one and
	 * makes fillOrder refuse.
	 */
	private CVSOrder order;
	
	public EnltTestPanel() {
		super();
				
		setTitle("Test eNLT - emulation in PTS");
				
		contractField = new ContractField("contract");
		contractField.setFilter(new InstrumentRights());
		
		qtyField = new IntegerField2("qty");
		
		priceField = new NumberTextField("price");
		
		buyButton = new RadioButton("buy", "Buy");
		sellButton = new RadioButton("sell", "Sell");
		RadioGroup sideGroup = new RadioGroup();
		sideGroup.addRadio(buyButton);
		sideGroup.addRadio(sellButton);
		
		clearButton = new BevelButton("clear");
		clearButton.setText("Clear");
		
		createButton = new BevelButton("create");
		createButton.setText("Create");
		
		fillButton = new BevelButton("fill");
		fillButton.setText("Fill");
		
		dataButton = new BevelButton("data");
		// The label names the action the button will take: "Hide" while the simulator is enabled
		// and "Show" while it is off, the same rule toggleMonitorData keeps.
		OrderSimulator simulator = OrderSimulator.getInstance();
		if(simulator.isEnabled()) {
			dataButton.setText("Hide");
		}	
		else {
			dataButton.setText("Show");
		}
				
		layoutComponents();
		
		// All four buttons share the base class listener, and onCommand compares incoming commands
		// with the same strings used as the button names.
		clearButton.addFireListener(getActionListener());
		createButton.addFireListener(getActionListener());
		fillButton.addFireListener(getActionListener());
		dataButton.addFireListener(getActionListener());
		
		// Operator setup is handed to the OE context rather than done here, so the form defaults
		// and the operator appear only once that context executes the task.
		ContextRegistry.getOrCreateInstance().getContext("OE").addTask(new InitOperatorAction(this));
	}
	
	
	@Override
	public void destroy() {
		if(canClose()) {
			return;
		}
		
		// Operator release goes through the OE context like every other operator call, instead of
		// being made here on the calling thread.
		ContextRegistry.getOrCreateInstance().getContext("OE").addTask(new ReleaseOperatorAction(this));
				
		// Listeners are detached before the buttons are disposed, so no command can reach
		// onCommand during teardown.
		clearButton.removeFireListener(getActionListener());
		createButton.removeFireListener(getActionListener());
		fillButton.removeFireListener(getActionListener());
		dataButton.removeFireListener(getActionListener());
		
		clearButton.dispose();
		createButton.dispose();
		fillButton.dispose();
		dataButton.dispose();
		
		contractField.destroy();
		qtyField.dispose();
		priceField.dispose();
		
		buyButton.dispose();
		sellButton.dispose();
		
		super.destroy();
	}
	
	/**
	 * Stacks one row per action in the order create, fill, clear, data. Each row puts its label at
	 * the left, then glue that pushes the button to the right edge, then a 10-pixel strut that
	 * keeps at least that gap.
	 */
	private ComponentPanel createButtonsPanel() {
		ComponentPanel panel = new ComponentPanel();
		
		ComponentPanel clearPanel = new ComponentPanel();
		clearPanel.setLayout(new BoxLayout(clearPanel, BoxLayout.X_AXIS));
		clearPanel.add(new AutoSizeLabel("Clear the portofolio:"));
		clearPanel.add(Box.createHorizontalGlue());
		clearPanel.add(Box.createHorizontalStrut(10));
		clearPanel.add(clearButton);
		
		ComponentPanel createPanel = new ComponentPanel();
		createPanel.setLayout(new BoxLayout(createPanel, BoxLayout.X_AXIS));
		createPanel.add(new AutoSizeLabel("Create the eNLT order:"));
		createPanel.add(Box.createHorizontalGlue());
		createPanel.add(Box.createHorizontalStrut(10));
		createPanel.add(createButton);
		
		ComponentPanel fillPanel = new ComponentPanel();
		fillPanel.setLayout(new BoxLayout(fillPanel, BoxLayout.X_AXIS));
		fillPanel.add(new AutoSizeLabel("Fill the eNLT order:"));
		fillPanel.add(Box.createHorizontalGlue());
		fillPanel.add(Box.createHorizontalStrut(10));
		fillPanel.add(fillButton);
		
		ComponentPanel dataPanel = new ComponentPanel();
		dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.X_AXIS));
		dataPanel.add(new AutoSizeLabel("eNLT Orders Monitor data:"));
		dataPanel.add(Box.createHorizontalGlue());
		dataPanel.add(Box.createHorizontalStrut(10));
		dataPanel.add(dataButton);
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(createPanel);
		panel.add(fillPanel);
		panel.add(clearPanel);
		panel.add(dataPanel);
		
		return panel;
	}
		
	private ComponentPanel createOrderPanel() {
		ComponentPanel panel = new ComponentPanel();
		
		buyButton.setWidth(50);
		sellButton.setWidth(50);
		contractField.setWidth2(100);
		qtyField.setWidth(100);
		priceField.setWidth(100);
		
		ComponentPanel sidePanel = new ComponentPanel();
		sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.X_AXIS));
		sidePanel.add(new AutoSizeLabel("Side:"));
		sidePanel.add(Box.createHorizontalGlue());
		sidePanel.add(Box.createHorizontalStrut(10));
		sidePanel.add(buyButton);
		sidePanel.add(sellButton);
		
		ComponentPanel contractPanel = new ComponentPanel();
		contractPanel.setLayout(new BoxLayout(contractPanel, BoxLayout.X_AXIS));
		contractPanel.add(new AutoSizeLabel("Contract:"));
		contractPanel.add(Box.createHorizontalGlue());
		contractPanel.add(Box.createHorizontalStrut(10));
		contractPanel.add(contractField);
		
		ComponentPanel qtyPanel = new ComponentPanel();
		qtyPanel.setLayout(new BoxLayout(qtyPanel, BoxLayout.X_AXIS));
		qtyPanel.add(new AutoSizeLabel("Quantity:"));
		qtyPanel.add(Box.createHorizontalGlue());
		qtyPanel.add(Box.createHorizontalStrut(10));
		qtyPanel.add(qtyField);
		
		ComponentPanel pricePanel = new ComponentPanel();
		pricePanel.setLayout(new BoxLayout(pricePanel, BoxLayout.X_AXIS));
		pricePanel.add(new AutoSizeLabel("Price:"));
		pricePanel.add(Box.createHorizontalGlue());
		pricePanel.add(Box.createHorizontalStrut(10));
		pricePanel.add(priceField);

		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(sidePanel);
		panel.add(contractPanel);
		panel.add(qtyPanel);
		panel.add(pricePanel);
		
		return panel;
	}
		
	
	/**
	 * Places the order form and the button column side by side, separated by a vertical separator
	 * with 10-pixel gaps on each side, inside a 5-pixel empty border.
	 */
	private void layoutComponents() {
		
		ComponentPanel orderPanel = createOrderPanel();
		
		ComponentPanel buttonsPanel = createButtonsPanel();
		
		// Put together
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(orderPanel);
		add(Box.createHorizontalStrut(10));
		add(new ToolsBarSeparator(Orientation.VERTICAL));
		add(Box.createHorizontalStrut(10));
		add(buttonsPanel);
		
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	
	/**
	 * Commands other than the four known strings are ignored. Each match only creates a task
	 * holding this panel and queues it; the matching method below runs when the OE context
	 * executes that task.
	 */
	@Override
	protected void onCommand(String command) {
		if (command == "clear") {
			ContextRegistry.getOrCreateInstance().getContext("OE").addTask(new ClearOperatorAction(this));
		}
		else
		if (command == "create") {
			ContextRegistry.getOrCreateInstance().getContext("OE").addTask(new CreateOrderAction(this));
		}
		else
		if (command == "fill") {
			ContextRegistry.getOrCreateInstance().getContext("OE").addTask(new FillOrderAction(this));
		}
		else
		if (command == "data") {
			ContextRegistry.getOrCreateInstance().getContext("OE").addTask(new ToggleDataAction(this));
		}
	}
	
	
	/**
	 * Presets the form to a sell of 50 at 3915 on the contract found for "MPC1-", then creates the
	 * operator. The operator is built last, so if any earlier step throws it stays null and the
	 * error is reported.
	 */
	final void createOperator() {
		try {			
			sellButton.setSelected(true);
			int qty = 50;
			double price = 3915;
			ContractFactory contractFactory = ContractFactory.getInstance();
			Contract contract = contractFactory.normalize(contractFactory.findContract("MPC1-"));
			contractField.setContract(contract);
			qtyField.setValue(qty);
			priceField.setValue(price);
			operator = new EnltTester();
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Test - init eNLT operator");
		}
	}
	
	
	final void releaseOperator() {
		try {
			operator.release();
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Test - release eNLT operator");
		}		
	}
	
	
	/**
	 * The order is forgotten before the operator is reset, so a reset that throws still leaves
	 * create unblocked.
	 */
	final void clearOperator() {
		try {
			order = null;
			operator.reset();
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Test - clear eNLT operator");
		}
	}
	
	
	/**
	 * Allows at most one order at a time: create is refused while order is non-null. If placement
	 * returns null, order stays null and create can be retried.
	 */
	final void placeOrder() {
		try {
			if(order != null) {
				showMessage("order already exists!");
				return;
			}
			// Any state other than Sell selected, including no selection, becomes BUY; the order
			// type is always LIMIT.
			Side side = sellButton.isSelected() ? Side.SELL : Side.BUY;
			int qty = qtyField.getValue();
			Contract contract = contractField.getContract();
			double price = priceField.getValue();
			OrderType orderType = OrderType.LIMIT;
			MultiLegOrder entry = operator.createEntry(side, qty, contract, price, orderType);
			if(entry == null) {
				showMessage("ticket cannot be created!");
				return;
			}
			order = operator.placeTestOrder(entry);
			if(order == null) {
				showMessage("order cannot be placed!");
			}			
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Test - create eNLT order");
		}
	}
	
	
	/**
	 * Fills the whole remaining quantity of the current order. The order is cleared only when the
	 * answer reports FILLED, so a null or partial answer keeps the order for another try.
	 */
	final void fillOrder() {
		try {
			if(order == null) {
				showMessage("no valid order to fill!");
				return;
			}
			String oid = order.getThisOrderId();
			// Re-reads the order by its id before filling, so the remaining quantity comes from
			// the operator's current copy rather than the stored object.
			order = operator.getOrder(oid);
			// The null result has already overwritten order, so after this message a new order can
			// be created.
			if(order == null) {
				showMessage("the order does not exist anymore!");
				return;
			}
			CVSOrder answer = operator.fillOrder(order, order.getRemainingQty());
			if(answer == null 
				|| answer.getState() != OrderStatus.FILLED) {
				showMessage("order cannot be filled!");
				return;
			}
			order = null;
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Test - fill eNLT order");
		}
	}
	
	
	/**
	 * Flips the simulator's enabled flag and relabels the button with the next action: enabled
	 * becomes disabled with "Show", and disabled becomes enabled with "Hide".
	 */
	final void toggleMonitorData() {
		try {
			OrderSimulator simulator = OrderSimulator.getInstance();
			if(simulator.isEnabled()) {
				dataButton.setText("Show");
				simulator.setEnabled(false);
			}
			else{
				dataButton.setText("Hide");
				simulator.setEnabled(true);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Test - eNLT monitor data");
		}
	}
	
	
	/**
	 * Refusals are written to standard error with a "Test eNLT: " prefix; ErrorReporter is
	 * reserved for thrown errors.
	 */
	private void showMessage(String message) {
		System.err.println("Test eNLT: " + message);
	}
}
