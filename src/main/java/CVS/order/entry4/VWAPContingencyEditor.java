/*
 * A Swing editor for a volume-weighted order contingency, with rows for contract, side, total
 * quantity and a time interval, plus a scrolled description of the generated tickets. Edits to
 * contract, side or quantity pass through onTextChanged to updateQuoteSubscription, which clears
 * the stored result, checks the trading session and, when there is no warning, asks the
 * VwapTicketsGenerator to build tickets from getModel(). Results are stored under a lock on the
 * generator and rendered into the description label on the event thread. getModel rebuilds a
 * VolumeWeightedOrder from the fields on every call and writes recalculated times back while
 * updatingFlag is false, so those writes do not start another regeneration. validateEntry runs the
 * submit-time checks, and buildSettings/applySettings save and restore side, quantity and duration
 * through an XmlNode.
 */
package CVS.order.entry4;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.cache.InstrumentRights;
import CVS.i18n.Messages;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.orderentry2.ContingencyValidator;
import CVS.contingency.OrderState;
import CVS.contingency.TimeSelectionType;
import CVS.contingency.VwapResult;
import CVS.contingency.VwapTicketsGenerator;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.VolumeWeightedOrder;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.ExchangesData;
import CVS.contract.PriceCodec;
import CVS.contract.Strategy;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.EnumKey;
import CVS.schedule.CalendarTime;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.schedule.SuspensionPeriod;
import CVS.schedule.TradingState;
import CVS.xml.XmlNode;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Hooks into ContingencyEntryPanel through its value handler, focus listener, setPendingContract,
 * propagateSubscription and the onTextChanged, onFocusLost and destroy overrides.
 */
public class VWAPContingencyEditor extends ContingencyEntryPanel {

    ContractField contractField;
    private TextComboBox buySellField;
    private OrderEditorPanel totalQtyField;
    OrderIntervalPanel timeIntervalField;

    JLabel descriptionLabel;
    /**
     * Starts true. getModel sets it to false while it pushes computed values into the interval
     * fields, and onTextChanged returns at once while it is false.
     */
    volatile boolean updatingFlag = true;
    private BuySellChangeListener contractFocusListener;
    private VwapIntervalListener timeIntervalListener;
    private VwapResultListener resultHolderListener;
    private final VwapTicketsGenerator resultHolder;
    /**
     * Latest generator output. It is read and written only through getVwapResult/setVwapResult,
     * which lock on resultHolder. Null means no result yet, a run in progress, or a warning that
     * stopped generation.
     */
    private volatile VwapResult vwapResult;
    /**
     * When true the panel shows a stored order: updateQuoteSubscription does nothing and
     * validateEntry accepts without checks.
     */
    volatile boolean readOnly = false;
    /**
     * With TimeBasis.LOCAL the interval fields hold local times, so values get the contract offset
     * applied when shown and removed when read back into the order.
     */
    private TimeBasis timeMode;
    private final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    private final FontMetrics fontMetrics = FallbackFont.getMetrics(font);
    /**
     * Font height plus 6 pixels. It sets the side combo height, the quantity field and the
     * description panel, which is six rows tall.
     */
    private final int rowHeight = fontMetrics.getHeight() + 6;

    /**
     * The generator and its listener are created before initLayout, because the read-only path in
     * initLayout calls setVwapResult, which synchronizes on resultHolder and would fail if it were
     * still null.
     */
    public VWAPContingencyEditor(final VolumeWeightedOrder model, final boolean readOnly, final SecurityBundle securityBundle, final OrderState state) {
        timeMode = GeneralSettings.getInstance().getTimestampMode();
        this.readOnly = readOnly;
        resultHolder = new VwapTicketsGenerator();
        resultHolderListener = new VwapResultListener(this);
        resultHolder.addListener(resultHolderListener);


        initLayout(model, readOnly);
        setPendingContract(contractField.getContract());
    }

    @Override
    public void destroy() {
        if (canClose()) return;

        // The same handler instance registered in initLayout must be passed here so the removal
        // matches the registration.
        final StringActionListener s1 = getValueHandler();
        contractField.removeActionListener(s1);
        contractField.removeFocusListener(getFocusListener());
        contractField.destroy();

        buySellField.removeComboListener(contractFocusListener);
        buySellField.dispose();
        contractFocusListener = null;

        totalQtyField.setTitleStyle(s1);
        totalQtyField.destroy();

        timeIntervalField.removeListener(timeIntervalListener);
        timeIntervalField.destroy();
        timeIntervalListener = null;

        // The listener is removed before the stored result is cleared, so a result arriving later
        // cannot refill vwapResult once teardown has started.
        if (resultHolder != null) {
            resultHolder.removeListener(resultHolderListener);
            setVwapResult(null);
            resultHolder.clearListeners();
            resultHolderListener = null;
        }

        timeMode = null;

        super.destroy();
    }

    private void initLayout(final VolumeWeightedOrder model, final boolean readonly) {
        // Nine widths of "W", at least 123, plus 10. For example, an 11-pixel "W" gives 99, raised
        // to 123, so 133. This value is used only as the quantity row's label width.
        final int preferedFieldWidth = Math.max(fontMetrics.stringWidth("W") * 9, 123) + 10;
        timeIntervalField = new OrderIntervalPanel();
        // The start-time editor's preferred width is the sizing unit: the contract field gets
        // twice this width and the side combo gets the same width.
        final int startTimePreferredWidth = timeIntervalField.getStartTimePreferredSize().width;

        contractField = new ContractField("contract");
        contractField.setFilter(new InstrumentRights());
        contractField.addFocusListener(getFocusListener());
        contractFocusListener = new BuySellChangeListener(this);

        buySellField = new TextComboBox("buy_sell");
        buySellField.addItem(new EnumKey(Side.BUY));
        buySellField.addItem(new EnumKey(Side.SELL));
        buySellField.setFixedHeight(rowHeight);

        // The default total is one unit scaled up for the model's contract. The quantity editor
        // accepts 1 to Integer.MAX_VALUE in steps of 1.
        final int totalQuantity = OrderEntryUtilities.scaleUpQuantity(model.getContract(), 1.0);
        totalQtyField = new OrderEditorPanel("total_qty", totalQuantity, 1, Integer.MAX_VALUE, 1, model.getContract(), OrderMode.PLACE_ORDER);
        totalQtyField.setFont(font);
        totalQtyField.setFieldWidth(rowHeight);
        totalQtyField.setLabelWidth(preferedFieldWidth);
        totalQtyField.setEditable(false);

        timeIntervalListener = new VwapIntervalListener(this);

        //set time intervals title according to current time mode
        String title = "Time Interval";
        String durationMsgId;
        String timeTitle;
        // The duration title follows the time basis, so the user can see whether the interval is
        // shown in local time or exchange time.
        if (timeMode==TimeBasis.LOCAL) {
            durationMsgId= "id_local_time";
            timeTitle=Messages.getMessage("OrderEntry", durationMsgId);
        }else{
            durationMsgId= "id_exchange_time";
            timeTitle=Messages.getMessage("OrderEntry", durationMsgId);
        }
        timeIntervalField.setDurationTitle(timeTitle);
        timeIntervalField.setFont(font);
        
        // The rows stack top to bottom: contract, side, quantity, interval panel, then the
        // description panel, with 5-pixel struts between the groups.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(createLabeledRow(Messages.getMessage("OrderEntry", "Contract"),
                contractField));
        add(createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"),
                buySellField));
        add(createLabeledRow(Messages.getMessage("OrderEntry", "id_total_quantity"),
                totalQtyField));
        add(Box.createVerticalStrut(5));

        add(timeIntervalField);
        add(Box.createVerticalStrut(5));

        descriptionLabel = new JLabel("");
        descriptionLabel.setFont(font);
        descriptionLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));

        // The description label sits in a borderless scroll pane inside a titled panel fixed at
        // six row heights. Long ticket lists scroll in steps of 10 pixels.
        final ComponentPanel descrPanel = new ComponentPanel();
        final TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Execution description"));
        descrPanel.setBorder(border);
        border.setTitleFont(font);
        descrPanel.setLayout(new BorderLayout());
        final JScrollPane scrollPane;
        scrollPane = new JScrollPane(descriptionLabel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        if (scrollPane.getVerticalScrollBar() != null) {
            scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        }
        if (scrollPane.getHorizontalScrollBar() != null) {
            scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
        }


        descrPanel.add(scrollPane, BorderLayout.CENTER);
        descrPanel.setHeight2(rowHeight * 6);
        add(descrPanel);

        // Set data
        final Contract contract = model.getContract();
        contractField.setContract(contract);
        contractField.setWidth2(startTimePreferredWidth * 2);
        contractField.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
        // The description text is blue for buys and red for sells. updateQuoteSubscription
        // reapplies the same rule whenever parameters change.
        buySellField.setSelectedItem(new EnumKey(model.getBuySell()));
        buySellField.applyWidth(startTimePreferredWidth);
        if (((EnumKey) buySellField.getSelectedItem()).getValue() == Side.BUY) {
            descriptionLabel.setForeground(Color.BLUE.darker());
        } else {
            descriptionLabel.setForeground(Color.RED.darker());
        }

        // Read-only: the stored order's quantity, interval and tickets are loaded, every input is
        // disabled, and the description is built from the stored tickets rather than a new run.
        if (readonly) {
            totalQtyField.setRowHeight(model.getTotalQuantity());

            final long startTime = model.getStartTimestamp();
            timeIntervalField.setStartMillis(startTime);
            timeIntervalField.setIntervalType(model.getTimeSelectionType());

            final long orderEndTime = model.getStopTimestamp();
            timeIntervalField.setStopMillis(orderEndTime);

            // The raw timestamps set just above are replaced with offset-applied values, so in
            // LOCAL mode the fields show local times.
            if (timeMode == TimeBasis.LOCAL) {
                timeIntervalField.setStartMillis(TimeOffsets.applyBasisOffset(startTime, TimeBasis.LOCAL, contract));
                timeIntervalField.setStopMillis(TimeOffsets.applyBasisOffset(orderEndTime, TimeBasis.LOCAL, contract));
            }

            timeIntervalField.setDurationMillis(model.getDuration());
            timeIntervalField.setDelayMillis(model.getDelayTime());

            contractField.setEnabled(false);
            buySellField.setEnabled(false);
            totalQtyField.setEnabled(false);
            timeIntervalField.setEnabled(false);
            setVwapResult(model.getOrderList());

            // The return value is ignored. The call is made for its side effect of writing the
            // recalculated stop time, duration and delay back into the interval fields.
            getModel();
            descriptionLabel.setIcon(null);
            descriptionLabel.setText(buildDescription());

        } else {
            // Editable: the remembered quantity for the contract is used. Zero or a negative value
            // falls back to 1.
            int quantity = OrderEntrySettings.getInstance().getQuantityForSymbol(contract);
            if (quantity <= 0) {
                quantity = 1;
            }
            totalQtyField.setRowHeight(quantity);

            // The contract's own elapsed time is the clock when there is a contract, and the wall
            // clock otherwise. LOCAL mode always uses the wall clock.
            long currentTime = contract != null ? contract.getElapsed() : System.currentTimeMillis();
            if (timeMode == TimeBasis.LOCAL) {
                currentTime = System.currentTimeMillis();
            }
            // Rounds down to a whole minute, then adds one minute. For example, 10:34:45.300
            // becomes 10:34:00 and then 10:35:00, and the stop time is 600000 ms later, at
            // 10:45:00.
            final long startTime = currentTime / 60000L * 60L * 1000L + 60000L;
            final long orderEndTime = startTime + 600000L;
            timeIntervalField.setStartMillis(startTime);
            timeIntervalField.setIntervalType(TimeSelectionType.STOP_TIME);
            timeIntervalField.setStopMillis(orderEndTime);
            // Without a contract the interval cannot be edited. updateQuoteSubscription keeps this
            // rule after contract changes.
            timeIntervalField.setEnabled(contract != null);
        }

        // Listeners are attached only after every field holds its initial value, so filling the
        // fields above does not fire these handlers or start a generation.
        contractField.addActionListener(getValueHandler());
        buySellField.addComboListener(contractFocusListener);
        totalQtyField.setBorderStyle(getValueHandler());
        timeIntervalField.addListener(timeIntervalListener);
    }

    /**
     * Runs again for each parameter change. Any Throwable is reported and not rethrown, so a
     * failure leaves the old description text in place and the result null.
     */
    final void updateQuoteSubscription() {
        try {

            if (readOnly)
                return;

            // Clearing first means validateEntry and getModel see no tickets until the generator
            // delivers a result for the new parameters.
            setVwapResult(null);

            final VolumeWeightedOrder model = (VolumeWeightedOrder) getModel();

            String makeItTradingWarning = null;
            final Contract contract = contractField.getContract();
            timeIntervalField.setEnabled(contract != null);
            if (contract == null) {
                makeItTradingWarning = Messages.getMessage("OrderEntry", "id_contract_missing");
            }
            // Only the start and stop times are checked here: the stored result was just cleared,
            // so getSessionWarning skips its per-ticket pass.
            if (makeItTradingWarning == null) makeItTradingWarning = getSessionWarning(contract, timeIntervalField.getStartMillis(), timeIntervalField.getStopMillis());
            if (makeItTradingWarning != null && descriptionLabel != null) {
                descriptionLabel.setText(makeItTradingWarning);
            }
            if (((EnumKey) buySellField.getSelectedItem()).getValue() == Side.BUY) {
                descriptionLabel.setForeground(Color.BLUE.darker());
            } else {
                descriptionLabel.setForeground(Color.RED.darker());
            }

            // A missing contract or a session warning blocks generation. The result then stays
            // null, and the label keeps the warning text.
            if (makeItTradingWarning == null) {
                resultHolder.generate(model);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "VWAPContingencyEditor.parametersChanged()");
        }
    }

    /**
     * Builds the HTML description of the computed VWAP volume and the generated tickets.
     *
     * @return the description text, or null when there is no result or it cannot be built
     */
    final String buildDescription() {
        try {
            // A null result gives null text, which applyVwapResult sets on the label. A failed
            // result shows the generator's own error text instead of any HTML.
            final VwapResult result = getVwapResult();
            if (result == null) return null;

            final boolean success = result.getSuccess();
            if (!success)
                return result.getError();

            final VolumeWeightedOrder model = (VolumeWeightedOrder) getModel();
            final Contract contract = model.getContract();
            if (contract == null) {
                return Messages.getMessage("OrderEntry", "id_contract_missing");
            }

            final SessionSchedule sessionSchedule;
            SessionSchedule sessionSchedule1 = null;
            // Strategies supply their schedule through buildCombinedPrice, and other contracts
            // look it up by instrument in ExchangesData. A null schedule only turns off the
            // per-ticket warnings below.
            if (contract instanceof Strategy) {
                final Strategy strategy = (Strategy) contract;
                sessionSchedule = strategy.buildCombinedPrice();
            } else {
                final ExchangesData exchanges = ExchangesData.getInstance();
                sessionSchedule1 = exchanges.getIconFor(contract.getInstrument());
                sessionSchedule = sessionSchedule1;
            }

            final StringBuilder buffer = StringBuilderPool.borrow();
            buffer.append("<html>");

            final double volume = result.getVolume();
            // The volume section appears only when the volume is a number other than zero.
            // Otherwise a no-volume message takes its place and no percent is computed, which also
            // avoids dividing by zero.
            if (!Double.isNaN(volume) && Double.compare(0, volume) != 0) {
                buffer.append(Messages.getMessage("OrderEntry", "id_vwap_average_volume"));
                buffer.append(" ");
                buffer.append(PriceCodec.formatValue('2', volume));
                buffer.append(" (");
                buffer.append(Messages.getMessage("OrderEntry", "id_vwap_computed_from_historical_data"));
                buffer.append(")<br/>");

                // Share of the average volume in percent. For example, a scaled-down quantity of
                // 500 against a volume of 20000 gives 500 * 100 / 20000 = 2.5.
                final double percent = OrderEntryUtilities.scaleDownQuantity(contract, model.getTotalQuantity()) * 100.0 / volume;
                final HashMap<String, String> map = new HashMap<String, String>(2);
                map.put("qty", "" + OrderEntryUtilities.formatQty(contract, model.getTotalQuantity()));
                char formatSpec = '2';
                // A positive percent below 0.01 switches the format spec from '2' to '4'. For
                // example, 0.004 gives (int)(0.4) = 0.
                if (percent > 0 && (int) (percent * 100) == 0) formatSpec = '4';
                map.put("percent", PriceCodec.formatValue(formatSpec, percent));
                buffer.append(Messages.getMessage("OrderEntry", "id_vwap_qty_percent", map));

                buffer.append("<br/><br/>");

                map.clear();
            } else {
                buffer.append(Messages.getMessage("OrderEntry", "id_vwap_no_volume"));
            }

            // With no tickets, the volume text alone is closed off and returned, and the pooled
            // buffer goes back to the pool.
            int ticketCount = 0;
            if (result != null && result.getTickets() != null)
                ticketCount = result.getTickets().size();

            if (ticketCount == 0) {
                buffer.append("</html>");
                final String retval = buffer.toString();
                StringBuilderPool.recycle(buffer);
                return retval;
            } else if (ticketCount < 1) {
                return null;
            }

            buffer.append(Messages.getMessage("OrderEntry", "Placing"));
            buffer.append(" <b>");
            buffer.append(ticketCount);
            buffer.append("</b> ");
            if (ticketCount == 1) {
                buffer.append(Messages.getMessage("OrderEntry", "order"));
            } else {
                buffer.append(Messages.getMessage("OrderEntry", "orders"));
            }
            buffer.append(":<br/>");

            // Server clock offset minus the contract's cached time. Subtracting it from each
            // ticket's valid-until time gives the timestamp that is checked against the schedule
            // and printed. getSessionWarning uses the same formula.
            final long KNOWN_OFFSET = CalendarClock.getServerOffset() - contract.getCachedTime();

            final ArrayList list = result.getTickets();
            // build the orders list text
            boolean errorFlag = false;
            // A failure while listing tickets is reported, and the method returns null rather than
            // partial HTML.
            try {
                for (int i = 0; i < ticketCount; i++) {
                    final MultiLegOrder ticket = (MultiLegOrder) list.get(i);
                    final String item = OrderTextFormatter.describeTicket(ticket);
                    final long navigatorTime = ticket.getValidUntil() - KNOWN_OFFSET;

                    String warning = null;
                    // A ticket whose time falls outside TRADING gets a warning. SETTLED looks back
                    // to the previous close, and SUSPENDED searches the day's breaks for one that
                    // contains the ticket time.
                    if (sessionSchedule != null) {
                        final TradingState tradingStateAt = sessionSchedule.stateAt(navigatorTime);
                        if (tradingStateAt != null && tradingStateAt != TradingState.TRADING) {
                            long scheduleTime = -1;
                            String warningMsg = null;
                            if (tradingStateAt == TradingState.SETTLED) {
                                warningMsg = Messages.getMessage("OrderEntry", "id_session_closed");
                                // The closing time is looked up relative to the ticket time; only
                                // a positive result switches to the message with a time.
                                scheduleTime = sessionSchedule.previousSessionTime(navigatorTime, SessionEvent.CLOSE);
                                if (scheduleTime > 0) {
                                    warningMsg = Messages.getMessage("OrderEntry", "id_session_closed_at");
                                }
                            } else if (tradingStateAt == TradingState.SUSPENDED) {
                                warningMsg = Messages.getMessage("OrderEntry", "id_session_suspended");
                                long suspendTime = 0, resumeTime = 0;
                                
                                //need to get break hours
                                final CalendarTime time = new CalendarTime(navigatorTime);
                                // Looks for the break that contains the ticket time. If no break
                                // matches, scheduleTime stays -1 and the message carries no time.
                                final SessionHours hours = sessionSchedule.scheduleFor(time);
                                // Each break's suspend and resume times are resolved from the
                                // ticket's calendar time. The first break whose range contains the
                                // ticket time supplies the time shown in the message.
                                for (int k = 0; k < hours.breakCount(); k++) {
                                    SuspensionPeriod suspensionPeriod = hours.getBreak(k);
                                    suspendTime = sessionSchedule.nextSessionTime(time, hours, suspensionPeriod.getSuspend());
                                    resumeTime = sessionSchedule.nextSessionTime(time, hours, suspensionPeriod.getResume());
                                    if (time.getMillis() >= suspendTime && time.getMillis() <= resumeTime) {
                                        scheduleTime = suspendTime;//a break period
                                        break;
                                    }
                                }
                                if (scheduleTime > 0) {
                                    warningMsg = Messages.getMessage("OrderEntry", "id_session_suspended_at");
                                }
                            }
                            warning = warningMsg;
                            // A time is appended only when one was found. In LOCAL mode it is
                            // shifted by the contract offset to match the times shown in the
                            // fields.
                            if (scheduleTime > 0 && warningMsg != null)   {
                                if (timeMode==TimeBasis.LOCAL) {
                                    scheduleTime = TimeOffsets.applyContractOffset(scheduleTime, contract);
                                }
                                warning = warningMsg + " " + new DateTime(scheduleTime);
                            }
                        }
                    }
                    // Tickets with a warning are printed in bold, with the warning in parentheses
                    // after the ticket text.
                    if (warning != null) {//bold order time
                        buffer.append("<b>");
                    }
                    // add the time of the order
                    long tradingTimeStamp = navigatorTime;
                    if (timeMode==TimeBasis.LOCAL) {
                        tradingTimeStamp = TimeOffsets.applyContractOffset(tradingTimeStamp, contract);
                    }
                    buffer.append(new DateTime(tradingTimeStamp).getTimeString());

                    buffer.append(" ").append(item);
                    if (warning != null) {
                        buffer.append(" (").append(warning).append(")");
                        buffer.append("</b>");
                    }
                    buffer.append("<br/>");
                }
            } catch (Throwable t) {
                errorFlag = true;
                ErrorReporter.report(t, getClass(), "VWAPContingencyEditor.updateTicketsDescriptionText() - build orders list text");
            }
            if (!errorFlag) {
                buffer.append("</html>");
                final String retval = buffer.toString();
                StringBuilderPool.recycle(buffer);
                return retval;
            } else {
                return null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "VWAPContingencyEditor.updateTicketsDescriptionText()");
            return null;
        }
    }

    /**
     * check the trading status for start and end date/time of the order and for the generated tickets
     *
     * @return a warning text, or null when no non trading period is hit
     */
    private String getSessionWarning(Contract contract, long _startMillis, long _stopMillis) {
        // The incoming times are in the display basis. In LOCAL mode they are moved back to
        // exchange time before the schedule is queried.
        long startMillis = _startMillis;
        long stopMillis = _stopMillis;

        // A null contract or null schedule throws inside the try, is reported, and the method
        // returns null, meaning no warning.
        final boolean isCombination = contract instanceof Strategy;
        try {
            final SessionSchedule sessionSchedule;
            SessionSchedule sessionSchedule1 = null;
            if (isCombination) {
                final Strategy strategy = (Strategy) contract;
                sessionSchedule = strategy.buildCombinedPrice();
            } else {
                final ExchangesData exchanges = ExchangesData.getInstance();
                sessionSchedule1 = exchanges.getIconFor(contract.getInstrument());
                sessionSchedule = sessionSchedule1;
            }

            if (timeMode == TimeBasis.LOCAL) {
                startMillis = TimeOffsets.removeContractOffset(_startMillis, contract);
                stopMillis = TimeOffsets.removeContractOffset(_stopMillis, contract);
            }

            // check if the orders could be fired in non trading periods
            TradingState tradingStateAt = sessionSchedule.stateAt(startMillis);
            if (tradingStateAt != null && tradingStateAt != TradingState.TRADING) {
                if (tradingStateAt == TradingState.SETTLED) {
                    long scheduleTime = sessionSchedule.previousSessionTime(startMillis, SessionEvent.CLOSE);
                    if (timeMode==TimeBasis.LOCAL) {
                        scheduleTime = TimeOffsets.applyContractOffset(scheduleTime, contract);
                    }
                    return Messages.getMessage("OrderEntry", "Starts after the closing time") + " " + new DateTime(scheduleTime);
                } else if (tradingStateAt == TradingState.SUSPENDED) {
                    // After the loop, the suspend and resume times belong to the first break
                    // containing the start time. If none contains it, they are the last break
                    // tried, or 0 when the day has no breaks.
                    long suspendTime = 0, resumeTime = 0;
                    
                    //need to get break hours
                    final CalendarTime time = new CalendarTime(startMillis);
                    final SessionHours hours = sessionSchedule.scheduleFor(time);
                    for (int k = 0; k < hours.breakCount(); k++) {
                        SuspensionPeriod suspensionPeriod = hours.getBreak(k);
                        suspendTime = sessionSchedule.nextSessionTime(time, hours, suspensionPeriod.getSuspend());
                        resumeTime = sessionSchedule.nextSessionTime(time, hours, suspensionPeriod.getResume());
                        if (time.getMillis() >= suspendTime && time.getMillis() <= resumeTime) {
                            break;
                        }
                    }
                    if (timeMode==TimeBasis.LOCAL) {
                        suspendTime = TimeOffsets.applyContractOffset(suspendTime, contract);
                        resumeTime = TimeOffsets.applyContractOffset(resumeTime, contract);
                    }                    
                    return Messages.getMessage("OrderEntry", "Starts in the suspended period") + " " + new DateTime(suspendTime) + " - " + new DateTime(resumeTime);
                }
            }
            tradingStateAt = sessionSchedule.stateAt(stopMillis);
            if (tradingStateAt != null && tradingStateAt != TradingState.TRADING) {
                if (tradingStateAt == TradingState.SETTLED) {
                    long scheduleTime = sessionSchedule.previousSessionTime(stopMillis, SessionEvent.CLOSE);
                    if (timeMode==TimeBasis.LOCAL) {
                        scheduleTime = TimeOffsets.applyContractOffset(scheduleTime, contract);
                    }
                    return Messages.getMessage("OrderEntry", "Passes the closing time") + " " + new DateTime(scheduleTime);
                } else if (tradingStateAt == TradingState.SUSPENDED) {
                    long suspendTime = 0, resumeTime = 0;
                    //need to get break hours
                    final CalendarTime time = new CalendarTime(stopMillis);
                    final SessionHours hours = sessionSchedule.scheduleFor(time);
                    for (int k = 0; k < hours.breakCount(); k++) {
                        SuspensionPeriod suspensionPeriod = hours.getBreak(k);
                        suspendTime = sessionSchedule.nextSessionTime(time, hours, suspensionPeriod.getSuspend());
                        resumeTime = sessionSchedule.nextSessionTime(time, hours, suspensionPeriod.getResume());
                        if (time.getMillis() >= suspendTime && time.getMillis() <= resumeTime) {
                            break;
                        }
                    }
                    if (timeMode==TimeBasis.LOCAL) {
                        suspendTime = TimeOffsets.applyContractOffset(suspendTime, contract);
                        resumeTime = TimeOffsets.applyContractOffset(resumeTime, contract);
                    }                    
                    return Messages.getMessage("OrderEntry", "Ends in the suspended period") + " " + new DateTime(suspendTime) + " - " + new DateTime(resumeTime);
                }
            }

            // Ticket checks need a successful result. Called from updateQuoteSubscription, the
            // result is always null here, so only validateEntry reaches the ticket loop.
            final VwapResult result = getVwapResult();
            if (result == null || !result.getSuccess())
                return null;

            final ArrayList list = result.getTickets();
            if (list != null && list.size() > 0) {
                // Matches the offset in buildDescription, so a ticket is warned about in the same
                // case in both places.
                final long KNOWN_OFFSET = CalendarClock.getServerOffset() - contract.getCachedTime();
                
                for (int i = 0; i < list.size(); i++) {
                    final MultiLegOrder ticket = ((MultiLegOrder) list.get(i));
                    long timeStamp = ticket.getValidUntil() - KNOWN_OFFSET;
                    tradingStateAt = sessionSchedule.stateAt(timeStamp);
                    if (tradingStateAt != null && tradingStateAt != TradingState.TRADING) {
                        String warningMsgPostfix = null;
                        if (tradingStateAt == TradingState.SUSPENDED) {
                            String warningMessage = "suspended";
                           
                            long suspendTime = 0, resumeTime = 0;
                            final CalendarTime time = new CalendarTime(timeStamp);
                            final SessionHours hours = sessionSchedule.scheduleFor(time);
                            for (int k = 0; k < hours.breakCount(); k++) {
                                SuspensionPeriod suspensionPeriod = hours.getBreak(k);
                                suspendTime = sessionSchedule.nextSessionTime(time, hours, suspensionPeriod.getSuspend());
                                resumeTime = sessionSchedule.nextSessionTime(time, hours, suspensionPeriod.getResume());
                                if (time.getMillis() >= suspendTime && time.getMillis() <= resumeTime) {
                                    break;
                                }
                            }
                            if (timeMode==TimeBasis.LOCAL) {
                                suspendTime = TimeOffsets.applyContractOffset(suspendTime, contract);
                                resumeTime = TimeOffsets.applyContractOffset(resumeTime, contract);
                            }                             
                            warningMsgPostfix = Messages.getMessage("OrderEntry", "id_some_orders_placed_while_session_suspended") 
                             + " ("+ new DateTime(suspendTime) + " - " + new DateTime(resumeTime) + ")";
                            
                        } else if (tradingStateAt == TradingState.SETTLED) {
                            String warningMessage = "closed";
                            long scheduleTime = sessionSchedule.previousSessionTime(timeStamp, SessionEvent.CLOSE);
                            if (timeMode==TimeBasis.LOCAL) {
                                scheduleTime = TimeOffsets.applyContractOffset(scheduleTime, contract);
                            }                            
                            warningMsgPostfix = Messages.getMessage("OrderEntry", "id_some_orders_placed_after_session_closed") + " ( " + new DateTime(scheduleTime) + ")";
                        }
                        if (warningMsgPostfix != null)
                            return warningMsgPostfix;
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "VWAPContingency Editor - orders placed outside trading hours?");
        }
        return null;
    }

    /**
     * Takes a result from the tickets generator (null when a new run begins) and shows its
     * description on the event thread.
     */
    final void applyVwapResult(final VwapResult result) {
        // The result is stored at once, so getModel and validateEntry see it before the label is
        // repainted. The label update goes through invokeNowOrLater.
        setVwapResult(result);
        CVS.util.SwingUtils.invokeNowOrLater(() -> {
            if (descriptionLabel != null) {
                descriptionLabel.setIcon(null);
                descriptionLabel.setText(buildDescription());
            }
        });
    }

    /**
     * Both accessors lock the final resultHolder, so a reader never sees a half-finished swap of
     * the result.
     */
    private void setVwapResult(final VwapResult result) {
        synchronized (resultHolder) {
            vwapResult = result;
        }
    }

    private VwapResult getVwapResult() {
        VwapResult retval = null;
        synchronized (resultHolder) {
            retval = vwapResult;
        }
        return retval;
    }

    @Override
    public AbstractOrder getModel() {
        // A new order is built from the current field values on every call. No order instance is
        // kept between calls.
        final VolumeWeightedOrder model = new VolumeWeightedOrder();
        model.setBuySell((Side) ((EnumKey) buySellField.getSelectedItem()).getValue());
        model.setContract(contractField.getContract());
        model.setTotalQuantity(totalQtyField.getRowHeight());

        long startTime = timeIntervalField.getStartMillis();
        if (timeMode == TimeBasis.LOCAL) {
            // In LOCAL mode the start time is moved back to exchange time. The stop time is
            // converted only when positive, so 0 or a negative unset value passes through
            // unchanged.
            startTime = TimeOffsets.removeContractOffset(startTime, contractField.getContract());
        }
        model.setStartTimestamp(startTime);
        
        long orderEndTime = timeIntervalField.getStopMillis();
        if (timeMode == TimeBasis.LOCAL && orderEndTime>0) {
            orderEndTime = TimeOffsets.removeContractOffset(orderEndTime, contractField.getContract());
        }
        model.setStopTimestamp(orderEndTime);

        model.setDuration(timeIntervalField.getDurationMillis());
        model.setDelayTime(timeIntervalField.getDelayMillis());
        model.setTimeSelectionType(timeIntervalField.getIntervalType());
        // The order is recalculated before the result is attached, so the values read back below
        // reflect the current interval settings.
        model.recalculate();

        final VwapResult result = getVwapResult();
        if (result != null) {
            model.setOrderList(result);
        } else {//empty
            model.setOrderList((VwapResult) null);
        }

        try {
            // While the flag is false, the field writes below cannot reach the regeneration path
            // in onTextChanged. The finally block restores it even if the countdown update or a
            // setter throws.
            updatingFlag = false;

            timeIntervalField.updateCountdown(contractField.getContract());

            // The recalculated stop time goes back to the field in display basis, with the
            // contract offset reapplied only when in LOCAL mode and the time is positive.
            long stopTimestamp = model.getStopTimestamp();
            if (timeMode==TimeBasis.LOCAL && stopTimestamp > 0) {
                stopTimestamp = TimeOffsets.applyContractOffset(stopTimestamp, contractField.getContract());
            }
            timeIntervalField.setStopMillis(stopTimestamp);
            timeIntervalField.setDurationMillis(model.getDuration());
            timeIntervalField.setDelayMillis(model.getDelayTime());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "VWAPContingencyEditor.getDescriptor() - update fields after compute()");
        } finally {
            updatingFlag = true;
        }
        return model;
    }

    @Override
    protected void onTextChanged(final String propertyName) {
        // Skips changes made by getModel's write-back so they do not trigger another generation.
        if (!updatingFlag) return;
        
        if (propertyName.equals("contract")) {
            setPendingContract(contractField.getContract());
            final Contract contract = contractField.getContract();
            int preferedFieldWidth = timeIntervalField.getStartTimePreferredSize().width;
            if (contract != null) {
                // The width is the text width of the contract plus four "W" widths plus 10 pixels.
                // A name over 60 characters is measured on its first 60 characters only, without
                // padding. The result is never narrower than the start-time editor.
                int width = fontMetrics.stringWidth(contract.toString()) + fontMetrics.stringWidth("WWWW") + 10;
                if (contractField.getContract().toString().length() > 60) {
                    String tmp = contractField.getContract().toString().substring(0, 60);
                    width = fontMetrics.stringWidth(tmp);
                }
                final int maxWidth = Math.max(preferedFieldWidth, width);
                if (contractField.getPreferredSize().getWidth() != maxWidth) {
                    contractField.setWidth2(maxWidth);
                }

                // A new contract resets the interval to start at the next whole minute of the
                // contract's time and end 10 minutes later. In LOCAL mode the start is shifted,
                // and the stop is derived from the shifted start.
                long startTime = contract.getElapsed() / 60000L * 60L * 1000L + 60000L;
                if (timeMode == TimeBasis.LOCAL) {
                    startTime = TimeOffsets.applyBasisOffset(startTime, TimeBasis.LOCAL, contract);
                }
                timeIntervalField.setStartMillis(startTime);
                timeIntervalField.setStopMillis(startTime + 600000L);

            } else {
                contractField.setWidth2(preferedFieldWidth);
            }

            contractField.revalidate();

            propagateSubscription(contractField);
            contractField.getTextField().setCaretPosition(0);
            totalQtyField.setOrder(contract);
            int quantityPanelHeight = rowHeight;
            // Rate contracts get a quantity field twice the row height.
            if (ContractFactory.getInstance().isRate(contract)) {
                quantityPanelHeight = 2 * rowHeight;
            }
            totalQtyField.setFieldWidth(quantityPanelHeight);
            totalQtyField.validate();
        } else {
            super.onTextChanged(propertyName);
        }

        // Only changes to contract, side or quantity regenerate the tickets from this handler.
        if ("contract".equals(propertyName) || "buy_sell".equals(propertyName) || "total_qty".equals(propertyName)) {
            updateQuoteSubscription();
        }
    }

    @Override
    protected void onFocusLost(final FocusEvent e) {
        setPendingContract(contractField.getContract());
    }

    @Override
    protected void onPriceUpdated(final double price) {
        super.onPriceUpdated(price);
    }

    @Override
    protected XmlNode buildSettings(String homeMarketEditType) {
        final XmlNode settings = new XmlNode(homeMarketEditType);

        // Only side, quantity and, in duration mode, the duration are saved. The contract and the
        // start and stop times are not part of the settings.
        final EnumKey buySellKey = (EnumKey) buySellField.getSelectedItem();
        settings.setAttribute("buySell", OeDefaults.BuySellCodec.encode(buySellKey.getValue()));
        final Contract contract = contractField.getContract();
        // Rate quantities are saved scaled down, with whole values written without decimals. For
        // example, 5.0 is saved as "5" and 2.5 as "2.5". Other contracts save the raw field value.
        if (ContractFactory.getInstance().isRate(contract)) {
            double value = OrderEntryUtilities.scaleDownQuantity(contract, totalQtyField.getRowHeight());
            int intValue = (int) value;
            if (Double.compare(value, intValue) == 0) {
                settings.setAttribute("totalQuantity", String.valueOf(intValue));
            } else {
                settings.setAttribute("totalQuantity", String.valueOf(value));
            }
        } else {
            settings.setAttribute("totalQuantity", String.valueOf(totalQtyField.getRowHeight()));
        }


        if (timeIntervalField.getIntervalType() == TimeSelectionType.DURATION_TIME) {
            settings.setAttribute("duration", String.valueOf(timeIntervalField.getDurationMillis()));
        }

        return settings;
    }

    @Override
    protected void applySettings(XmlNode settings) {
        final Side buySell = OeDefaults.BuySellCodec.decode(settings.getAttribute("buySell"));
        buySellField.setSelectedItem(new EnumKey(buySell));

        final Contract contract = contractField.getContract();
        // The saved quantity is scaled up for the contract currently in the field. A result of 0
        // falls back to one scaled-up unit.
        int quantity = OrderEntryUtilities.scaleUpQuantity(contract, Double.parseDouble(settings.getAttribute("totalQuantity")));
        if (quantity == 0) {
            quantity = OrderEntryUtilities.scaleUpQuantity(contract, 1.0);
        }

        totalQtyField.setRowHeight(quantity);

        // The presence of a duration attribute alone switches the interval to duration mode.
        if (settings.getAttribute("duration") != null) {
            timeIntervalField.setIntervalType(TimeSelectionType.DURATION_TIME);
            timeIntervalField.setDurationMillis(Long.parseLong(settings.getAttribute("duration")));
        }
    }

    @Override
    public boolean validateEntry() {

        // A stored order shown read-only is accepted without any checks.
        if (readOnly)
            return true;

        // Each check below shows a popup and returns false on failure, so only the first problem
        // found is reported.
        final String errorTitle = Messages.getMessage("OrderEntry", "Error");
        final String warningTitle = Messages.getMessage("OrderEntry", "Warning");
        String errorMessage;

        // validate the time interval fields
        errorMessage = timeIntervalField.validateInput();
        if (errorMessage != null) {
            new MessageWindow(errorMessage, true, MessageWindow.errorLevel).showPopupTitled(this, errorTitle, true);
            return false;
        }
        // getModel writes recalculated values into the interval fields, so the input is validated
        // a second time against those values.
        getModel();
        errorMessage = timeIntervalField.validateInput();
        if (errorMessage != null) {
            new MessageWindow(errorMessage, true, MessageWindow.errorLevel).showPopupTitled(this, errorTitle, true);
            return false;
        }

        final Contract fieldContract = contractField.getContract();

        // If resolveContract returns a different contract instance, it replaces the one in the
        // field before checkContract runs on it.
        final Contract contract = resolveContract(fieldContract);

        if (fieldContract != contract) {
            contractField.setContract(contract);
        }
        if (!checkContract(contract)) return false;
        if (contract == null) {
            final StringBuffer bufferToToolTip = new StringBuffer();
            bufferToToolTip.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
            new MessageWindow(bufferToToolTip.toString(), true, MessageWindow.errorLevel).showPopupTitled(this, errorTitle, true);
            return false;
        }

        //get current time
        long currentMillis;
        // The current time is taken in the same basis as the fields: the wall clock in LOCAL mode,
        // the contract's elapsed time otherwise.
        if (timeMode==TimeBasis.LOCAL) {
            currentMillis = System.currentTimeMillis();
        }else{
            currentMillis = contract.getElapsed();
        }

        // validate time
        final long startTimeStamp = timeIntervalField.getStartMillis();
        String startTI = Messages.getMessage("OrderEntry", "Start Time set in contingency:");
        String curTime = Messages.getMessage("OrderEntry", "Current time:");
        final FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        final int startTIWidth = metrics.stringWidth(startTI);
        int curTimeWidth = metrics.stringWidth(curTime);
        // Pads the current-time label with spaces until its pixel width reaches that of the
        // start-time label, so the two lines line up in the popup.
        while (curTimeWidth < startTIWidth) {
            curTime += " ";
            curTimeWidth = metrics.stringWidth(curTime);
        }
        // Gives "%-10s %-20s": a left-aligned label of at least 10 characters, a space, then the
        // time in at least 20.
        final String ctSubFormatString = "%-" + 10 + "s";
        final String mainFormatString = ctSubFormatString + " " + "%-20s";
        if (startTimeStamp < currentMillis) {
            final StringBuilder builder = StringBuilderPool.borrow();
            builder.append(Messages.getMessage("OrderEntry", "Timed contingencies placed in the past are not allowed."));
            builder.append("\n");
            builder.append(String.format(mainFormatString, startTI, new DateTime(startTimeStamp)));
            builder.append("\n");
            builder.append(String.format(mainFormatString, curTime, new DateTime(currentMillis)));
            builder.append("\n");
            builder.append(Messages.getMessage("OrderEntry", "Please set the contingency start time ahead of the current time."));
            new MessageWindow(builder.toString()).showPopupTitled(this, warningTitle, true);
            StringBuilderPool.recycle(builder);
            return false;
        }

        long stopMillis = timeIntervalField.getStopMillis();

        // A stop equal to the start passes. Only a stop earlier than the start is rejected.
        if (stopMillis < startTimeStamp) {
            final StringBuilder builder = StringBuilderPool.borrow();
            builder.append(Messages.getMessage("OrderEntry", "Stop time must be in the future from the Start time."));
            builder.append("\n");
            builder.append(String.format("%-25s", startTI));
            builder.append(String.format("%-25s", new DateTime(startTimeStamp)));
            builder.append("\n");
            builder.append(String.format("%-25s", Messages.getMessage("OrderEntry", "Stop Time set in contingency:")));
            builder.append(String.format("%-25s", new DateTime(stopMillis)));
            builder.append("\n");
            builder.append(Messages.getMessage("OrderEntry", "Please set the contingency Stop time ahead of the Start time."));
            new MessageWindow(builder.toString()).showPopupTitled(this, warningTitle, true);
            StringBuilderPool.recycle(builder);
            return false;
        }

        //weekend reject time
        final CVSApplication application = CVSApplication.getInstance();
        final DateTime weekendLogout = application.getWeekendLogout();
        // In EXCHANGE mode the logout time has the contract offset removed before it is compared
        // with the start. A start at or after the logout is rejected.
        if (weekendLogout != null) {
            long weekendMillis = weekendLogout.getMillis();
            if (timeMode == TimeBasis.EXCHANGE)
                weekendMillis = TimeOffsets.removeContractOffset(weekendMillis, contract);
            if (startTimeStamp >= weekendMillis) {
                ContingencyValidator.showTimedWeekendLogoutError(getModel(), "editor ts past logout", weekendLogout);
                return false;
            }
        }


        // The same session check as updateQuoteSubscription, but now a successful result exists,
        // so the generated tickets are checked as well.
        String warning = getSessionWarning(contract, startTimeStamp, stopMillis);
        if (warning != null) {
            new MessageWindow(warning).showPopupTitled(this, warningTitle, true);
            return false;
        }

        //check for Vwap Result
        String message = null;
        final VwapResult result = getVwapResult();
        // A missing result is reported with a new exception to capture the call stack, and the
        // user sees a generic VWAP error.
        if (result == null) {
            ErrorReporter.report(new Exception(), getClass(), "VWAPContingencyEditor.canApproveInEventsThread() - VWAP result is null");
            message = Messages.getMessage("OrderEntry", "id_vwap_error");
        } else {
            final double volume = result.getVolume();
            // Uses the same volume test as buildDescription: NaN or zero volume blocks submission.
            if (Double.isNaN(volume) || Double.compare(0, volume) == 0) {
                message = Messages.getMessage("OrderEntry", "id_vwap_no_volume");
            }
        }
        if (message != null) {
            new MessageWindow(message).showPopupTitled(this, errorTitle, true);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void setOffset(int i) {

    }

}
