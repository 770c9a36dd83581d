/*
 * Modal popup that lists the strategies that were started or suspended without an account when it
 * was built, one row each with a status dot and a stop button. The lists strategies, labels and
 * stopButtons are filled together, so index i means the same strategy in all three. The dialog
 * listens to each listed strategy and refreshes the rows and the Continue button on every status
 * change. The caller reads isConfirmed after the popup closes and then calls destroy.
 */
package CVS.trading.logout;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.marketmaking.schedule.EngineState;
import CVS.marketmaking.schedule.PriceType;
import CVS.marketmaking.schedule.SizeType;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyListener2;
import CVS.trading.status.activity.Activity;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class LogoutDialog extends PopupContent implements StrategyListener2 {
	/**
	 * Listed strategies in row order, kept in step with labels and stopButtons.
	 */
	private ObjectList strategies;

	/**
	 * Set only by the Ok and Cancel commands; it stays false if the popup closes any other way.
	 */
	private boolean confirmed;

	private OkCancelPane buttons;

	private ObjectList labels;

	private ObjectList stopButtons;

	/**
	 * Each stop button is built from the strategy's symbol, and onCommand matches incoming
	 * commands against those symbols to find the row. The lists are sized to the whole view even
	 * though only matching strategies are added.
	 */
	public LogoutDialog(ObjectListView strategyView) {
		strategies = new ObjectList(strategyView.size());
		stopButtons = new ObjectList(strategyView.size());
		labels = new ObjectList(strategyView.size());
		for (Iterator i = strategyView.iterator(); i.hasNext();) {
			Strategy strategy = (Strategy) i.next();
			if (strategy.getStatus() == EngineState.STARTED
					|| strategy.getStatus() == EngineState.SUSPENDED_NO_ACCOUNT) {
				String label = strategy.getDescriptor().getSymbol() + "  -  "
						+ strategy.getDescriptor().getVenue();
				AutoSizeLabel clockLabel = new AutoSizeLabel(label);
				clockLabel.setIcon(IconLoader.loadIcon("gray_dot"));
				ComponentButton stopButton = new ComponentButton(strategy.getDescriptor()
						.getSymbol());
				stopButton.setText(Messages.getMessage("OrderEntry", "id_stop"));
				labels.add(clockLabel);
				stopButtons.add(stopButton);
				strategies.add(strategy);
			}
		}
		for (Iterator i = strategies.iterator(); i.hasNext();) {
			Strategy strategy = (Strategy) i.next();
			strategy.addListener(this);
		}
		for (Iterator i = stopButtons.iterator(); i.hasNext();) {
			ComponentButton stopButton = (ComponentButton) i.next();
			stopButton.addFireListener(getActionListener());
		}
		setTitle(Messages.getMessage("MenuItems", "main_logout"));
		buttons = new OkCancelPane(Messages.getMessage("Properties", "id_continue"), Messages
				.getMessage("Properties", "Cancel"));
		buttons.addListener(getActionListener());
		buildLayout();
		updateControls();
	}

	/**
	 * Returns without releasing anything when canClose() is true. Otherwise it detaches and
	 * disposes the buttons, removes this listener from every listed strategy, and releases the
	 * lists before the base popup.
	 */
	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		buttons.removeListener(getActionListener());
		buttons.destroy();
		labels.release();
		synchronized (stopButtons) {
			for (Iterator i = stopButtons.iterator(); i.hasNext();) {
				ComponentButton stopButton = (ComponentButton) i.next();
				stopButton.removeFireListener(getActionListener());
				stopButton.dispose();
			}
		}
		stopButtons.release();
		synchronized (strategies) {
			for (Iterator i = strategies.iterator(); i.hasNext();) {
				Strategy strategy = (Strategy) i.next();
				strategy.removeListener(this);
			}
		}
		strategies.release();
		super.destroy();
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	private void buildLayout() {
		// Warning message on top, one row per strategy with its stop button, dialog buttons below
		try {
			AutoSizeLabel messageLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry",
					"id_mm_logout_message"));
			messageLabel.setIcon(IconLoader.loadIcon("Warning large"));
			DisposablePanel rows = new DisposablePanel();
			rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
			// Loops over strategies.size() and reads labels and stopButtons at the same index,
			// which relies on the three lists being filled together.
			for (int i = 0; i < strategies.size(); i++) {
				AutoSizeLabel clockLabel = (AutoSizeLabel) labels.get(i);
				ComponentButton stopButton = (ComponentButton) stopButtons.get(i);
				DisposablePanel row = new DisposablePanel();
				row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
				row.add(Box.createHorizontalStrut(50));
				row.add(clockLabel);
				row.add(Box.createHorizontalGlue());
				row.add(stopButton);
				row.add(Box.createHorizontalStrut(7));
				rows.add(row);
			}
			rows.add(Box.createVerticalStrut(5));
			rows.add(Box.createVerticalGlue());
			rows.setMinimumSize(new Dimension(200, 100));
			setLayout(new BorderLayout());
			add(messageLabel, BorderLayout.NORTH);
			add(rows, BorderLayout.CENTER);
			add(buttons, BorderLayout.SOUTH);
			setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "MM - API - logout actions dialog");
		}
	}

	/**
	 * Ok and Cancel record the choice and close the popup. Any other command is treated as a
	 * symbol, and the first listed strategy with that symbol is the one stopped.
	 */
	@Override
	protected void onCommand(String command) {
		if (command == "Ok") {
			confirmed = true;
			requestClose();
		} else if (command == "Cancel") {
			confirmed = false;
			requestClose();
		} else {
			Strategy strategy = null;
			synchronized (strategies) {
				for (int i = 0; i < strategies.size(); i++) {
					Strategy test = (Strategy) strategies.get(i);
					if (test.getDescriptor().getSymbol() == command) {
						strategy = test;
						break;
					}
				}
			}
			if (strategy != null) {
				// Stopping a strategy that is suspended without an account needs a second
				// confirmation titled with its symbol and venue; a started strategy stops at once.
				if (strategy.getStatus() == EngineState.SUSPENDED_NO_ACCOUNT) {
					String name = strategy.getDescriptor().getSymbol() + "  -  "
							+ strategy.getDescriptor().getVenue();
					ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage(
							"OrderEntry", "id_mm_confirm_stop_paused_strategy"));
					dialog.showPopupTitled(this, name, true);
					if (dialog.wasConfirmed()) {
						strategy.stop();
					}
					dialog.destroy();
				} else {
					strategy.stop();
				}
			} else {
				// Commands that match no listed strategy go to the base popup handler.
				super.onCommand(command);
			}
		}
	}

	/**
	 * Any status change of a listed strategy redraws every row; price, value and activity events
	 * are ignored.
	 */
	@Override
	public void onStatusChanged(Strategy strategy, EngineState _old, EngineState _new) {
		updateControls();
	}

	@Override
	public void onPriceChanged(Strategy strategy, PriceType type) {
	}

	@Override
	public void onValueChanged(Strategy strategy, SizeType type) {
	}

	@Override
	public void onActivity(Strategy strategy, Activity activity) {
	}

	/**
	 * Green dot means started and gray means suspended without an account; both keep Stop enabled.
	 * Any other state shows a red dot and disables Stop. Continue is enabled only when no row is
	 * started, suspended or stopping, so one started row and one stopped row leave it disabled.
	 */
	private void updateControls() {
		try {
			boolean enableLogout = true;
			synchronized (strategies) {
				for (int i = 0; i < strategies.size(); i++) {
					Strategy strategy = (Strategy) strategies.get(i);
					AutoSizeLabel clockLabel = (AutoSizeLabel) labels.get(i);
					if (clockLabel != null) {
						ComponentButton stopButton = (ComponentButton) stopButtons.get(i);
						if (stopButton != null) {
							EngineState status = strategy.getStatus();
							if (status == EngineState.STARTED) {
								enableLogout = false;
								clockLabel.setIcon(IconLoader.loadIcon("green_dot"));
								stopButton.setEnabled(true);
							} else if (status == EngineState.SUSPENDED_NO_ACCOUNT) {
								enableLogout = false;
								clockLabel.setIcon(IconLoader.loadIcon("gray_dot"));
								stopButton.setEnabled(true);
							} else {
								// Stopping still blocks Continue even though its Stop button is
								// disabled, so logout waits for the stop to finish.
								if (status == EngineState.STOPPING) {
									enableLogout = false;
								}
								clockLabel.setIcon(IconLoader.loadIcon("red_dot"));
								stopButton.setEnabled(false);
							}
						}
					}
				}
			}
			if (enableLogout) {
				buttons.enableControl("Ok");
			} else {
				buttons.disableControl("Ok");
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "MM - interaction - logout - update controls");
		}
	}
}
