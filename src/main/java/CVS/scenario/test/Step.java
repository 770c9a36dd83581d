/*
 * Bundles one step of a scenario: a QuoteDelta of keyed values plus five parts that place orders,
 * positions and contingencies, run a user action and evaluate a test. execute sends the delta and
 * elapsed time to the graph in the player settings, then runs each non-empty part in a fixed
 * order. loadFromXml and toXml map the parts to child elements, and toXml writes only the parts
 * that are not empty. Getters expose the parts through the player interfaces so SequencePlayer can
 * attach message sinks.
 */
package CVS.scenario.test;

import CVS.WindowLifecycle;
import CVS.sequence.player.ContingencyStore;
import CVS.sequence.player.OrderStore;
import CVS.sequence.player.PlayerSettings;
import CVS.sequence.player.PlayerState;
import CVS.sequence.player.PositionStore;
import CVS.sequence.player.SequenceControl;
import CVS.sequence.player.StepHandler;
import CVS.sequence.player.VariableStore;
import CVS.xml.XmlNode;

public final class Step implements WindowLifecycle {
	private QuoteDelta stepState;
	private OrderAction orderStore;
	private PlaceOrderAction positionStore;
	private ScenarioOrderPlacer contingencyStore;
	private UserAction stepHandler;
	private ScenarioTest test;
	/**
	 * Records disposal, not content: only dispose sets it and canClose reports it, while isEmpty
	 * checks content instead.
	 */
	private boolean empty;

	public Step() {
		this.stepState = new QuoteDelta();
		this.orderStore = new OrderAction();
		this.positionStore = new PlaceOrderAction();
		this.contingencyStore = new ScenarioOrderPlacer();
		this.stepHandler = new UserAction();
		this.test = new ScenarioTest();
		this.empty = false;
	}

	/**
	 * Does nothing when settings or its graph is null. The delta is pushed to the graph with
	 * elapsed before any part runs, and the parts then run as order, position, contingency, user
	 * action, test.
	 */
	public void execute(final PlayerSettings settings, final int elapsed, final Scenario scenario, final PlayerState state) {
		if (settings == null) {
			return;
		}
		final ContingencyQuote executionGraph = settings.getGraph();
		if (executionGraph == null) {
			return;
		}
		executionGraph.update(this.stepState, elapsed);
		if (!this.orderStore.isEmpty()) {
			this.orderStore.execute(settings, scenario, state);
		}
		if (!this.positionStore.isEmpty()) {
			this.positionStore.execute(settings, scenario, state);
		}
		if (!this.contingencyStore.hasNoStrategy()) {
			this.contingencyStore.placeScenarioOrders(settings, scenario, state);
		}
		if (!this.stepHandler.isEmpty()) {
			this.stepHandler.execute(settings, scenario, state);
		}
		if (!this.test.hasNoConditions()) {
			this.test.evaluate(settings, scenario, state);
		}
	}

	/**
	 * Resets the five parts; the delta state is not reset.
	 */
	public void reset() {
		this.orderStore.reset();
		this.positionStore.reset();
		this.contingencyStore.reset();
		this.stepHandler.reset();
		this.test.reset();
	}

	/**
	 * The getters return parts through interfaces whose names differ from the fields; for example,
	 * getOrderStore returns the OrderAction field as a PositionStore.
	 */
	public VariableStore getDeltaState() {
		return this.stepState;
	}

	public PositionStore getOrderStore() {
		return this.orderStore;
	}

	public ContingencyStore getPositionStore() {
		return this.positionStore;
	}

	public OrderStore getContingencyStore() {
		return this.contingencyStore;
	}

	public StepHandler getStepHandler() {
		return this.stepHandler;
	}

	public SequenceControl getVariableStore() {
		return this.test;
	}

	@Override
	public boolean canClose() {
		return this.empty;
	}

	@Override
	public void dispose() {
		if (this.empty) {
			return;
		}
		// The delta is closed rather than disposed; empty is set last, so a repeat call returns at
		// once.
		this.stepState.close();
		this.orderStore.dispose();
		this.positionStore.dispose();
		this.contingencyStore.dispose();
		this.stepHandler.dispose();
		this.test.dispose();
		this.empty = true;
	}

	/**
	 * Reads the delta and any of the five optional children. An absent child leaves that part
	 * untouched, so loading into a used Step keeps that part's earlier contents.
	 */
	public void loadFromXml(final XmlNode xml) {
		this.stepState.load(xml.getChild("delta"));
		final XmlNode orderNode = xml.getChild("placeOrder");
		if (orderNode != null) {
			this.orderStore.load(orderNode);
		}
		final XmlNode positionNode = xml.getChild("placePosition");
		if (positionNode != null) {
			this.positionStore.load(positionNode);
		}
		final XmlNode contingencyNode = xml.getChild("placeContingency");
		if (contingencyNode != null) {
			this.contingencyStore.loadStrategy(contingencyNode);
		}
		final XmlNode stepActionNode = xml.getChild("action");
		if (stepActionNode != null) {
			this.stepHandler.load(stepActionNode);
		}
		final XmlNode testNode = xml.getChild("test");
		if (testNode != null) {
			this.test.load(testNode);
		}
	}

	public XmlNode toXml() {
		final XmlNode node = new XmlNode("step");
		// The delta is written unconditionally; Scenario.loadFromXml relies on this when it keeps
		// only the "delta" child to copy a step.
		node.addChild(this.stepState.toElement());
		if (!this.orderStore.isEmpty()) {
			node.addChild(this.orderStore.save());
		}
		if (!this.positionStore.isEmpty()) {
			node.addChild(this.positionStore.save());
		}
		if (!this.contingencyStore.hasNoStrategy()) {
			node.addChild(this.contingencyStore.saveState());
		}
		if (!this.stepHandler.isEmpty()) {
			node.addChild(this.stepHandler.save());
		}
		if (!this.test.hasNoConditions()) {
			node.addChild(this.test.toElement());
		}
		return node;
	}

	/**
	 * Ignores the delta, so a step holding only delta values counts as empty; that is why
	 * Scenario.toXml also compares "ls" values.
	 */
	public boolean isEmpty() {
		if (this.orderStore.isEmpty() && this.positionStore.isEmpty() && this.contingencyStore.hasNoStrategy() && this.stepHandler.isEmpty() && this.test.hasNoConditions()) {
			return true;
		}
		return false;
	}

	/**
	 * Reads key "ls" from the delta; Scenario.toXml compares it between neighbouring steps.
	 */
	public int getLsIndex() {
		return this.stepState.getValue("ls");
	}
}
