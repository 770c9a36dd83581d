/*
 * Builds the market making screen: a strategies pane on top and a bottom panel holding the orders
 * and logs panels side by side, each pair laid out by a Splitter at 50 percent. The orders and
 * logs panels are built on the strategies pane's row filter, and the pane is given a listener from
 * each of them. Each strategy action shows a dialog, reads the answer once it closes, and then
 * calls the Strategy or the StrategyService. A resize listener keeps both splitter percentages in
 * fields that saveSettings writes out, and loadSettings rebuilds any splitter whose stored
 * percentage is not 50.
 */
package CVS.marketmaking;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.splitpane.ExpandDirection;
import CVS.ComponentsV2.splitpane.ExpandTarget;
import CVS.ComponentsV2.splitpane.Orientation;
import CVS.ComponentsV2.splitpane.ResizePushMode;
import CVS.ComponentsV2.splitpane.ResizeScope;
import CVS.ComponentsV2.splitpane.Splitter;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.contingency2.ContingencyManager;
import CVS.strategy.config.StrategyConfigWindow;
import CVS.marketmaking.schedule.EngineState;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyService;
import CVS.strategy.ui.MarketMakerWarning;
import CVS.strategy.ui.StrategyDelegate;
import CVS.orderentry.ui.CompletedStrategyDialog;
import CVS.orderentry.ui.DialogAction;
import CVS.orderentry.ui.PausedStrategyDialog;
import CVS.orderentry.ui.StrategyDetailPanel;
import CVS.orderentry.ui.SuspendedAction;
import CVS.orderentry.ui.SuspendedStrategyDialog;
import CVS.logs.view.LogsPanel;
import CVS.orders.table.filter.OrdersPanel;
import CVS.orders.table.actions.StrategiesPane;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;

public class MarketMakingPanel extends ComponentPanel
{
	//main panel components
	private StrategiesPane topPanel;
	private OrdersPanel ordersPanel;
	private LogsPanel logsPanel;
	private StrategyDelegate strategyDelegate;

	//main splitters
	Splitter mainSplitter, bottomSplitter;
	//main objects list
	private ObjectList
		verticalGroup, horizontalGroup;
	//bottom panel
	private ComponentPanel bottomPanel;

	//splitter positions
	int topSplitterPosition, bottomSplitterPosition;

	private SplitterResizeListener resizeListener;

	/**
	 * Order matters: the strategies pane must exist before the orders and logs panels, which take
	 * its row filter.
	 */
	public MarketMakingPanel(MarketMakingSettings settings)
	{
		strategyDelegate = new StrategyDelegate();

		//set the panel listener
		strategyDelegate.setStrategy(this);

		//create the panels
		topPanel = new StrategiesPane(strategyDelegate);
		ordersPanel = new OrdersPanel(topPanel.getRowFilter());
		logsPanel = new LogsPanel(topPanel.getRowFilter());

		//set the log filter, the ordersPanelFilter and set the default settings
		topPanel.setFilter(logsPanel.getListener());
		topPanel.setFilter(ordersPanel.getRefresher());
		// Writes each panel's default settings into the caller's settings object, so the
		// constructor changes its argument.
		settings.setOrderSettings(logsPanel.getDefaultTableSettings());
		settings.setRiskSettings(ordersPanel.getSettings());
		settings.setScheduleLimits(topPanel.getDefaultSettings());

		//create the bottom panel
		bottomPanel=new ComponentPanel();
		bottomPanel.setLayout(new BorderLayout());

		//create the horizontal group
		horizontalGroup = new ObjectList(2);
		horizontalGroup.add(ordersPanel);
		horizontalGroup.add(logsPanel);

		//divide the bottom panel
		bottomSplitter = new Splitter(
			horizontalGroup,
			Orientation.ALIGNEMENT_HORIZONTAL,
			ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST,
			ResizeScope.RESIZE_ALL_COMPONENTS,
			ExpandTarget.EXPAND_TO_CONTAINER_EDGE,
			ExpandDirection.EXPAND_NONE,
			5,
			10,
			Color.WHITE);
		// 50 is also the value that applySplitterPosition treats as needing no rebuild.
		bottomSplitter.setPosition(50);
		bottomSplitter.setItems(horizontalGroup);
		bottomPanel.add(bottomSplitter, BorderLayout.CENTER);

		//create the vertical group
		verticalGroup = new ObjectList(2);
		verticalGroup.add(topPanel);
		verticalGroup.add(bottomPanel);

		//divide the main panel
		mainSplitter = new Splitter(
			verticalGroup,
			Orientation.ALIGNEMENT_VERTICAL,
			ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST,
			ResizeScope.RESIZE_ALL_COMPONENTS,
			ExpandTarget.EXPAND_TO_CONTAINER_EDGE,
			ExpandDirection.EXPAND_NONE,
			5,
			10,
			Color.WHITE);
		mainSplitter.setPosition(50);
		mainSplitter.setItems(verticalGroup);

		//resize listener
		resizeListener = new SplitterResizeListener(this);
		// The listener sits on the logs panel rather than on a splitter, so it survives when
		// applySplitterPosition replaces a splitter, and it reads the splitter fields anew on each
		// event.
		logsPanel.addComponentListener(resizeListener);

		setLayout(new BorderLayout());
		add(mainSplitter,BorderLayout.CENTER);
	}

	@Override
	public void destroy()
	{
		if (canClose())
			return;

		strategyDelegate.release();

		// Unhooking the listener first keeps resize events of the logs panel from reading
		// splitters that are destroyed further down.
		logsPanel.removeComponentListener(resizeListener);

		logsPanel.destroy();

		ordersPanel.destroy();

		bottomPanel.destroy();

		topPanel.destroy();

		resizeListener = null;
		mainSplitter.destroy();
		bottomSplitter.destroy();

		super.destroy();
	}

	public void loadSettings(MarketMakingSettings settings)
	{
		// A failure in any step is reported and skips the later steps, including the splitter
		// positions.
		try
		{
			topPanel.updateSettings(settings);
			ordersPanel.onUpdate(settings);
			logsPanel.applySettings(settings);

			//apply the settings
			applySplitterPosition(settings);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - update the content");
		}
	}

	/**
	 * Saves the state of the module to the specified configuration.
	 */
	public void saveSettings(MarketMakingSettings settings)
	{
		//save the splitter positions
		saveSplitterPosition(settings);
		// Splitter percentages go into the look settings first, then each panel writes its own
		// part; unlike loadSettings, nothing thrown here is caught.
		logsPanel.saveSettings(settings);
		ordersPanel.onRemove(settings);
		topPanel.saveSettings(settings);
	}

	/**
	* Pops up the strategy configuration window and creates a new strategy if confirmed.
	*/
	public void addStrategy()
	{
		// The result is read as soon as showPopupOnTop returns: confirmation only creates the
		// strategy, while a start request creates it and passes it to startStrategy, which may
		// show a warning instead of starting it.
		StrategyConfigWindow window = new StrategyConfigWindow(null, false);
		window.showPopupOnTop(this, true);
		if (window.isConfirmed())
			StrategyService.getInstance().createStrategy(window.getResult());
		else if (window.isStartRequested())
		{
			Strategy strategy = StrategyService.getInstance().createStrategy(window.getResult());
			startStrategy(strategy);
		}
		window.destroy();
	}

	/**
	* Pops up a confirmation dialog for removing a strategy
	*/
	public void removeStrategy(Strategy strategy)
	{
		try
		{
			// The map supplies the strategy's symbol under the key "id" to the message lookup.
			HashMap map = new HashMap(1);
			map.put("id", strategy.getDescriptor().getSymbol());

			ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("OrderEntry", "id_mm_confirm_delete_strategy", map));
			dialog.setTitle("Confirmation");
			dialog.showPopupOnTop(this, true);
			// The strategy is deleted only on confirmation; the dialog is destroyed either way
			// unless an exception is thrown first.
			if (dialog.wasConfirmed())
			{
				StrategyService.getInstance().deleteStrategy(strategy);
			}
			dialog.destroy();
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "MM - fire remove strategy");
		}
	}

	/**
	* Pops up a configuration window for editing a strategy/
	*/
	public void editStrategy(Strategy strategy)
	{
		//pops up the window
		StrategyConfigWindow window = new StrategyConfigWindow(strategy, true);
		window.showPopupOnTop(this, true);
		// Both answers store the window's result on the existing strategy; only a start request
		// then goes through startStrategy.
		if (window.isConfirmed())
			StrategyService.getInstance().updateStrategy(strategy, window.getResult());
		else if (window.isStartRequested())
		{
			StrategyService.getInstance().updateStrategy(strategy, window.getResult());
			startStrategy(strategy);
		}
		window.destroy();
	}

	/**
	* Starts the strategy, or shows a warning for its contract instead.
	*/
	public void startStrategy(Strategy strategy)
	{
		boolean		displayWarning = false;

		//get the reference to the contingency manager
		ContingencyManager contingencyManager = ContingencyManager.getInstance();

		//get the contract
		Contract contract = strategy.getDescriptor().getBidQuote();
		// The venue is the name shown in the warning, next to the bid quote contract that is
		// checked.
		String strategyName = strategy.getDescriptor().getVenue();

		//check to see if the automation is blocked
		displayWarning = !contingencyManager.isAutomationBlocked( contract);
		// When the warning is shown, the strategy is not started; start() runs only on the other
		// branch.
		if (displayWarning)
		{
			MarketMakerWarning warning = new MarketMakerWarning(strategyName, contract);
			warning.showPopupOnTop(this, true);
		}
		else
			strategy.start();
	}

	/**
	* Pauses the selected strategy
	*/
	public void reloadStrategy(Strategy strategy)
	{
		// Calls pause() with no dialog.
		strategy.pause();
	}

	/**
	* Pops up a dialog for resetting or restarting a strategy
	*/
	public void restartStrategy(Strategy strategy)
	{
		CompletedStrategyDialog dialog = new CompletedStrategyDialog(strategy);
		dialog.showPopupOnTop(this, true);
		// A reset request only resets; a restart request resets and then starts.
		if (dialog.isResetRequested())
			strategy.reset();
		else if (dialog.isRestartRequested())
		{
			strategy.reset();
			strategy.start();
		}
		dialog.destroy();
	}

	/**
	* Pops up the detail window of a strategy for resetting or editing it
	*/
	public void closeStrategy(Strategy strategy)
	{
		StrategyDetailPanel detailPanel = new StrategyDetailPanel(strategy);
		detailPanel.showPopupOnTop(this, true);
		// Edit goes through editStrategy, which can also start the strategy on a start request.
		if (detailPanel.isResetSelected())
			strategy.reset();
		else if (detailPanel.isEditSelected())
			editStrategy(strategy);
		detailPanel.destroy();
	}

	/**
	* Toggles the state of the strategy
	*/
	public void toggleStrategyState(Strategy strategy)
	{
		// Statuses other than the two suspended ones and PAUSED show no dialog and change nothing.
		DialogAction action;

		//if strategy is in a suspended state
		if (strategy.getStatus()==EngineState.SUSPENDED_NO_ACCOUNT || strategy.getStatus()==EngineState.SUSPENDED_NO_MARKET)
		{
			SuspendedStrategyDialog dialog = new SuspendedStrategyDialog(strategy);
			dialog.showPopupOnTop(this, true);
			SuspendedAction susAction = dialog.getAction();
			// Any answer other than RESUME or STOP leaves the suspended strategy as it is.
			if (susAction == SuspendedAction.RESUME )
				strategy.resume();
			else if (susAction == SuspendedAction.STOP )
				strategy.stop();
			dialog.destroy();
		}
		//if strategy is paused
		else if (strategy.getStatus() == EngineState.PAUSED)
		{
			PausedStrategyDialog dialog = new PausedStrategyDialog(strategy);
			dialog.showPopupOnTop(this, true);

			action = dialog.getAction();
			if (action == DialogAction.RESUME)
				strategy.resume();
			else if (action == DialogAction.STOP)
				strategy.stop();
			// START is a separate test, but the action holds one value, so at most one branch
			// runs; START stops the strategy before starting it again.
			if (action == DialogAction.START)
			{
				strategy.stop();
				strategy.start();
			}
			dialog.destroy();
		}
	}

	/**
	* Gets the splitter position.
	*/
	public int getSplitterPosition(Splitter pSplitter)
	{
		// Returns the first pane's share of both panes in percent, rounded up: sizes 301 and 299
		// give ceil(30100 / 600) = ceil(50.17) = 51. If reading the sizes throws, 50 is returned.
		int position=50;

		try
		{
			int firstComponentSize = pSplitter.getPaneSize(0);
			int global = firstComponentSize + pSplitter.getPaneSize(1);

			// The division is in double, so two panes of size 0 give NaN instead of an exception,
			// and the int cast turns that into 0.
			position = (int)Math.ceil(firstComponentSize * 100.0/global);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - get splitter position");
		}

		return position;
	}

	/**
	 * Saves the splitter position.
	 */
	private void saveSplitterPosition(MarketMakingSettings settings)
	{
		try
		{
			//set the new settings
			LookSettings pLookSettings = (LookSettings)settings.getSettings().clone();

			// The clone gets the new percentages and is then copied back into the stored look
			// settings object, so anyone holding that object sees them.
			LookSettings oldSettings = settings.getSettings();
			// The fields come from SplitterResizeListener and are 0 until its first resize event;
			// the setter builds a property ranged 0 to 100.
			pLookSettings.setSplitterPosition(topSplitterPosition);
			pLookSettings.setSouthSplitterPosition(bottomSplitterPosition);

			oldSettings.copyFrom(pLookSettings);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - save the splitter position");
		}
	}

	/**
	* Updates the splitter position.
	*/
	private void applySplitterPosition(MarketMakingSettings settings)
	{
		int splitterValue;
		try
		{
			// 50 is the position the constructor already uses, so a splitter is rebuilt only for
			// another value.
			splitterValue = settings.getSettings().getSplitterPosition();
			int southSplitterValue = settings.getSettings().getSouthSplitterPosition();

			//rebuild the bottom splitter when its position is not the default one
			if (southSplitterValue != 50 && bottomPanel != null)
			{
				// The old splitter is taken out of the bottom panel, hidden and destroyed before a
				// new one over the same orders and logs panels is added back at CENTER.
				bottomPanel.removeAll();

				bottomSplitter.setVisible(false);
				bottomSplitter.destroy();

				//create the new splitter
				bottomSplitter = new Splitter(
					horizontalGroup,
					Orientation.ALIGNEMENT_HORIZONTAL,
					ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST,
					ResizeScope.RESIZE_ALL_COMPONENTS,
					ExpandTarget.EXPAND_TO_CONTAINER_EDGE,
					ExpandDirection.EXPAND_NONE,
					5,
					10,
					Color.WHITE);
				// As in the constructor, the position is set before the items are handed over.
				bottomSplitter.setPosition(southSplitterValue);
				bottomSplitter.setItems(horizontalGroup);
				bottomSplitter.setVisible(true);

				bottomPanel.add(bottomSplitter, BorderLayout.CENTER);
			}

			if (splitterValue != 50)
			{
				// removeAll detaches the old main splitter from this panel before the new one is
				// added at CENTER.
				this.removeAll();

				mainSplitter.setVisible(false);
				mainSplitter.destroy();

				//create the new splitter
				mainSplitter = new Splitter(
					verticalGroup,
					Orientation.ALIGNEMENT_VERTICAL,
					ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST,
					ResizeScope.RESIZE_ALL_COMPONENTS,
					ExpandTarget.EXPAND_TO_CONTAINER_EDGE,
					ExpandDirection.EXPAND_NONE,
					5,
					10,
					Color.WHITE);
				mainSplitter.setPosition(splitterValue);
				mainSplitter.setItems(verticalGroup);
				mainSplitter.setVisible(true);

				add(mainSplitter, BorderLayout.CENTER);
			}
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - update the splitter position");
		}
	}
}
