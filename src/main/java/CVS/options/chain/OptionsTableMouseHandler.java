/*
 * Handles presses and clicks on the option chain table and drives order submission, the alarm and
 * quote popup, the strike column menu and the hover row. With multi-select on, a left press on a
 * selected cell clears the selection, a right click shows the clipboard menu and other left clicks
 * stop early. Otherwise a click first selects the row under the pointer. With an active account, a
 * click on a price column places an order when the click count matches the single- or double-click
 * setting. Right clicks rebuild the shared row popup in place, using the table's hasFocus and
 * selectionDirty flags to remember what was inserted last time, or show the strike menu. Events
 * left unconsumed go on to ClickHandler.
 */
package CVS.options.chain;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.collections.ObjectListView;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ClickHandler;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractDetails;
import CVS.util.ErrorReporter;
import CVS.action.Action2;
import CVS.i18n.Messages;
import CVS.alarms.AlarmMenu;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.StopTrigger;
import CVS.quotes.QuoteModel;
import CVS.properties.PropertyContainer;
import CVS.ui.options.OptionColumn;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class OptionsTableMouseHandler extends ClickHandler {

	final OptionChainTable table;

	public OptionsTableMouseHandler(OptionChainTable outer, AbstractContentPane parent) {
		super(parent);
		table = Objects.requireNonNull(outer);
	}

	@Override
	public void handlePressed(MouseEvent e) {

		// In multi-select mode a left press on an already selected cell clears the whole selection
		// and consumes the press so the base handler skips it.
		if (table.isMultiSelectEnabled() && e.getButton() == MouseEvent.BUTTON1) {
			int col = table.columnAtPoint(e.getPoint());
			int row = table.rowAtPoint(e.getPoint());

			if (table.isCellSelected(row, col)) { // left click resets
				table.clearSelection();
				e.consume();
			}
		}
		if (!e.isConsumed()) {
			super.handlePressed(e);
		}
	}

	@Override
	public void handleClicked(MouseEvent e) {

		// In multi-select mode right clicks show the clipboard menu and left clicks return at
		// once, and neither reaches the base handler; other buttons fall through.
		if (table.isMultiSelectEnabled() && e.getButton() == MouseEvent.BUTTON3) {
			table.ensureClipboardMenu();
			table.clipboardMenu.show(table, e.getX(), e.getY());
			return;
		} else
			if (table.isMultiSelectEnabled() && e.getButton() == MouseEvent.BUTTON1) {
				return;
			}

		// create the selection before computing the column of event
		int rowAtMouse = (int) ((double) e.getY() / table.getRowHeight());
		// The row is y divided by row height, truncated: y = 47 with 20 pixel rows gives row 2. A
		// negative row ends handling.
		if (rowAtMouse < 0)
			return;
		table.setRowSelectionInterval(rowAtMouse, rowAtMouse);

		int col = table.columnAtPoint(e.getPoint());
		int row = table.rowAtPoint(e.getPoint());

		// The column type decides which branch below handles the click.
		OptionColumn columnName = table.getTableModel().getColumnType(col);

		// Both settings stay false without an active account, so neither the order path nor the
		// setting-based hover toggles apply.
		Boolean singleClick = false;
		Boolean doubleClick = false;
        if (FeatureGate.hasActiveAccount()) {
            PropertyContainer prefs = OrderEntrySettings.getInstance().getSettings();
            singleClick = (Boolean) prefs.getProperty("Place order by single-clicking").getValue();
            doubleClick = (Boolean) prefs.getProperty("Place order by double-clicking").getValue();
        }

		// Order submission covers every column except strike, open interest, net change and
		// volume, and only with an active account. This branch consumes the event whether or not
		// an order is placed.
		if (FeatureGate.hasActiveAccount() && columnName != OptionColumn.STRIKE_COLUMN
				&& columnName != OptionColumn.OPEN_INTEREST_COLUMN && columnName != OptionColumn.NET_CHANGE_COLUMN
				&& columnName != OptionColumn.VOLUME_COLUMN) { // ******** ORDER SUBMISSION **********

            try {
                // && binds tighter than ||, so this reads as the single-click setting with one
                // click, or the double-click setting with two clicks.
                if(singleClick && e.getClickCount() == 1 || doubleClick && e.getClickCount() == 2) {
                    OrderEntryAPI uentrAPI = OrderEntryAPI.getInstance();


                    MultiLegOrder entry = null;
                    AccountDescription account = null;

                    // Columns left of the middle count as calls, the rest as puts: with 11
                    // columns, 11 / 2 = 5, so columns 0 to 4 are calls and 5 to 10 are puts.
                    boolean isCall = (col < (table.getColumnModel().getColumnCount() / 2));

                    if (row >= 0) {
                        OptionsTableModel model = table.getTableModel();
                        if (model == null) {
                            return;
                        }

                        // The clicked cell's own numeric value becomes the order price.
                        Double price = model.getNumericValue(row, isCall ? OptionsTableModel.callType : OptionsTableModel.putType, columnName);
                        QuoteModel qm = model.getQuote(row, isCall ? OptionsTableModel.callType : OptionsTableModel.putType);
                        Contract contract = qm == null ? null : qm.getUnderlying();

                        String mouseStr = e.getButton() == MouseEvent.BUTTON1 ? "leftClick" : (e.getButton() == MouseEvent.BUTTON3 ? "rightClick" : String.valueOf(e.getButton()));
                        String sideStr = isCall ? "Call" : "Put";
                        // The strike only feeds the event text below.
                        double strike = model.getInstrumentId(row).doubleValue();

                        // No order is built when the cell has no numeric value or the row has no
                        // quote contract for that side; the click is still consumed.
                        if (price != null && contract != null) {
                            // A null account is not rejected here: it goes to buildOrder, and the
                            // message view is then null.
                            account = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(qm, StopTrigger.ON_LAST));


                            // The mouse button is passed to the builder along with the price.
                            entry = OrderEntryFactory.buildOrder(account, StopTrigger.ON_LAST , e.getButton(), contract, price.doubleValue());
                            MessageView message = account != null ? account.getDescriptor() : null;

                            if (entry != null) {
                                // The event text records the column, side, strike and button
                                // behind this order.
                                Action2 action = OrderActionFactory.createAction(account, entry, new OrderEvent(message,
                                        "Basic Options -> OptionsTable -> columnName: " + columnName + ", columnType: "
                                                + sideStr + ", strike: " + strike + ", mouse: " + mouseStr, "user action", "Options Chain"));

                                uentrAPI.getSession().execute(action);
                            }
                        }
                    }
                }

			} catch (Throwable ep) {
				// Any failure while building or executing the order is reported, not thrown, and
				// the event is still consumed below.
				ErrorReporter.report(ep, getClass());
			}
			e.consume();
		} else
			if (e.getButton() == MouseEvent.BUTTON3) {
				// && binds tighter than ||: without an account every non-strike column opens this
				// menu; with one, only net change, volume and open interest do, because the other
				// non-strike columns went to order submission.
				if (!FeatureGate.hasActiveAccount() && columnName != OptionColumn.STRIKE_COLUMN || FeatureGate.hasActiveAccount()

						&& (columnName == OptionColumn.NET_CHANGE_COLUMN || columnName == OptionColumn.VOLUME_COLUMN
								|| columnName == OptionColumn.OPEN_INTEREST_COLUMN)) { // ******** ALARM/RFQ MENU **********
					// The popup is reused across clicks, so items inserted by the last right click
					// must be removed before new ones go in; the header panel sits at index 0 once
					// it has been added.
					table.ensureRowPopup();

					// The flags record what the last right click inserted: with hasFocus and
					// selectionDirty, the alarm item is at 1, the quote item at 2 and a separator
					// at 3. With hasFocus alone, the alarm item and a separator are at 1 and 2.
					// With selectionDirty alone, the quote item and a separator are at 1 and 2.
					if (table.hasFocus) {
						// Indices are removed highest first so each lower index still names the
						// same item.
						if (table.selectionDirty) {
							//if already selected for rfq and alarms then remove both.
							table.rowPopupMenu.remove(3);
							table.rowPopupMenu.remove(2);
							table.rowPopupMenu.remove(1);
							table.hasFocus = false;
							table.selectionDirty = false;
						} else {
							//if not selected for rfq then it is selected for alarms. remove alarms
							table.rowPopupMenu.remove(2);
							table.rowPopupMenu.remove(1);
							table.hasFocus = false;
						}
					} else
						if (table.selectionDirty) {
							table.rowPopupMenu.remove(2);
							table.rowPopupMenu.remove(1);
							table.selectionDirty = false;
						}

					OptionSide side;
					// Same call and put split by column position as in the order branch.
					boolean isCall = col < table.getColumnModel().getColumnCount() / 2;
					if (isCall) {
						side = OptionsTableModel.callType;
					} else {
						side = OptionsTableModel.putType;
					}
					// The contract is kept on the table, and is null when the row has no quote for
					// that side.
					QuoteModel quoteModel = table.getTableModel().getQuote(row, side);
                    if (quoteModel != null) {
						table.selectedContract = quoteModel.getUnderlying();
					} else {
						table.selectedContract = null;
					}

					// The quote item is offered only when this gate is on; when it is off, the
					// alarm item brings its own separator instead.
					boolean rfqisEnabled = FeatureGate.isDevOrEclipseFeatureThree();
					// The header is created and inserted only once; after that only its text
					// changes.
					showHeaderPanel();
					updateHeaderText(isCall, quoteModel);

					// Alarm items need a contract and a provisioned feature. Without them hasFocus
					// is cleared so the next right click knows no alarm item was inserted.
					if (table.selectedContract != null && Provisioning.getInstance().hasFeature(6917529027641081860L)) {
                        Contract contract = table.selectedContract;

						if (ContractFactory.getInstance().isFuture(contract) || ContractFactory.getInstance().isOption(contract)

								|| ContractFactory.getInstance().isStrategy(contract)) {
							// contract is worth alerting on

							ObjectListView alarmsA = table.alarmStore.getPriceAlarms(contract);
							ObjectListView alarmsB = table.alarmStore.getVolumeAlarms(contract);
							ObjectListView alarmsC = table.alarmStore.getTradeSizeAlarms(contract);

							// With no price, volume or trade-size alarms an add item is offered;
							// otherwise a submenu lists the existing alarms.
							if (alarmsA.size() <= 0 && alarmsB.size() <= 0 && alarmsC.size() <= 0) {
								// no alarms set
								MenuItemAction menuAction = new MenuItemAction(table, Messages.getMessage("MenuItems", "id_add_alarm"), null, null, null,
										"Add Alarm", null);

								table.defaultMenuItem = new JMenuItem(menuAction);
								table.defaultMenuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
								table.defaultMenuItem.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
								table.rowPopupMenu.add(table.defaultMenuItem, 1);
								if (!rfqisEnabled) {
									table.rowPopupMenu.add(new JPopupMenu.Separator(), 2);
								}
							} else {
								// some alarms are set
								table.alarmSettings = new AlarmMenu("Alarms", contract, alarmsA, alarmsB, alarmsC);

								table.alarmSettings.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
								table.alarmSettings.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
								table.rowPopupMenu.add(table.alarmSettings, 1);
								if (!rfqisEnabled) {
									table.rowPopupMenu.add(new JPopupMenu.Separator(), 2);
								}
							}
							// Records that an alarm item now sits at index 1.
							table.hasFocus = true;
						} else {
							table.hasFocus = false;
						}
					} else {
						table.hasFocus = false;
					}

					// The quote item goes at 2, right after the alarm item, when one was added,
					// and otherwise at 1; each placement is followed by a separator.
					if (rfqisEnabled && table.selectedContract != null) {
						if (table.hasFocus) {
							MenuItemAction menuAction = new MenuItemAction(table, Messages.getMessage("MenuItems", "id_place_rfq"), null, null, null, "Request Quote", null);

							table.alarmMenuItem = new JMenuItem(menuAction);
							table.alarmMenuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
							table.alarmMenuItem.setIcon(IconLoader.loadIcon("Desktop Display RFQ Small"));
							table.rowPopupMenu.add(table.alarmMenuItem, 2);
							table.rowPopupMenu.add(new JPopupMenu.Separator(), 3);
						} else {
							MenuItemAction menuAction = new MenuItemAction(table, Messages.getMessage("MenuItems", "id_place_rfq"), null, null, null, "Request Quote", null);

							table.alarmMenuItem = new JMenuItem(menuAction);
							table.alarmMenuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
							table.rowPopupMenu.add(table.alarmMenuItem, 1);
							table.rowPopupMenu.add(new JPopupMenu.Separator(), 2);

						}
						// Records that a quote item was inserted, so the next right click removes
						// it.
						table.selectionDirty = true;
					} else {
						table.selectionDirty = false;
					}

					table.rowPopupMenu.show(table, e.getX(), e.getY());
				} else if (columnName == OptionColumn.STRIKE_COLUMN) { // ******** SELECTION MENU **********
					OptionSide side;
					boolean isCall = col < table.getColumnModel().getColumnCount() / 2;
					if (isCall) {
						side = OptionsTableModel.callType;
					} else {
						side = OptionsTableModel.putType;
					}
					QuoteModel quoteModel = table.getTableModel().getQuote(row, side);
					table.selectedContract = quoteModel != null ? quoteModel.getUnderlying() : null;
					table.selectionTracker.setIndex(row);
					table.ensureColumnMenu();

					updateMenuLabels(quoteModel);
					table.columnMenu.showAt(table.selectionTracker, e.getX(), e.getY());
				}
				// Every right click that order submission did not take is consumed here, even on
				// columns that show no menu.
				e.consume();
			}

		// Outside multi-select, a single left click toggles the hover row: clicking the hovered
		// row again resets it to -1, and clicking another row moves it there. The renderer paints
		// that row with selection colours.
		if (!table.isMultiSelectEnabled()) {
			// ****** HOVER *********
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {

                // With an account, the double-click setting toggles the hover row on any column,
                // and the single-click setting toggles it only outside the last, bid and ask
                // columns.
                if(FeatureGate.hasActiveAccount()) {
                    if(doubleClick) {
                        if (row == table.hoverRow) {
                            table.hoverRow = -1;
                        } else {
                            table.hoverRow = row;
                        }
                    }

                    if(singleClick && columnName != OptionColumn.LAST_COLUMN
                            && columnName != OptionColumn.BID_COLUMN && columnName != OptionColumn.ASK_COLUMN) {
                        if (row == table.hoverRow) {
                            table.hoverRow = -1;
                        } else {
                            table.hoverRow = row;
                        }
                    }

                } else if (row == table.hoverRow) {
					table.hoverRow = -1;
				} else {
					table.hoverRow = row;
				}
			}
			// Repaints after every click in this mode so the hover change shows.
			table.repaint();
		}

		// Only events that no branch consumed reach the base click handling.
		if (!e.isConsumed()) {
			super.handleClicked(e);
		}
	}

	/**
	 * Does nothing until the row popup exists; the header is created once, inserted at index 0 and
	 * sized from the bold font.
	 */
	private void showHeaderPanel() {
		if (table.rowPopupMenu == null) {
			return;
		}

		if (table.straddleSummary == null) {
			table.straddleSummary = new HeaderPanel(table);
			table.rowPopupMenu.add(table.straddleSummary, 0);
			updateHeaderHeight();
		}
	}

	/**
	 * Without a quote the previous header text stays; otherwise the text is the side label
	 * followed by the option's timestamp.
	 */
	private void updateHeaderText(boolean isCall, QuoteModel quote) {
		if (table.straddleSummary == null || quote == null) {
			return;
		}
		ContractDetails option = ContractFactory.getInstance().asOption(quote.getUnderlying());

		if (isCall) {
			table.straddleSummary.setHeaderText(Messages.getMessage("Options", "Call") + " " + option.getTimestamp());
		} else {
			table.straddleSummary.setHeaderText(Messages.getMessage("Options", "Put") + " " + option.getTimestamp());
		}
	}

	private void updateHeaderHeight() {
		if (table.straddleSummary == null) {
			return;
		}
		Font headerFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		FontMetrics metrics = table.getFontMetrics(headerFont);
		// The header is the bold font's line height plus 6 pixels: a 15 pixel line gives 21.
		table.straddleSummary.setHeight2(metrics.getHeight() + 6);
	}

	/**
	 * Sets both the put and call labels from the one contract, whichever side was clicked; does
	 * nothing unless both summary panels exist.
	 */
	private void updateMenuLabels(QuoteModel quote) {

		if (table.putSummary == null || table.callSummary == null) {
			return;
		}

		Contract contract = quote.getUnderlying();
		ContractDetails option = ContractFactory.getInstance().asOption(contract);

		table.putSummary.setHeaderText(Messages.getMessage("Options", "Put") + " " + option.getTimestamp());

		table.callSummary.setHeaderText(Messages.getMessage("Options", "Call") + " " + option.getTimestamp());

	}

}
