package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.marketmaker.orders.OrderManager;
import CVS.marketmaker.orders.StrategyEventListener;
import CVS.marketmaker.orders.TriggerSource;
import CVS.r.order.MultiLegOrder;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

/**
 * Incorporates the index calculated values, order rule verifications, initial order calculation, sync order tasks,
 * tracking status, order status, order results history.
 * Most calls begin with a context request and finish on the context thread.
 */
public class Strategy extends LifecycleObject implements StrategyEventListener, PriceListener {
	private StrategyParams descriptor;
	private EngineState status;
	private RangeQuoteVerifier orderRules;
	private StrategyListenerHub notifier;
	private CalculatedQuoteStrategy calculator;
	private QuoteSnapshot priceState;
	private OrderManager engine;
	private ActionResult suspendReason;
	private StrategyLogger logger;
	private StrategyActivityLog reporter;
	private AutoSuspendController autoSuspend;
	private SuspendScheduler lifecycle;

	public Strategy(StrategyParams descriptor) {
		this.descriptor = descriptor;
		status = EngineState.IDLE;
		notifier = new StrategyListenerHub(this);
		priceState = new QuoteSnapshot();
		suspendReason = null;
		logger = new StrategyLogger(this);
		reporter = new StrategyActivityLog(descriptor, notifier);
		autoSuspend = new AutoSuspendController(this);
		lifecycle = new SuspendScheduler(this, logger);
		// Initialization is queued on the MM-ST context. The calculator stays null until that task
		// runs.
		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new StrategyInitTask(this));
		logger.log("strategy: create");
	}

	@Override
	public void release() {
		if (isReleased()) {
			return;
		}

		logger.log("strategy: release");
		
		// The engine is disposed first, before the other parts are released.
		disposeEngine();
		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new StrategyResetTask(this));
		lifecycle.release();
		autoSuspend.release();
		reporter.release();
		logger.release();
		notifier.release();
		priceState.release();
		super.release();
	}

	/**
	 * Starts the calculator source. Prices subscriptions begin.
	 */
	final void initialize() {
		// A release that lands before the queued init task runs means the calculator is never
		// created.
		if (isReleased()) {
			return;
		}

		try {
			calculator = new CalculatedQuoteStrategy(descriptor, this);
	
			// clear the current derived index calculations to a blank state
			priceState.resetPrice(PriceType.CALCULATED_BID);
			priceState.resetPrice(PriceType.CALCULATED_ASK);
	
			// recalculate the source indices now to bring the index up to date with the source
			calculator.recalculate();
	
			// Runs after the calculator exists, so the monitor starts from the current descriptor.
			autoSuspend.checkAutoSuspend();
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - strategy - init the strategy");
		}
	}

	/**
	 * Stops the calculator source. Price subscriptions end.
	 */
	final void releaseCalculator() {
		try {
			// The field keeps its reference after release.
			CalculatedQuoteStrategy calculator2 = calculator;
	        if (calculator2 != null) {
	            calculator2.release();
	        }
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - strategy - release the strategy");
		}
	}

	public StrategyParams getDescriptor() {
		return descriptor;
	}

	public ActionResult getSuspendReason() {
		return suspendReason;
	}

	public EngineState getStatus() {
		return status;
	}

    private void setStatus(EngineState status) {
        EngineState oldStatus = this.status;
        this.status = status;
        // Listeners and the log see only real transitions. Setting the same state again is silent.
        if (oldStatus != status) {
            logger.logStatusChange(oldStatus, status);
            notifier.fireStatusChanged(oldStatus, status);
        }
    }

	public ObjectListView getOrders() {
		return reporter.getActivities();
	}

	////////////////
	// SIGNALS

	/**
	 * Add the strategy client signal listener.
	 * @param listener to record
	 */
	public void addListener(StrategyListener2 listener) {
		notifier.addListener(listener);
	}

	/**
	 * Remove the signal listener from strategy.
	 * @param listener to drop
	 */
	public void removeListener(StrategyListener2 listener) {
		notifier.removeListener(listener);
	}

	/**
	 * Get the current price of the given type.
	 * @return the price
	 */
	public double getCalculatedPrice(PriceType type) {
		return priceState.getPrice(type);
	}

	public int getCalculatedSize(SizeType type) {
		return priceState.getSize(type);
	}

	///////////////
	// ORDER MANAGEMENT
	private void createEngine() {
		orderRules = new RangeQuoteVerifier(descriptor);
		engine = new OrderManager(descriptor, logger, this);

	    // need to make sure the source is in place
		if (calculator != null) {
			priceState.resetPrice(PriceType.CALCULATED_BID);
			priceState.resetPrice(PriceType.CALCULATED_ASK);
	
			// recalculate the source indices now to bring the index up to date with the source
			calculator.recalculate();
		}

	    // refresh the suspend analyzer and the source for the suspend analyzer might have changed
		autoSuspend.checkAutoSuspend();
	}


	private void disposeEngine() {
		// should be canceled BEFORE seting the engine to null
		if (engine != null) {
			engine.release();
			engine = null;
		}

		if (orderRules != null) {
			orderRules.release();
			orderRules = null;
		}
	}

	/**
	 * Force the strategy to calculate the indices and place the first set of orders.
	 */
	public void start() {
		logger.log("strategy: start");
		// The status changes immediately on the caller's thread. The rest is queued on the MM-ST
		// context.
		setStatus(EngineState.STARTING);
		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new StrategyStopTask(this));
	}

	final void performStart() {
		logger.log("strategy: perform start");
		setStatus(EngineState.STARTED);
		createEngine();
		reporter.recordStart();
		lifecycle.onStrategyStarted();
	}

	/**
	 * Immediately cancels all outstanding orders. The results are posted asynchronously.
	 */
	public void stop() {
		logger.log("strategy: stop");
		setStatus(EngineState.STOPPING);
		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new StrategyPauseTask(this));
	}

	final void performStop() {
		logger.log("strategy: perform stop");
		// The engine is disposed before the status reads STOPPED.
		disposeEngine();
		setStatus(EngineState.STOPPED);
		reporter.recordStop();
		lifecycle.onStrategyStopped();
	}

	/**
	 * Immediately cancels all outstanding orders.
	 * The cancellation is asynchronous.
	 */
	public void pause() {
		logger.log("strategy: pause");
		setStatus(EngineState.PAUSING);
		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new StrategyResumeTask(this));
	}

	final void performPause() {
		logger.log("strategy: perform pause");
		OrderManager engine2 = engine;
		// The engine is kept while paused, so a resume reuses it.
		if (engine2 != null) {
			engine2.reconcileOrders();
		} else {
			logger.log("strategy: engine null");
		}
		setStatus(EngineState.PAUSED);
		reporter.recordPause();
		lifecycle.onStrategyPaused();
	}

	/**
	 * Places the orders according to the current strategy indices.
	 */
	public void resume() {
		logger.log("strategy: resume");
		logger.logResumed(priceState);
		setStatus(EngineState.STARTING);
		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new StrategyFlushTask(this));
	}

	final void performResume() {
		logger.log("strategy: perform resume");
		setStatus(EngineState.STARTED);
		OrderManager engine2 = engine;
		if (engine2 != null) {
			engine2.refreshOrders();
		} else {
			logger.log("strategy: engine null");
		}
	    priceState.resetPrice(PriceType.CALCULATED_BID);
	    priceState.resetPrice(PriceType.CALCULATED_ASK);
	    calculator.recalculate();
	    autoSuspend.checkAutoSuspend();
	    reporter.recordResume();
	    lifecycle.onStrategyResumed();
	}

	private void postSuspend(ActionResult suspendReason) {
		logger.log("strategy: post suspend");
		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new ApplyPositionTask(this, suspendReason));
	}

	final void performSuspend(ActionResult suspendReason) {
		logger.log("strategy: perform suspend");
		// A suspend keeps the engine, whereas a terminate disposes it.
		this.suspendReason = suspendReason;
		setStatus(EngineState.SUSPENDED_NO_ACCOUNT);
		reporter.recordOrder(suspendReason);
		lifecycle.onStrategySuspended();
	}

	private void postTerminate(ActionResult suspendReason) {
		logger.log("post terminate");
		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new ApplyQuoteTask(this, suspendReason));
	}

	final void performTerminate(ActionResult suspendReason) {
		logger.log("perform terminate");
		this.suspendReason = suspendReason;
		// Disposed before the status changes, so the engine takes no further price updates.
		disposeEngine();
		lifecycle.onStrategyTerminated();
		// A successful result means COMPLETED and anything else means FAILED. A null reason would
		// throw here, which is why the on* handlers substitute a default.
		if (suspendReason.getSuccess()) {
        	setStatus(EngineState.COMPLETED);
        	reporter.recordCancel(suspendReason);
	    } else {
	        setStatus(EngineState.FAILED);
	    	reporter.recordFill(suspendReason);
        }
	}

	// calculate the ask value
	// start the order assessment, if necessary
	@Override
	public void onBothChanged(double bid, double ask) {
	    try {
	        double oldBid = priceState.getPrice(PriceType.CALCULATED_BID);
	        double oldAsk = priceState.getPrice(PriceType.CALCULATED_ASK);
	        Contract index = descriptor.getBidQuote();
	        // Both sides are compared using the bid quote contract. A change on either side stores
	        // both, so the verifier sees the pair.
	        if (index.compareValues(oldBid, bid) != 0 ||
	            index.compareValues(oldAsk, ask) != 0) {
	            priceState.setPrice(PriceType.CALCULATED_BID, bid);
	            priceState.setPrice(PriceType.CALCULATED_ASK, ask);
	            // verify the calculated prices - late in the order
	            RangeQuoteVerifier orderRules2 = orderRules;
	            // Null outside a started engine, in which case no verification is done.
	            if (orderRules2 != null) {
	                FailureResult failure = orderRules2.verifyCalculatedPrices(priceState);
	                if (failure != null) {
	                    logger.logTerminatedWithError(failure, priceState);
	                    // On failure the new prices stay stored, but the engine and listeners are
	                    // not told. The termination is queued, not applied here.
	                    postTerminate(failure);
	                    return;
	                }
	            }

	            // try the update
	            OrderManager engine2 = engine;
	            if (engine2 != null) {
	                engine2.onPriceUpdate(bid, ask);
	            }

	            // only fire the signal when there is a change that is allowed
	            notifier.firePriceChanged(PriceType.CALCULATED_BID);
	            notifier.firePriceChanged(PriceType.CALCULATED_ASK);
	        }
	    } catch (Throwable error) {
    	    ErrorReporter.report(error, getClass(), "MM - strategy - prices calculated");
		}
	}

	@Override
	public void onBidChanged(double bid) {
		try {
			double oldCalculatedBid = priceState.getPrice(PriceType.CALCULATED_BID);
			Contract index = descriptor.getBidQuote();
			if (index.compareValues(oldCalculatedBid, bid) != 0) {
				priceState.setPrice(PriceType.CALCULATED_BID, bid);
				// verify the calculated price - late in the order
				RangeQuoteVerifier orderRules2 = orderRules;
				if (orderRules2 != null) {
					FailureResult failure = orderRules2.verifyCalculatedBid(priceState);
					if (failure != null) {
						logger.logTerminatedWithError(failure, priceState);
						postTerminate(failure);
						return;
					}
				}

				// try the update
				OrderManager engine2 = engine;
				if (engine2 != null) {
					engine2.onTradeUpdate(PriceSide.BID, bid);
				}
				
				// only fire the signal when there is a change that is allowed
				notifier.firePriceChanged(PriceType.CALCULATED_BID);
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - strategy - bid calculated");
		}
	}

	@Override
	public void onAskChanged(double ask) {
		try {
			double oldCalculatedAsk = priceState.getPrice(PriceType.CALCULATED_ASK);
			Contract index = descriptor.getBidQuote();
			if (index.compareValues(oldCalculatedAsk, ask) != 0) {
				priceState.setPrice(PriceType.CALCULATED_ASK, ask);

				// verify the calculated price - late in the order
			    RangeQuoteVerifier orderRules2 = orderRules;
				if (orderRules2 != null) {
					FailureResult failure = orderRules2.verifyCalculatedAsk(priceState);
					if (failure != null) {
						logger.logTerminatedWithError(failure, priceState); // indices in strategy
						postTerminate(failure);
						return;
					}
				}

				// try the update
			    OrderManager engine2 = engine;
				if (engine2 != null) {
					engine2.onTradeUpdate(PriceSide.ASK, ask);
				}

				// only fire the signal when there is a change that is allowed
				notifier.firePriceChanged(PriceType.CALCULATED_ASK);
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - strategy - ask calculated");
		}
	}

	@Override
	public void onException(FailureResult suspendReason) {
		FailureResult result = suspendReason;
		// A null reason is replaced, so later steps always have a result to log and store.
		if (result == null) {
			result = new FailureResult("Unknown reason");
		}

		logger.logSuspended(result, priceState); // indices in strategy
		postSuspend(result);
	}

	@Override
	public void onFailure(FailureResult reason) {
		FailureResult result = reason;
		if (result == null) {
			result = new FailureResult("Unknown reason");
		}

		// log the event
		logger.logTerminatedWithError(result, priceState); // indices in strategy
		postTerminate(result);
	}

	@Override
	public void onEvent(SuccessResult reason) {
		SuccessResult result = reason;
		if (result == null) {
			result = new SuccessResult("Unknown reason");
		}

		// log the event
		logger.logTerminatedSuccess(result, priceState); // indices in strategy
		postTerminate(result);
	}

	@Override
	public void onPlaceDecision(PriceSide side, MultiLegOrder order) {
		logger.logPlacingOrder(order);
	}

	@Override
	public void onReplaceDecision(PriceSide side, CVSOrder old, MultiLegOrder order) {
		logger.logReplacingOrder(old, order);
	}

	@Override
	public void onCancelDecision(PriceSide side, CVSOrder order) {
		logger.logCancelingOrder(order);
	}

	@Override
	public void onPriceTrigger(PriceSide side, CVSOrder order, ActionResult result) {
		logger.logOrderPlaced(side, order, result);
		reporter.recordOrderEvent(side, order, result);
	}

	@Override
	public void onReplaceTrigger(PriceSide side, CVSOrder old, CVSOrder order, ActionResult result) {
		logger.logOrderReplaced(side, old, order, result);
		reporter.recordReplaceEvent(side, old, order, result);
	}

	@Override
	public void onCancelTrigger(PriceSide side, CVSOrder order, ActionResult result) {
		logger.logOrderCanceled(side, order, result);
		reporter.recordCancelEvent(side, order, result);
	}

	// call from the proxy order
	@Override
	public void onTriggered(PriceSide side, CVSOrder order, TriggerSource source) {
	    logger.logOrderChanged(order, source);
	    try {
	        // update the fill value for the strategy
	    	if (side == PriceSide.BID) {
	    		boolean changed = false;
	    		if (order != null) {
	    			// A canceled order leaves the stored price and size untouched. A null order
	    			// clears them to NaN and 0.
	    			if (OrderStatusHelper.isCanceledReplacing(order) || OrderStatusHelper.isCanceledNotReplaced(order)) {
	    				// ignore here - no update
	    			} else {
			            double orderPrice = order.getPrice();
			            // The remaining quantity drops with each partial fill. For example, 10
			            // ordered with 4 filled stores 6.
			            int orderSize = order.getRemainingQuantity(); // unfilled will detect partial fills
			            if (orderSize != priceState.getSize(SizeType.ORDER_BID_SIZE) ||
			            		Double.compare(orderPrice, priceState.getPrice(PriceType.ORDER_BID)) != 0) {
			            	priceState.setPrice(PriceType.ORDER_BID, orderPrice);
			            	priceState.setSize(SizeType.ORDER_BID_SIZE, orderSize);
			            	changed = true;
			            }
	    			}
	            } else {
	            	priceState.setPrice(PriceType.ORDER_BID, Double.NaN);
	            	priceState.setSize(SizeType.ORDER_BID_SIZE, 0);
	            	changed = true;
	            }
	
	        	// do the log and reporting - behaviour for not having a current order - this will be skipped
	        	reporter.recordQuote(side, order);
	
	        	if (changed) {
	                // fire the changed state for the bid
	                notifier.firePriceChanged(PriceType.ORDER_BID);
	                notifier.fireValueChanged(SizeType.ORDER_BID_SIZE);
	        	}
	
	        	// fire the cumulative changes
	            OrderManager engine2 = engine;
	            if (engine2 != null) {
	            	// Filled size comes from the engine's count. It is recorded and fired only
	            	// when it differs from the cached value.
	            	int cachedFill = priceState.getSize(SizeType.FILLED_BID_SIZE); // bid side - check
	            	int computedFill = engine2.getOrderCount(PriceSide.BID); // do once, compare again
	        		if (cachedFill != computedFill) {
	                	priceState.setSize(SizeType.FILLED_BID_SIZE, computedFill);
	        			reporter.recordSizeEvent(side, computedFill); // cumulative fill
	        			notifier.fireValueChanged(SizeType.FILLED_BID_SIZE);
	        		}
	            }
	    	} else {
	    		boolean changed = false;
	    		if (order != null) {
	    			if (OrderStatusHelper.isCanceledReplacing(order) || OrderStatusHelper.isCanceledNotReplaced(order)) {
	    				// ignore here - no update
	    			} else {
			            double orderPrice = order.getPrice();
			            // the remaining quantity detects partial fills
			            if (order.getRemainingQuantity() != priceState.getSize(SizeType.ORDER_ASK_SIZE) ||
			        		Double.compare(orderPrice, priceState.getPrice(PriceType.ORDER_ASK)) != 0) {
			        		priceState.setPrice(PriceType.ORDER_ASK, order.getPrice());
			                priceState.setSize(SizeType.ORDER_ASK_SIZE, order.getRemainingQuantity());
			                changed = true;
			            }
	    			}
	            } else {
	            	priceState.setPrice(PriceType.ORDER_ASK, Double.NaN);
	                priceState.setSize(SizeType.ORDER_ASK_SIZE, 0);
	            	changed = true;
	            }
	
	        	// do the log and reporting - behaviour for not having a current order - this will be skipped
		        reporter.recordQuote(side, order);
	
		        if (changed) {
	                notifier.firePriceChanged(PriceType.ORDER_ASK);
	                notifier.fireValueChanged(SizeType.ORDER_ASK_SIZE);
		        }
	
	        	// fire the cumulative changes
	            OrderManager engine2 = engine;
	            if (engine2 != null) {
	            	int cachedFill = priceState.getSize(SizeType.FILLED_ASK_SIZE); // ask side - check
	            	int computedFill = engine2.getOrderCount(PriceSide.ASK); // do once, compare again
	        		if (cachedFill != computedFill) {
	                	priceState.setSize(SizeType.FILLED_ASK_SIZE, computedFill);
	        			reporter.recordSizeEvent(side, computedFill); // cumulative fill
	        			notifier.fireValueChanged(SizeType.FILLED_ASK_SIZE);
	        		}
	            }
	    	}
	    } catch (Throwable error) {
    	    ErrorReporter.report(error, getClass(), "MM - strategy - order changed");
		}
	}

	@Override
	public void onUpdateTriggered(PriceSide side, CVSOrder current, FilledOrder update, TriggerSource source) {
	    logger.logOrderFilled(current, update, source);
	    try {
	        // want the ending quantities here
	        reporter.recordRangeEvent(side, current, update);
	    } catch (Throwable error) {
    	    ErrorReporter.report(error, getClass(), "MM - strategy - order filled");
		}
	}

	public void postAutoSuspend(ActionResult suspendResult) {
		logger.log("strategy: post auto-suspend - " + suspendResult);
		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new ApplyOrderCancelTask(this, suspendResult));
	}

	public void postAutoResume(ActionResult successResult) {
		logger.log("strategy: post auto-resume - " + successResult);
		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new ApplyOrderUpdateTask(this, successResult));
	}


	final void performAutoSuspend(ActionResult suspendResult) {
		logger.log("perform auto-suspend - " + suspendResult);
		
		// we may have already been stopped
		if (status != EngineState.STARTED) {
			logger.log("auto-suspend canceled - strategy status: " + PriceTypeUtil.formatState(status));
			return;
		}
		
		this.suspendReason = suspendResult;
		OrderManager engine2 = engine;
		if (engine2 != null) {
			engine2.reconcileOrders();
		} else {
			logger.log("strategy: engine null");
		}
		// This is the only status performAutoResume acts on.
		setStatus(EngineState.SUSPENDED_NO_MARKET);
		reporter.recordPause();
		lifecycle.onAutoSuspend();
	}

	final void performAutoResume(ActionResult suspendResult) {
		logger.log("perform auto-resume - " + suspendResult);
		
		// we may have already been canceled
		if (status != EngineState.SUSPENDED_NO_MARKET) {
			logger.log("auto-resume canceled - strategy status: " + PriceTypeUtil.formatState(status));
			return;
		}

		this.suspendReason = suspendResult;
		setStatus(EngineState.STARTED);
		OrderManager engine2 = engine;
		if (engine2 != null) {
			engine2.refreshOrders();
		} else {
			logger.log("strategy: engine null");
		}
	
		// Cleared so the recalculated prices are taken as new and passed to the refreshed engine.
		priceState.resetPrice(PriceType.CALCULATED_BID);
		priceState.resetPrice(PriceType.CALCULATED_ASK);
		
		// need to make sure the source is in place
		calculator.recalculate();
		autoSuspend.checkAutoSuspend();
		reporter.recordResume();
		lifecycle.onAutoResumed();
	}

	/**
	 * Does a hard reset.
	 */
	public void reset() {
		logger.log("strategy: reset");
		priceState.clear();
		setStatus(EngineState.IDLE);
		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new StrategyCloseTask(this));
	}

	final void refreshCalculations() {
		if (calculator != null) {
			priceState.resetPrice(PriceType.CALCULATED_BID);
			priceState.resetPrice(PriceType.CALCULATED_ASK);
			// but need to calculate it again
			calculator.recalculate();
		}

		autoSuspend.checkAutoSuspend();
	}

	void onDescriptorChanged(StrategyParams source) {
		// Only a descriptor with the same symbol applies. The reload then runs on the MM-ST
		// context.
		if (!descriptor.getSymbol().equals(source.getSymbol())) {
			return;
		}

		ContextRegistry.getOrCreateInstance().getContext("MM-ST").execute(new MouseHandler(this, source));
	}

	final void reloadWithDescriptor(StrategyParams descriptor2) {
	    // The descriptor is replaced first. If one part's update throws, the parts after it keep
	    // the old params, but the recalculation below still runs.
	    this.descriptor = descriptor2;

	    // update refs
        try {
        	reporter.setParams(descriptor2);
            
        	if (calculator != null) {
                calculator.setSource(descriptor2);
        	}
        	
            if (orderRules != null) {
                orderRules.setRangeSetting(descriptor2);
        	}
            
            OrderManager engine2 = engine;
            if (engine2 != null) { 
            	engine2.updateContext(descriptor2);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "MM - strategy - reload with descriptor");
        }

        // calculate the current orders
		if (calculator != null) {
			priceState.resetPrice(PriceType.CALCULATED_BID);
			priceState.resetPrice(PriceType.CALCULATED_ASK);
	
	        // make sure the strategy calculator is the source, re-calculate
			calculator.recalculate();
		}
		
		// refresh the suspend analyzer and the source for the suspend analyzer might have changed
		autoSuspend.checkAutoSuspend();
    }

    public int getEngineValue(String rule, PriceSide priceSide) {
    	// Returns 0 while there is no engine, that is before start or after stop or terminate.
    	return engine == null ? 0 : engine.countOrders(rule, priceSide);
    }
}
