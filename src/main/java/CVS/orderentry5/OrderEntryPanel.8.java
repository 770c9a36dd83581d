package CVS.orderentry5;

import CVS.quotes.ServiceLocator;
import CVS.quotes.LoadKey;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractUtils;
import CVS.contract.FormulaInstrument;
import CVS.r.order.MultiLegOrder;
import CVS.order.FeedSource;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradeType;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.workspace.WorkspaceFrame;
import CVS.workspace.MaximizedState;
import CVS.xml.XmlNode;
import CVS.trading.orderentry.accounts.AccountDescription;
import CVS.quickentry.QuickEntrySource;
import CVS.orderentry.grid.GridActionListener;
import CVS.orderentry.grid.SettingsVisitor;
import CVS.orderentry.PathLabelPanel;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.VirtualPLEngine;
import CVS.contract.UnderlyingResolver;
import CVS.contract.PriceEditor;
import CVS.contract.OptionsContract;
import CVS.contract.OptionType;
import java.awt.Color;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class OrderEntryPanel extends ComponentPanel implements QuickEntrySource, LegsSource, GridActionListener,
		SettingsVisitor, LegContainer, LegStateView {

	volatile long lastChangeTime = 0;

	private byte state = (byte) 0;

	private PathLabelPanel account;

	private boolean flagB5;
	private boolean cancelled;

	private volatile boolean busy;

	private volatile boolean confirmOnSubmit;

	private String accountName;
	CVS.trading.orderentry.quickentry.QuickEntryField quickEntryField;
	OrderTicket orderModel;

	private TicketPanel buyLeg1;
	private TicketPanel activeLeg;
	private TicketPanel legThree;
	private TicketPanel legFour;

	private CVS.ComponentsV2.ComponentPanel orderSidesPanel;
	private CVS.ComponentsV2.ComponentPanel contractPanel;

	private CVS.ComponentsV2.ComponentPanel buyColumn;
	private CVS.ComponentsV2.ComponentPanel sellColumn;

	CVS.ComponentsV2.buttons.ColoredButton submitButton;

	private CVS.ComponentsV2.buttons.ColoredButton careButton;
	private CVS.ComponentsV2.buttons.ColoredButton addToGridButton;

	private JLabel limitLabel;

	PriceEditor limitField;

	CVS.trading.orderentry.session.OrderSessionEditor orderTypeModel;
	OrderTypePane orderTypeSelector;
	ObjectList legList;

	private CVS.trading.orderentry.OpenCloseValidator openCloseValidator;
	TicketEntryContentPane accountSource;

	CVS.ComponentsV2.CollapsiblePanel amendCheckBox;

	CVS.trading.orderentry.toolbar.OrderEntryToolbar mirrorTicket;

	volatile boolean awaitingOrderNotification = false;

	VirtualPLEngine plEngine;

	private JLabel[] bidLabels;
	private JLabel[] askLabels;
	private TransparentPanel[] legContainers;

	CVS.order.accounts.SpecialInstructionsField accountBinding;

	private JLabel durationLabel;
	private CVS.trading.orderentry.session.GiveUpEditor giveUpEditor;
	private LegCount layoutMode = LegCount.SIDEBYSIDE;
	private TransparentPanel headerPanel;
	private boolean frameResized2;

	LifetimePane contractHolder;
	private boolean legsConfiguring;
	private boolean editing;
	AdditionalInfoPane errorDialog;
	private CVS.trading.orderentry.ticket.grid.OrderGridPanel buttonListener;
	private CVS.trading.orderentry.ticket.grid.GridDataModel contraPartyHandler;
	private CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane tabsControl;
	private String gridName;

	private CVS.ComponentsV2.AutoSizeLabel bidHeader;

	BidAskChartManager contentPane;
	private boolean flagP;

	@Override
	public int getLegCount() {
		return legList == null ? 0 : legList.size();
	}

	@Override
	public TicketPanel getLeg(int ab) {
		return (TicketPanel) legList.get(ab);
	}

	@Override
	public boolean hasLegs() {
		// Only the ENLT session type counts as having legs.
		if (orderTypeModel != null
				&& orderTypeModel.getSessionType() == TradeType.ENLT) {
			return true;
		}
		return false;
	}

	/**
	 * Positions 0 and 1 are the two buy slots; any other position returns null.
	 */
	TicketPanel getBuyLeg(int pos) {
		if (pos == 0) {
			return buyLeg1;
		} else if (pos == 1) {
			return activeLeg;
		}
		return null;
	}

	TicketPanel getSellLeg(int pos) {
		if (pos == 0) {
			return legThree;
		} else if (pos == 1) {
			return legFour;
		}
		return null;
	}

	public boolean isDetailsVisible() {
		if (giveUpEditor.isVisible())
			return true;

		return false;
	}

	public void setLegsLayout(LegCount layout) {
		if (layoutMode == layout)
			return;

		layoutMode = layout;

		try {
			int existingLegs = getOrderContext().entryCount();

			// the order text is restored when the layout matches the current number of entries
			boolean keepText = layout == LegCount.SIDEBYSIDE
					|| (existingLegs == 1 && layout == LegCount.OneLeg)
					|| (existingLegs == 2 && layout == LegCount.TwoLegs)
					|| (existingLegs == 3 && layout == LegCount.ThreeLegs) || (existingLegs == 4 && layout == LegCount.FourLegs);

			String text = getOrderContext().getText();

			if (layout == LegCount.SIDEBYSIDE) {
				contractPanel.setVisible(false);
				contractPanel.removeAll();

				if (!orderSidesPanel.isVisible()) {
					orderSidesPanel.setVisible(true);

					// The columns are rebuilt only when coming back from a multi-leg layout, which
					// had hidden the sides panel; otherwise the existing columns are kept.
					buyColumn.removeAll();
					sellColumn.removeAll();

					buyColumn.setLayout(new BoxLayout(buyColumn, BoxLayout.Y_AXIS));
					buyColumn.add(Box.createVerticalStrut(10));
					buyColumn.add(buyLeg1);

					buyColumn.add(Box.createVerticalStrut(10));
					buyColumn.add(activeLeg);
					buyColumn.add(Box.createVerticalStrut(30));

					sellColumn.setLayout(new BoxLayout(sellColumn, BoxLayout.Y_AXIS));
					sellColumn.add(Box.createVerticalStrut(10));
					sellColumn.add(legThree);

					sellColumn.add(Box.createVerticalStrut(10));
					sellColumn.add(legFour);
					sellColumn.add(Box.createVerticalStrut(30));

					buyLeg1.setSide(Side.BUY);
					activeLeg.setSide(Side.BUY);
					legThree.setSide(Side.SELL);
					legFour.setSide(Side.SELL);

					for (int i = 0; i < legList.size(); i++) {
						TicketPanel leg = (TicketPanel) legList.get(i);
						leg.setLayoutMode(layout);
						leg.updateSideColors();
					}

					// In side-by-side mode no leg starts checked; the user picks legs by side.
					buyLeg1.setChecked(false);
					activeLeg.setChecked(false);
					legThree.setChecked(false);
					legFour.setChecked(false);
				}

				contentPane.disposeChart();
				// The side-by-side layout has no chart, so it is disposed before the ticket is
				// refreshed.
				refreshTicket();
			} else {
				orderSidesPanel.setVisible(false);
				contractPanel.setVisible(true);
				contractPanel.removeAll();

				for (int i = 0; i < legList.size(); i++) {
					TicketPanel leg = (TicketPanel) legList.get(i);
					leg.setLayoutMode(layout);
				}

				// Multi-leg layouts check the first N legs in the order buyLeg1, legThree,
				// activeLeg, legFour, so buy and sell slots alternate down the panel.
				if (layout == LegCount.OneLeg) {
					contractPanel.setLayout(new BoxLayout(contractPanel, BoxLayout.Y_AXIS));
					contractPanel.add(buyLeg1);
					contractPanel.add(Box.createVerticalStrut(30));

					buyLeg1.setChecked(true);
					activeLeg.setChecked(false);
					legThree.setChecked(false);
					legFour.setChecked(false);
				} else if (layout == LegCount.TwoLegs) {
					contractPanel.setLayout(new BoxLayout(contractPanel, BoxLayout.Y_AXIS));
					contractPanel.add(buyLeg1);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(legThree);
					contractPanel.add(Box.createVerticalStrut(30));

					buyLeg1.setChecked(true);
					activeLeg.setChecked(false);
					legThree.setChecked(true);
					legFour.setChecked(false);
				} else if (layout == LegCount.ThreeLegs) {
					contractPanel.setLayout(new BoxLayout(contractPanel, BoxLayout.Y_AXIS));
					contractPanel.add(buyLeg1);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(legThree);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(activeLeg);
					contractPanel.add(Box.createVerticalStrut(30));

					buyLeg1.setChecked(true);
					activeLeg.setChecked(true);
					legThree.setChecked(true);
					legFour.setChecked(false);
				} else if (layout == LegCount.FourLegs) {
					contractPanel.setLayout(new BoxLayout(contractPanel, BoxLayout.Y_AXIS));
					contractPanel.add(buyLeg1);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(legThree);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(activeLeg);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(legFour);
					contractPanel.add(Box.createVerticalStrut(5));

					buyLeg1.setChecked(true);
					activeLeg.setChecked(true);
					legThree.setChecked(true);
					legFour.setChecked(true);
				}

				contractPanel.revalidate();
				contractPanel.repaint();

				if (contentPane != null) {
					MultiLegOrder coo = orderModel.getSessionManager().getCurrentOrder();
					// The first multi-leg switch creates the chart and refreshes the ticket; later
					// switches only update the existing chart.
					if (contentPane.getChart() == null) {
						contentPane.createChart(coo, orderTypeModel.getSessionType(),
								getDefaultPrice(coo));
						refreshTicket();
					} else {
						contentPane.updateChart(coo, orderTypeModel.getSessionType(),
								getDefaultPrice(coo));
					}
				}

			}

			// Restoring the text re-parses it into the legs, which only makes sense when its entry
			// count matches the new layout.
			if (keepText) {
				getOrderContext().setText(text);
				updateFromText();
			}

			// Must run after the legs are rechecked, since it clears the containers of legs that
			// are now disabled.
			clearDisabledLegContainers();
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(),
					"Ticket Entry - event legs number updated after a selection");
		}
	}

	private void notifyPlEngine() {
		try {
			int validContracts = 0;

			plEngine.scheduleUpdate();

			for (int i = 0; i < 4; i++) {
				TicketPanel leg = getLeg(i);
				// Legs that are missing, disabled or lack a contract have their quote text
				// cleared.
				if (leg == null || !leg.isEnabled() || leg.getContract() == null) {
					setQuoteText(i, "", "");
				} else {
					bidHeader.setVisible(true);
					leg.refreshAll();
				}
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - notify PL engine");
		}
	}

	final void setQuoteText(int i, String bidText, String askText) {
		try {
			// An index outside the label arrays is ignored.
			if (i < 0 || i >= bidLabels.length) {
				return;
			}

			bidLabels[i].setText(bidText);
			askLabels[i].setText(askText);
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - set quote value");
			return;
		}
	}

	final void updateOrderTypeContract() {
		Contract contract = getLegContract();
		orderTypeSelector.setContract(contract);
	}

	final void updateLifetimeContract() {
		Contract nk = getLegContract();
		contractHolder.getLifetimeEditor().setContract(nk);
	}

	/**
	 * Returns the contract of the first checked leg that has one, or null if none does or on an
	 * error.
	 */
	private Contract getLegContract() {
		Contract contract = null;
		try {
			for (int i = 0; i < legList.size(); i++) {
				TicketPanel l = (TicketPanel) legList.get(i);
				if (l.isChecked() && l.getContract() != null) {
					if (contract == null) {
						return l.getContract();
					}
				}
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - get leg panel contract");
			return contract;

		}

		return contract;
	}

	final Contract getLegCompleteContract() {
		Contract contract = null;
		try {
			for (int i = 0; i < legList.size(); i++) {
				TicketPanel l = (TicketPanel) legList.get(i);
				if (l.isChecked() && l.getCompleteContract() != null) {
					if (contract == null) {
						return l.getCompleteContract();
					}
				}
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(),
					"Order Ticket - get leg panel complete contract");
			return contract;

		}

		return contract;
	}

	private boolean validateMultiLeg() {
		boolean valid = true;

		if (isStrategyTicket()) {
			try {
				// prepare legs for validation

				ObjectList configs = new ObjectList(legList.size());
				for (int i = 0; i < legList.size(); i++) {
					TicketPanel leg = (TicketPanel) legList.get(i);
					if (leg.isChecked() && leg.getQuantity() != 0
							&& leg.getContract() != null) {
						configs.add(new LegConfigAdapter(leg));
					}
				}

				// the validator is only called when more than one leg is filled in
				if (configs.size() > 1) {
					MultiLegTicket multiLegTicket = new MultiLegTicket(this, configs.toArray());
					MultiLegResult res = multiLegTicket.validate();
					if (res.isSpreadReady()) {
						MultiLegConfirmation mlc = new MultiLegConfirmation(res.getPrimary(),
								res.getSecondary());
						mlc.display(this, true);

						// The order goes ahead only if the user approves the confirmation. When
						// the result is not spread-ready, no dialog is shown and valid stays true.
						valid = mlc.isApproved();

						boolean rearange = mlc.isRearrangeRequested();
						mlc.closeDialog();

						if (rearange) {
							multiLegTicket.rearrange();
						}

					}

					multiLegTicket.release();

				}

				// Every adapter is released, whether or not validation ran, so none stay held
				// after this call.
				for (int i = 0; i < configs.size(); i++) {
					((LegConfigAdapter) configs.get(i)).release();
				}

				configs.release();

			} catch (Throwable exc) {
				ErrorReporter.report(exc, getClass(),
						"Order Ticket - validate multi-leg order");
				// On an error the order is not blocked; whatever valid held at that point is
				// returned.
				return valid;
			}
		}

		return valid;
	}

	@Override
	public void refresh() {
		try {
			beginSubmit();
			legsConfiguring = true;
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - legs configuration started");
			return;
		}
	}

	@Override
	public boolean isMultiLegLayout() {
		return layoutMode != LegCount.SIDEBYSIDE;
	}

	@Override
	public void reset() {
		try {
			// If the quick entry field has focus, it is given up first and ending the
			// configuration is left to ResetAction on a later event; otherwise the configuration
			// ends now.
			if (quickEntryField.hasFocus()) {
				quickEntryField.transferFocus();

				SwingUtils.invokeLater(new ResetAction(this));
			} else {
				endLegsConfig();
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - legs configuration ended");
			return;
		}
	}

	final void endLegsConfig() {
		// This pairs with beginSubmit in refresh. Refreshing is disabled while the legs are saved
		// to the ticket and, when internal trading is allowed, to the mirror ticket.
		try {
			endSubmit();
			disableRefresh();

			saveToTicket(orderModel);

			if (canTradeInternal()) {
				saveToTicket(mirrorTicket.getOrderEntryModel());
			}

			enableRefresh();

			legsConfiguring = false;
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - legs configuration ended");
			return;
		}
	}

	@Override
	public boolean isStrategyTicket() {
		// only qor orders so far are valid as multileg order
		boolean valid = false;
		if (!hasLegs()) {
			try {
				AccountDescription accountFeed = getActiveAccount();
				if (accountFeed != null && accountFeed.getProvider() == FeedSource.QOR) {
					return true;
				}
			} catch (Throwable exc) {
				ErrorReporter.report(exc, this.getClass(),
						"Order Ticket - will multi-leg change to strategy");
			}
		}

		return valid;
	}

	final void updateOpenClosePanels() {
		try {
			// Off the event thread the update is posted to it. Each leg shows open/close only if
			// the selected account supports it for that leg's contract and session type.
			if (!SwingUtils.isOnEventThread()) {
				SwingUtils.invokeNowOrLater(new UpdateAction(this));
			} else {
				AccountDescription acnt = findSelectedAccount((Contract) null);

				for (int i = 0; i < legList.size(); i++) {
					TicketPanel l = (TicketPanel) legList.get(i);
					if (openCloseValidator.isOpenCloseSupported(acnt, l.getCompleteContract(),
							orderTypeModel.getSessionType())) {
						l.setOpenCloseVisible(true);
					} else {
						l.setOpenCloseVisible(false);
					}
				}
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, this.getClass(),
					"OE Ticket Entry - update open/close panel");
		}
	}

	final void setSummaryVisible(boolean v) {
		// Off the event thread the change is posted to it. On the event thread the window is
		// resized only when visibility actually changes.
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new SetFlagAction(this, v));
		} else if (this.headerPanel != null && this.headerPanel.isVisible() != v) {
			this.headerPanel.setVisible(v);
			this.adjustWindowBounds();
		}

	}

	final void setCloseOnAction(boolean onCloseWindow) {
		TicketEntryContentPane c = this.accountSource;
		if (c != null) {
			if (onCloseWindow) {
				c.applyActionState("close on submit", false);
			} else {
				c.applyActionState("close on cancel", false);
			}

		}
	}

	@Override
	public AccountDescription getEntryModel() {
		return getActiveAccount();
	}

	private boolean displayOpenCloseError() {
		try {

			// Applies only to multi-leg orders on QOR accounts. It returns true as soon as the
			// checked legs mix a null open/close value with a non-null one.
			if (orderModel.getSessionManager().getCurrentOrder().getLegCount() > 1) {
				AccountDescription acnt = getActiveAccount();

				if (acnt != null && acnt.getProvider() == FeedSource.QOR) {

					int openCnt = 0;
					int closeCnt = 0;
					for (int i = 0; i < legList.size(); i++) {
						TicketPanel l = (TicketPanel) legList.get(i);
						if (l.isChecked()) {
							if (l.getOpenClose() == null) {
								closeCnt++;
							} else {
								openCnt++;
							}

							if (closeCnt > 0 && openCnt > 0) {
								return true;
							}
						}

					}

					return false;
				}

			}
			return false;
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(),
					"OE Ticket Entry - display error message for Open/Close multileg");
			return false;
		}
	}

	/**
	 * Grows an external, non-maximized frame by the additional info pane height plus 20 px each
	 * way, and shrinks it back by the same amount when the pane is hidden.
	 */
	protected void updateFrameHeight() {
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new FrameHeightAction(this));
		}

		try {
			WorkspaceFrame frame = this.accountSource.getWorkspaceFrame();
			if (frame == null) {
				return;
			}

			if (!frame.getFrameType().equals("external")) {
				return;
			}

			if (frame.getMaximizedState() == MaximizedState.MAXIMIZED_BOTH
					|| frame.getMaximizedState() == MaximizedState.MAXIMIZED_HEIGHT) {
				return;
			}

			int h = frame.getSize().height;
			int w = frame.getSize().width;
			int hd = this.errorDialog.getPreferredSize().height;

			int parentHeight = 20;
			int parentWidth = 20;

			int sh = ScreenHelper.getInstance()
					.getUsableBounds(this.getGraphicsConfiguration()).height;

			// Example: h = 400 and hd = 100 gives newH = 520, so the frame moves up by 60 to stay
			// centred. Growth happens only once, and only while the new height fits the usable
			// screen height.
			if (this.errorDialog.isVisible()) {
				int newH = h + hd + parentHeight;
				int newW = w + parentWidth;
				if (!frameResized2 && newH < sh) {
					int x = frame.getX();
					int y = frame.getY();
					int diffH = newH - h;
					int diffW = newW - w;
					// The position is clamped at 0 so the frame never moves off the top or left of
					// the screen.
					frame.setBounds(Math.max(0, x - (diffW) / 2), Math.max(0, y - (diffH) / 2),
							newW, newH);
					frameResized2 = true;
				}
			} else {
				int newH = h - hd - parentHeight;
				int newW = w - parentWidth;
				// The frame shrinks only if this panel grew it earlier, so a frame the user sized
				// is left alone.
				if (frameResized2) {
					int x = frame.getX();
					int y = frame.getY();
					int diffH = h - newH;
					int diffW = w - newW;
					frame.setBounds(Math.max(0, x + (diffW) / 2), Math.max(0, y + (diffH) / 2),
							newW, newH);
					frameResized2 = false;
				}
			}

		} catch (Exception exc) {
			ErrorReporter.report(exc, this.getClass(),
					"OE Ticket Entry - update the frame height based on additional info pane, if is visible or not");
			return;
		}
	}

	private void setInfoText(String text) {
		this.errorDialog.onTicketChange(text);
	}

	final Contract buildContractFromLegs() {
		Contract c = null;
		try {
			FormulaInstrument spread = this.buildSpreadFromLegs();
			c = spread;
			if (spread != null) {
				ObjectListView legs = spread.getOrderedLegs();
				// a single leg is traded as its own contract
				if (legs.size() == 1) {
					c = (Contract) legs.first();
				}
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, this.getClass(),
					"Build contract from existing selected legs");
		}

		return c;
	}

	private FormulaInstrument buildSpreadFromLegs() {
		FormulaInstrument spread = null;

		try {
			StringBuilder builder = StringBuilderPool.borrow();

			try {
				ContractFactory factory = ContractFactory.getInstance();
				int i = 0;

				while (true) {
					if (i >= this.legList.size()) {
						break;
					}

					TicketPanel leg = (TicketPanel) this.legList.get(i);
					if (leg.isChecked()) {
						Contract c = leg.getContract();
						if (c != null) {
							if (factory.canResolve(c)) {
								Contract c2 = factory.normalize(c);
								if (c2 != null) {
									c = c2;
								}
							}

							// Only "P" or "C" turns the leg into an option, and only when the leg
							// price is a number; that price is used as the strike.
							String putCall = leg.getPutCall();
							OptionType type = null;
							if (putCall != null) {
								if (putCall.equals("P")) {
									type = OptionType.P;
								} else if (putCall.equals("C")) {
									type = OptionType.C;
								}
							}

							double strike = leg.getPrice();
							if (type != null && !Double.isNaN(strike)) {
								OptionsContract o = UnderlyingResolver.createPosition(c,
										null, null, type, strike);
								if (o != null) {
									c = (Contract) o;
								}
							}

							int qty = leg.getQuantity();
							if (qty > 0) {
								Side side = leg.getSide();
								if (builder.length() > 0 && side == Side.BUY) {
									builder.append(" + ");
								}

								if (side == Side.SELL) {
									builder.append(" - ");
								}

								if (qty > 1) {
									builder.append(qty).append(" * ");
								}

								builder.append(c);
							}
						}
					}

					++i;
				}
			} catch (Throwable exc) {
				ErrorReporter.report(exc, this.getClass(), "build spread from legs");
			}

			// The text is copied out before the builder goes back to the pool, because the builder
			// may be reused once recycled.
			String text = builder.toString();
			StringBuilderPool.recycle(builder);
			spread = ContractUtils.parse(text);
		} catch (Throwable exc) {
			ErrorReporter.report(exc, this.getClass(), "create spread from legs");
		}

		return spread;
	}

	@Override
	public void updateLimitPrice() {
		// A STWL order has its limit price cleared to NaN.
		if (orderTypeSelector.getOrderType() == OrderType.STWL) {
			limitField.setPrice(Double.NaN);
		}
	}

	void refreshGridName(boolean isExternal) {
		if (this.contraPartyHandler != null) {
			String contra = this.accountSource.getFrameName();
			// All external windows share one fixed grid name, while internal frames use their own
			// frame name.
			if (isExternal) {
				contra = "TicketEntry_extenernal";
			}

			this.gridName = "OrdersGrid_" + contra;
			this.contraPartyHandler.saveOrders(contra);
		}

	}

	@Override
	public void visit(final XmlNode xmlNode) {
		// On the event thread the save is handed to the default context and this call returns,
		// keeping the file write off the event thread.
		if (SwingUtils.isOnEventThread()) {
			ContextRegistry.getOrCreateInstance().getDefaultContext()
					.execute(new SetEventAction(this, xmlNode));
			return;
		}
		try {
			ServiceLocator.getInstance().save(
					new LoadKey(this.gridName + ".xml", false, true), xmlNode);
		} catch (Throwable exc) {
			ErrorReporter.report(exc, this.getClass(), "saveGrid()");
		}
	}

	public void loadGrid(boolean b) {
		// Loading is handed off the event thread in the same way as saving.
		if (SwingUtils.isOnEventThread()) {
			ContextRegistry.getOrCreateInstance().getDefaultContext()
					.execute(new SetEnabledAction(this, b));
			return;
		}
		String contraPart = this.accountSource.getFrameName();
		if (b) {
			contraPart = "TicketEntry_extenernal";
		}

		this.gridName = "OrdersGrid_" + contraPart;
		XmlNode node = ServiceLocator.getInstance().load(
				new LoadKey(this.gridName + ".xml", false, true));
		if (node != null) {
			String frameTitle = node.getAttribute("frameTitle");
			// Stored orders are applied only when the file's frameTitle matches this frame's name,
			// so a grid saved for another frame is ignored.
			if (contraPart != null && contraPart.equals(frameTitle)) {
				this.contraPartyHandler.setFrameTitle(contraPart);
				this.contraPartyHandler.loadOrders(node);
			}

		}
	}

	@Override
	public void sendOrders() {
		// Sending and parking are ignored while a previous order notification is still awaited.
		if (this.awaitingOrderNotification) {
			return;
		}
		this.contraPartyHandler.sendGrid();
	}

	@Override
	public void parkOrders() {
		if (this.awaitingOrderNotification) {
			return;
		}
		this.contraPartyHandler.parkGrid();
	}

	@Override
	public void clearOrders() {
		this.contraPartyHandler.clearGrid();
	}

	public void applySettings(OrderSettings info) {
		boolean display = false;
		if (this.accountSource.getParentFrame() != null) {
			display = this.accountSource.getParentFrame().getFrameType()
					.equals("internal");
		}

		this.buildAccountTopPanel(info.isOverrideAccount() && display);
		// Tab 1 holds the orders grid; it is removed only if the grid panel exists.
		if (!info.getGridOptions().isGridShown() && this.buttonListener != null) {
			this.tabsControl.removeTab(1);
		} else {
			this.tabsControl.putTab("OrdersGrid", this.buttonListener);
		}

		if (info.getGridOptions().isGridShown()) {
			if (info.getGridOptions().isGridSelected()) {
				this.tabsControl.selectTab(1);
			} else {
				this.tabsControl.selectTab(0);
			}

			this.amendCheckBox.setExpanded(true);
		} else {
			this.amendCheckBox.setExpanded(false);
		}
	}

	@Override
	public void updateColors() {
		// Black is used when enabled legs have mixed sides or when no leg is enabled. When legList
		// is null, nothing is recolored.
		Color color = Color.BLACK;

		try {
			boolean singleColor = true;
			if (legList != null) {
				Side side = null;
				for (int i = 0; i < legList.size(); i++) {
					TicketPanel l = (TicketPanel) legList.get(i);
					if (l.isEnabled()) {
						if (side == null) {
							side = l.getSide();
						}

						if (l.getSide() != side) {
							singleColor = false;
							break;
						}
					}
				}

				if (side != null && singleColor) {
					if (side == Side.BUY) {
						color = ThemeColors.STEEL_BLUE;
					} else {
						color = ThemeColors.SOFT_RED;
					}
				}

				if (orderTypeModel != null) {
					orderTypeModel.setLabelColor(color);
				}

				if (durationLabel != null) {
					durationLabel.setForeground(color);

				}

				if (limitLabel != null) {
					limitLabel.setForeground(color);
				}

				if (contractHolder != null) {
					contractHolder.setForeground(color);
				}

				if (accountBinding != null) {
					accountBinding.setForeground(color);
				}

				return;
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "OETicketContentPane.updateColors()");
		}

	}

	private void clearDisabledLegContainers() {

		// legContainers is indexed in step with legList.
		for (int i = 0; i < legList.size(); i++) {
			if (!((TicketPanel) legList.get(i)).isEnabled()) {
				legContainers[i].removeAll();
			}

		}

	}

}
