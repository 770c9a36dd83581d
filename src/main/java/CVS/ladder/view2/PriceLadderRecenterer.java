/*
 * Decides, after each scroll, wheel move, order drag, resize or inside-market price change on a
 * price ladder, whether to recenter the view, restore a stored scroll offset, or leave the view
 * alone, and when to show or hide depth. Public handlers mostly return unless enabled and ready,
 * update flags, and then post task objects built with this instance to the host's
 * BookEventListener or the Swing event queue; the package-private perform and on methods hold the
 * matching state changes. Most of those end in fireRecenteringStatus, whose work is done by
 * updateRecenteringStatus. That method picks continuous or single recentering from
 * recenterBehavior.recentering and consumes one-shot flags in a fixed priority order. Nothing
 * recenters until the init sequence onInited, performInit, onInitEnded has set ready.
 */
package CVS.ladder.view2;

import CVS.LifecycleObject;
import CVS.book.proxy.BookEventListener;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

/**
 * Shared state is a set of booleans. The scroll and drag handlers set them, and the next
 * recentering update reads and clears them, so the handlers and the update must agree on each
 * flag's meaning.
 */
class PriceLadderRecenterer extends LifecycleObject {
	/**
	 * Set only through setEnabled and true from construction. When false, most public handlers
	 * return at once, though the posted tasks and package-private methods do not check it.
	 */
	private boolean enabled;
	
	/**
	 * Set by onInitEnded and cleared by onReset. It is volatile so isReady sees the latest write
	 * from whichever thread ran the init sequence.
	 */
	private volatile boolean ready;
	/**
	 * True only between onInited and onInitEnded, while the init task is pending or running.
	 */
	private volatile boolean inited;
	/**
	 * True from onOrderDragStarted until the drag is stopped or canceled. While it is true, range
	 * events are not raised and the recentering passes return early.
	 */
	private boolean dragging;
	/**
	 * Moves IDLE to STARTED to STOPPED or CANCELED, so each drag start is matched by at most one
	 * stop or cancel. onMouseWheelScroll also ignores wheel input while it is STARTED.
	 */
	private TimerState dragState;
	/**
	 * Prevents duplicate enter and exit events from setting oeEntered or oeExited twice.
	 */
	private boolean mouseInOeArea;
	/**
	 * Set when a scroll ends at position 0 with the ladder taller than the viewport.
	 * computeViewportMode turns this margin state into VP_ON_MARGIN.
	 */
	private boolean scrollUp;
	/**
	 * Set when a scroll ends at max minus extent, the bottom margin. For example, with max 1000
	 * and extent 200, position 800 sets it.
	 */
	private boolean scrollDown;
	/**
	 * Moves IDLE to SCROLLING to FINALIZING. It returns to IDLE only through markScrollIdle,
	 * onReset, onFrameResized, performLadderResized, or the start of performInit.
	 */
	private ScrollState scrollState;
	/**
	 * Set by markScrollDelayed when a scroll lands away from both margins and the market is not
	 * simply being followed. While it is true, the recentering passes skip their recenter steps
	 * and the view mode becomes VP_WITH_MARKET_SCROLL_MODE.
	 */
	private boolean scrollDelayed;
	/**
	 * Time of the last clearScrollDelay. markScrollDelayed measures its one-second cooldown from
	 * this time.
	 */
	private long lastScrollTime;
	/**
	 * Scroll position captured when a scroll or drag starts while the market is tracked. A
	 * recentering pass restores it only if the inside price still lies inside that stored window,
	 * and then clears it.
	 */
	private ScrollState2 priceAxisPosition;
	/**
	 * Position at the start of the current scroll. The end position is compared with it to tell
	 * whether the view moved and in which direction.
	 */
	private ScrollState2 lastScrollPosition;
	/**
	 * Latest inside-market price. Before ready it is written directly; performInit then overwrites
	 * it from table.getCurrentPrice().
	 */
	private double insideMarket;
	/**
	 * True when the price is inside the visible price bounds and, if recenterBehavior.offset is
	 * positive, also inside the offset margin. It always implies insideViewport when set by the
	 * range check.
	 */
	private boolean insideMarketInRange;
	/**
	 * Previous values saved at the start of performInsideMarketRangeCheck, so it can detect
	 * entered-viewport and exited-range edges rather than levels.
	 */
	private boolean wasInRange;
	private boolean insideViewport;
	private boolean wasInViewport;
	/**
	 * One-shot flags consumed by the next recentering pass. In continuous mode they toggle
	 * auto-recentering; in single mode they only cause that pass to return.
	 */
	private boolean oeEntered;
	private boolean oeExited;
	/**
	 * Set when a scroll starts. The first recentering pass afterwards clears it and disables
	 * auto-recentering, so the view stops following the market while the user scrolls.
	 */
	private boolean scrollSettled;
	/**
	 * Set when a scroll ends. The next pass that sees scrollState no longer SCROLLING clears it
	 * and may restore priceAxisPosition.
	 */
	private boolean scrollPending;
	/**
	 * Set at wheel or button scroll end when the market lies beyond the viewport in the direction
	 * scrolled. In single mode it lets the restore step run even though the market is not in view.
	 */
	private boolean recenterPending;
	boolean enteredViewport; //next update will recenter
	boolean exitedRange; //next update will recenter
	/**
	 * Set by the range check when no allowed range exists for the offset, or after a resize that
	 * follows a timed-out init. Only performSingleRecentering consumes it.
	 */
	private boolean needsRecenter;
	/**
	 * Set by setRecenterBehavior. Both passes clear it, switch table repaint to suit the new mode,
	 * and recenter.
	 */
	private boolean recenteringChanged;
	/**
	 * Set when performInit gives up. onFrameResized clears it and requests a recenter, so the
	 * first usable layout gets centered.
	 */
	private boolean initTimedOut;
	/**
	 * One-shot markers of drag start and end, consumed in that order by the recentering passes.
	 */
	private boolean orderDragStarted;
	private boolean orderDragStopped;
	/**
	 * Enables single-mode offset holding. enableAdjustment sets it after init, and
	 * disableAdjustment clears it on reset and before a forced recenter.
	 */
	private boolean adjustmentEnabled;
	/**
	 * Computes where a price lies relative to viewport bounds and margins. It belongs to this
	 * object and is released in release().
	 */
	private PriceLineChecker insideMarketRange;
	/**
	 * Current mode reported to the host through onViewportModeChanged. Most transitions pass both
	 * the old and the new mode, even when they are the same.
	 */
	private ViewportMode viewportMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
	private RecenterSettings recenterBehavior;
	/**
	 * Scroll state captured at drag start. Cancel restores it, and the drag-stop pass uses it to
	 * restore the offset.
	 */
	private ItemHolder orderDragReference;
	LadderHost2 ladderView;
	/**
	 * Created lazily on first use and reused, so repeated recenter requests post the same object
	 * each time.
	 */
	private ViewUpdateTask verticalRecenterEvent;
	/**
	 * Created lazily and reused for every recentering status request.
	 */
	private ViewSyncTask recenteringStatusEvent;
	/**
	 * Created lazily and reused; its price is overwritten on each fireInsideMarketUpdate call.
	 */
	private InsideMarketUpdateEvent insideMarketUpdateEvent;
	/**
	 * Created lazily and reused for each range check request.
	 */
	private RefreshTask insideMarketRangeEvent;
	/**
	 * Non-null while a wheel scroll is in progress. It repeats every 100 ms and is cancelled and
	 * cleared by wheel stop, ladder resize and frame resize.
	 */
	private DelayedUpdateTask depthScrollTimer;
	/**
	 * Price of the row at a scroll offset plus the pixel remainder within that row. Single mode
	 * uses it to keep that price at the same screen position as rows change.
	 */
	private LadderOffset recenterReference;
	/**
	 * Created in onFramePreparingResize, with locked holding insideMarketInRange and dirty holding
	 * insideViewport from before the resize; onFrameResized reads it once and clears it.
	 */
	private FlagHolder resizeSnapshot;
	
	/**
	 * Starts enabled, with IDLE scroll and drag states and the VP_WITH_MARKET_VIEW_MODE view mode.
	 * ready stays false until the init sequence finishes.
	 */
	public PriceLadderRecenterer(LadderHost2 ladderView) {
		super();
		this.ladderView = ladderView;
		this.recenterBehavior = new RecenterSettings(true, 0);
		this.insideMarketRange = new PriceLineChecker(ladderView);
		this.enabled = true;
		this.scrollState = ScrollState.IDLE;
		this.dragState = TimerState.IDLE;
	}
	
	@Override
	public void release() {
		// Returning early keeps a second release from releasing the checker twice. Nulling
		// ladderView makes the logging helpers, which copy and check it, do nothing.
		if (isReleased()) {
			return;
		}
		insideMarketRange.release();
		ladderView = null;
		super.release();
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public boolean isInited() {
		return inited;
	}
	
	/**
	 * Ignored when disabled or when the settings equal the current ones. Otherwise it builds a new
	 * RecenterSettings from the argument and sets recenteringChanged, so the next status pass
	 * switches repaint and recenters.
	 */
	public void setRecenterBehavior(RecenterSettings behavior) {
		try {
			if (enabled == false) {
				return;
			}
			if (recenterBehavior.equals(behavior) == true) {
				return;
			}
			recenterBehavior = new RecenterSettings(behavior);
			if (ready == true) {
				logMessage(recenterBehavior.toString());
			}
			recenteringChanged = true;
			fireRecenteringStatus();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - set recentering behavior");
		}
	}
	
	public boolean isScrolling() {
		return (scrollState == ScrollState.SCROLLING);
	}
	
	public boolean isDragging() {
		return dragging;
	}
	
	/**
	 * Only in single mode (recentering false) does this turn the pixel offset into a row price and
	 * remainder through determineReference.
	 */
	public void updateScrollReference(ScrollState2 position) {
		try {
			if (recenterBehavior.recentering == false) {
				recenterReference = determineReference(position.getPosition());
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - update scroll referrence");
		}
	}
	
	/**
	 * Defers the work to the Swing event queue, where performViewportChanged decides between a
	 * range check and scroll-button handling.
	 */
	public void onViewportChanged(ViewportChange change) {
		try {
			if (enabled == false) {
				return;
			}
			if (ready == false) {
				return;
			}
			SwingUtils.invokeLater(new ViewportChangedTask(this, change));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - viewport changed");
		}
	}
	
	public void onViewportResized(ScrollRangeChange resize) {
		try {
			if (enabled == false) {
				return;
			}
			if (ready == true) {
				return;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - viewport resized");
		}
	}
	
	/**
	 * Has no try block of its own; fireLadderResized catches failures while posting.
	 */
	public void onLadderResized(ScrollRangeChange resize) {
		if (enabled == false) {
			return;
		}
		if (ready == false) {
			return;
		}
		fireLadderResized(resize);
	}
	
	private void fireLadderResized(ScrollRangeChange resize) {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener != null) {
				listener.onEvent(new LadderResizedTask(this, resize));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire ladder resized");
		}
	}
	
	/**
	 * Handles a change of ladder size, using the old and new extent, max and position carried by
	 * the resize.
	 */
	void performLadderResized(ScrollRangeChange resize) {
		try {
			// A running wheel timer is cancelled because its scroll positions refer to the old
			// ladder size.
			if (depthScrollTimer != null) {
				depthScrollTimer.cancel();
				depthScrollTimer = null;
			}
			// When the new extent equals the new max, the whole ladder fits in the viewport. The
			// margins, the delay and the scroll state are reset, the market is treated as visible
			// and in range, and the view mode is forced.
			if (resize.getNewExtent() == resize.getNewMax()) {
				scrollDown = false;
				scrollUp = false;
				if (scrollDelayed == true) {
					clearScrollDelay();
				}
				insideViewport = true;
				insideMarketInRange = true;
				if (scrollState != ScrollState.IDLE) {
					scrollState = ScrollState.IDLE;
				}
				ViewportMode oldMode = viewportMode;
				viewportMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
				ladderView.onViewportModeChanged(oldMode, viewportMode);
				debugFreeze();
				showDepth();
				debugFreeze();
			}
			// Handles a ladder that grows while the view rested on the bottom margin. For example,
			// with max 1000, extent 200, position 800 and newMax 1200, 800 + 200 equals 1000, so
			// the margin flags are cleared and the mode is chosen again.
			if (scrollState == ScrollState.IDLE && scrollDown == true && resize.getNewMax() > resize.getMax() &&
					resize.getPosition() + resize.getExtent() == resize.getMax()) {
				scrollUp = false;
				scrollDown = false;
				ViewportMode oldMode = viewportMode;
				// If the market is in range, the mode is scroll mode when delayed and view mode
				// otherwise; if it is out of range, the mode is VP_WITHOUT_MARKET.
				viewportMode = (insideMarketInRange == true) ? (scrollDelayed == true) ? ViewportMode.VP_WITH_MARKET_SCROLL_MODE : ViewportMode.VP_WITH_MARKET_VIEW_MODE : ViewportMode.VP_WITHOUT_MARKET;
				ladderView.onViewportModeChanged(oldMode, viewportMode);
				if (viewportMode == ViewportMode.VP_WITH_MARKET_VIEW_MODE) {
					debugFreeze();
					showDepth();
					debugFreeze();
				}
			}
			// When the old max equals the old extent, the ladder previously fit entirely, so it
			// recenters; otherwise only a status pass is requested.
			if (resize.getMax() == resize.getExtent()) {
				fireVerticalRecenter();
			} else {
				fireRecenteringStatus();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - ladder resized");
		}
	}
	
	public void onTableDataUpdated() {
		try {
			if (enabled == false) {
				return;
			}
			if (ready == false) {
				return;
			}
			fireRecenteringStatus();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - table data updated");
		}
	}
	
	/**
	 * Only a press from IDLE is handled. scrollState is set to SCROLLING before the task is
	 * posted, so further presses are ignored until the scroll ends.
	 */
	public void onMousePressedOnScroll(ScrollState2 position) {
		try {
			if (enabled == false) {
				return;
			}
			if (ready == false) {
				return;
			}
			if (scrollState != ScrollState.IDLE) {
				return;
			}
			logEvent("EVENT: Mouse pressed on scroll");
			scrollState = ScrollState.SCROLLING;
			BookEventListener listener = ladderView.getBookListener();
			if (listener != null) {
				listener.onEvent(new HideItemTask(this, position));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire mouse pressed on scroll");
		}
	}
	
	/**
	 * Runs the scroll-start steps for a mouse press; performMouseWheelScrollStarted and
	 * onScrollButtonClicked repeat the same steps.
	 */
	final void performMousePressedOnScroll(ScrollState2 position) {
		try {
			// Stores the axis position only while the market is tracked, meaning in range, off the
			// margins and not delayed. A later restore then returns to a view chosen while the
			// market was in it.
			if (insideMarketInRange == true && scrollUp == false && scrollDown == false && scrollDelayed == false) {
				logMessage(" - ACTION: Store price axis position");
				priceAxisPosition = position;
			}
			lastScrollPosition = position;
			// scrollSettled makes the next status pass disable auto-recentering. freezeTable and
			// hideDepth run before that pass is requested.
			scrollSettled = true;
			freezeTable();
			hideDepth();
			fireRecenteringStatus();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - mouse pressed on scroll");
		}
	}
	
	/**
	 * Has no enabled or ready check; onMouseReleasedOnScroll applies those checks and the
	 * SCROLLING requirement.
	 */
	public void fireMouseReleasedOnScroll(ScrollState2 position) {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener != null) {
				listener.onEvent(new ShowItemTask(this, position));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire mouse released on scroll");
		}
	}
	
	/**
	 * Ends a thumb-drag scroll. It classifies where the scroll stopped, updates the delay state,
	 * chooses the view mode, and decides whether depth is shown.
	 */
	final void onMouseReleasedOnScroll(ScrollState2 position) {
		try {
			if (enabled == false) {
				return;
			}
			if (ready == false) {
				return;
			}
			if (scrollState != ScrollState.SCROLLING) {
				return;
			}
			logEvent("EVENT: Mouse released on scroll");
			boolean atEdge = false;
			boolean wasScrollByButton = (scrollUp == true || scrollDown == true);
			scrollDown = false;
			scrollUp = false;
			// A scroll ending at position 0 marks the top margin, and one ending at max minus
			// extent marks the bottom. When the ladder fits (extent not below max), only position
			// 0 with extent equal to max counts as atEdge.
			if (position.getExtent() < position.getMax()) {
				if (position.getPosition() == 0) {
					scrollUp = true;
				} else if (position.getPosition() == (position.getMax() - position.getExtent())) {
					scrollDown = true;
				}
			} else {
				if (position.getPosition() == 0 && position.getExtent() == position.getMax()) {
					atEdge = true;
				}
			}
			scrollPending = true;
			scrollState = ScrollState.FINALIZING;
			// Range and viewport flags are recomputed before the mode is chosen, because
			// computeViewportMode reads insideViewport.
			insideMarketInRange = isInsideMarketInRange();
			insideViewport = isInsideMarketInViewport();
			// Delay handling applies only if the view actually moved from lastScrollPosition.
			if (position.getPosition() != lastScrollPosition.getPosition()) {
				if (scrollUp == false && scrollDown == false) {
					// An existing delay is cleared when the scroll direction matches
					// ladderView.getDirection(). A larger end position counts as DOWN.
					if (scrollDelayed == true) {
						Direction initial = Direction.NONE;
						Direction direction = (position.getPosition() > lastScrollPosition.getPosition()) ? Direction.DOWN : Direction.UP;
						if (ladderView.getDirection() == direction) {
							clearScrollDelay();
						}
					} else if ((wasScrollByButton == true && insideViewport == true) == false) {
						markScrollDelayed();
					}
				} else if (scrollDelayed == true) {
					clearScrollDelay();
				}
			}
			// atEdge clears everything, so a ladder that fits entirely never keeps margin or delay
			// state.
			if (atEdge == true) {
				scrollDown = false;
				scrollUp = false;
				clearScrollDelay();
			}
			ViewportMode oldMode = viewportMode;
			ViewportMode newMode = computeViewportMode();
			// Two consecutive VP_ON_MARGIN results after real movement are replaced with a mode
			// based only on whether the market is visible.
			if (oldMode == ViewportMode.VP_ON_MARGIN &&
					newMode == ViewportMode.VP_ON_MARGIN &&
					position.getPosition() != lastScrollPosition.getPosition()) {
				if (insideViewport == true) {
					newMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
				} else {
					newMode = ViewportMode.VP_WITHOUT_MARKET;
				}
			}
			viewportMode = newMode;
			ladderView.onViewportModeChanged(oldMode, newMode);
			// Depth is shown in three cases: in view mode, when the market is out of range, or
			// when the price is outside the central area of the new viewport. Otherwise it stays
			// hidden from the scroll start.
			if (newMode == ViewportMode.VP_WITH_MARKET_VIEW_MODE) {
				debugFreeze();
				showDepth();
				debugFreeze();
			} else if (insideMarketInRange == false) {
				debugFreeze();
				showDepth();
				debugFreeze();
			} else if (insideMarketRange.isPriceInCentralArea(insideMarket,
				position.getPosition(), position.getExtent(), position.getMax()) == false) {
				debugFreeze();
				showDepth();
				debugFreeze();
			}
			fireRecenteringStatus();
			fireScrollCompletedEvent(newMode);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - mouse released on scroll");
		}
	}
	
	/**
	 * Sets SCROLLING synchronously, then posts a RemoveItemTask; performMouseWheelScrollStarted
	 * holds the start steps.
	 */
	private void fireMouseWheelScrollStarted(ScrollState2 position) {
		try {
			logEvent("EVENT: Mouse wheel scroll started");
			scrollState = ScrollState.SCROLLING;
			BookEventListener listener = ladderView.getBookListener();
			if (listener != null) {
				listener.onEvent(new RemoveItemTask(this, position));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire mouse wheel scroll started");
		}
	}
	
	/**
	 * Runs the same start steps as a mouse press: it stores the axis position when the market is
	 * tracked, sets scrollSettled, freezes the table and hides depth.
	 */
	final void performMouseWheelScrollStarted(ScrollState2 position) {
		try {
			if (insideMarketInRange == true && scrollUp == false && scrollDown == false && scrollDelayed == false) {
				logMessage(" - ACTION: Store price axis position");
				priceAxisPosition = position;
			}
			lastScrollPosition = position;
			scrollSettled = true;
			freezeTable();
			hideDepth();
			fireRecenteringStatus();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - mouse wheel on scroll started");
		}
	}
	
	/**
	 * Posts a MoveItemTask carrying the final wheel position; onMouseWheelScrollStopped holds the
	 * end steps.
	 */
	final void fireMouseWheelScrollStopped(ScrollState2 position) {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener != null) {
				listener.onEvent(new MoveItemTask(this, position));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire mouse wheel scroll stopped");
		}
	}
	
	/**
	 * Ends a wheel scroll. The timer is always cancelled, but the end steps run only when the
	 * scroll is still SCROLLING and both positions exist.
	 */
	final void onMouseWheelScrollStopped(ScrollState2 position) {
		try {
			logEvent("EVENT: Mouse wheel scroll stoped");
			if (depthScrollTimer != null) {
				depthScrollTimer.cancelSafely();
				depthScrollTimer = null;
			}
			if (scrollState != ScrollState.SCROLLING) {
				return;
			}
			if (position == null) {
				return;
			}
			if (lastScrollPosition == null) {
				return;
			}
			boolean atEdge = false;
			// The previous margin flags are kept because reversal and the mode override below
			// compare the old margin state with the new one.
			boolean wasScrollUp = scrollUp;
			boolean wasScrollDown = scrollDown;
			scrollDown = false;
			scrollUp = false;
			if (position.getExtent() < position.getMax()) {
				if (position.getPosition() == 0) {
					scrollUp = true;
				} else if (position.getPosition() == (position.getMax() - position.getExtent())) {
					scrollDown = true;
				}
			} else {
				if (position.getPosition() == 0 && position.getExtent() == position.getMax()) {
					atEdge = true;
				}
			}
			scrollPending = true;
			recenterPending = false;
			// The price is copied once so every viewport test in this pass uses the same value.
			double insideMarketPrice = insideMarket;
			insideMarketInRange = isInsideMarketInRange();
			insideViewport = isInsideMarketInViewport();
			if (position.getPosition() != lastScrollPosition.getPosition()) {
				if (scrollUp == false && scrollDown == false) {
					// While delayed and moving in the host's direction, a visible market clears
					// the delay. Otherwise recenterPending is set when the market lies beyond the
					// viewport in the scroll direction (above for DOWN, below for UP), and the
					// delay is cleared.
					if (scrollDelayed == true) {
						Direction initial = Direction.NONE;
						Direction direction = (position.getPosition() > lastScrollPosition.getPosition()) ? Direction.DOWN : Direction.UP;
						if (ladderView.getDirection() == direction) {
							if (insideViewport == true) {
								clearScrollDelay();
							} else {
								if (direction == Direction.DOWN) {
									recenterPending = insideMarketRange.isPriceAboveViewport(insideMarketPrice, position.getPosition(), position.getExtent(), position.getMax());
								} else if (direction == Direction.UP) {
									recenterPending = insideMarketRange.isPriceBelowViewport(insideMarketPrice, position.getPosition(), position.getExtent(), position.getMax());
								}
								if (recenterPending == true) {
									clearScrollDelay();
								}
							}
						}
					} else if (((wasScrollUp == true || wasScrollDown == true) && insideViewport == true) == false) {
						if (wasScrollUp == true) {
							recenterPending = insideMarketRange.isPriceAboveViewport(insideMarketPrice, position.getPosition(), position.getExtent(), position.getMax());
						} else if (wasScrollDown == true) {
							recenterPending = insideMarketRange.isPriceBelowViewport(insideMarketPrice, position.getPosition(), position.getExtent(), position.getMax());
						}
						if (recenterPending == false) {
							markScrollDelayed();
						}
					}
				} else {
					// On reaching a margin while delayed, the delay is cleared and the check runs
					// against the start position. Without a delay, jumping from one margin to the
					// opposite one sets recenterPending unless atEdge.
					if (scrollDelayed == true) {
						clearScrollDelay();
						if (scrollUp == true) {
							recenterPending = insideMarketRange.isPriceAboveViewport(insideMarketPrice, lastScrollPosition.getPosition(), lastScrollPosition.getExtent(), lastScrollPosition.getMax());
						}
						if (scrollDown == true) {
							recenterPending = insideMarketRange.isPriceBelowViewport(insideMarketPrice, lastScrollPosition.getPosition(), lastScrollPosition.getExtent(), lastScrollPosition.getMax());
						}
					} else {
						if (atEdge == false) {
							if (scrollUp == true && wasScrollDown == true) {
								recenterPending = true;
							} else if (scrollDown == true && wasScrollUp == true) {
								recenterPending = true;
							}
						}
					}
					// A pending recenter drops the margin flags, so computeViewportMode gives a
					// market-based mode instead of VP_ON_MARGIN.
					if (recenterPending == true) {
						scrollDown = false;
						scrollUp = false;
					}
				}
			}
			if (atEdge == true) {
				scrollDown = false;
				scrollUp = false;
				clearScrollDelay();
			}
			scrollState = ScrollState.FINALIZING;
			ViewportMode oldMode = viewportMode;
			ViewportMode newMode = computeViewportMode();
			// wasScrollUp == !scrollUp is true when the top margin flag changed, for example from
			// true to false, and likewise for the bottom flag. An ON_MARGIN result after such a
			// change is replaced with a market-based mode.
			if (oldMode == ViewportMode.VP_ON_MARGIN && newMode == ViewportMode.VP_ON_MARGIN &&
					(wasScrollUp == !scrollUp || wasScrollDown == !scrollDown)) {
				if (insideViewport == true) {
					newMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
				} else {
					newMode = ViewportMode.VP_WITHOUT_MARKET;
				}
			}
			viewportMode = newMode;
			// At the edge, the host is not notified of the mode change, though viewportMode is
			// still updated.
			if (atEdge == false) {
				ladderView.onViewportModeChanged(oldMode, viewportMode);
			}
			if (newMode == ViewportMode.VP_WITH_MARKET_VIEW_MODE) {
				debugFreeze();
				showDepth();
				debugFreeze();
			} else if (insideMarketInRange == false) {
				debugFreeze();
				showDepth();
				debugFreeze();
			} else if (insideMarketRange.isPriceInCentralArea(insideMarketPrice,
				position.getPosition(), position.getExtent(), position.getMax()) == false) {
				debugFreeze();
				showDepth();
				debugFreeze();
			}
			fireRecenteringStatus();
			fireScrollCompletedEvent(newMode);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - mouse wheel on scroll stopped");
		}
	}
	
	/**
	 * Wheel input is ignored while an order drag is active.
	 */
	public void onMouseWheelScroll(ScrollState2 position, ScrollState2 target) {
		if (dragState == TimerState.STARTED) {
			return;
		}
		try {
			if (enabled == false) {
				return;
			}
			if (ready == false) {
				return;
			}
			// The first event of a wheel burst creates the timer in the "PL" group, with a 100 ms
			// delay and period, and runs the start sequence. Later events only reschedule that
			// timer with the new target, so the start runs once per burst.
			if (depthScrollTimer == null) {
				depthScrollTimer = new DelayedUpdateTask(this, target);
				TimerRegistry.getInstance().getGroup("PL").attachRepeating(depthScrollTimer, 100L, 100L);
				fireMouseWheelScrollStarted(position);
			} else {
				depthScrollTimer.reschedule(target);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - mouse wheel on scroll");
		}
	}
	
	/**
	 * Marks the init as started and posts an InitEventTask; performInit does the actual work, and
	 * ready is set only in onInitEnded.
	 */
	public void onInited(BooleanHolder settings) {
		try {
			if (settings.getValue() == true) {
				logEvent("EVENT: Inited from settings");
			} else {
				logEvent("EVENT: Inited");
			}
			logMessage(recenterBehavior.toString());
			inited = true;
			fireInit(settings);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - inited");
		}
	}
	
	/**
	 * Clearing ready makes the handlers ignore events until the next init. The mode is forced back
	 * to view mode, and the host is notified only if the mode actually changed.
	 */
	public void onReset() {
		try {
			ready = false;
			disableAdjustment();
			recenterReference = null;
			scrollState = ScrollState.IDLE;
			priceAxisPosition = null;
			scrollDown = false;
			scrollUp = false;
			clearScrollDelay();
			if (viewportMode != ViewportMode.VP_WITH_MARKET_VIEW_MODE) {
				ViewportMode oldMode = viewportMode;
				viewportMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
				ladderView.onViewportModeChanged(oldMode, viewportMode);
			}
			debugFreeze();
			showDepth();
			debugFreeze();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - reseted");
		}
	}
	
	/**
	 * Only tracked in continuous mode. The mouseInOeArea check turns repeated enter notifications
	 * into a single oeEntered flag.
	 */
	public void onMouseEnteredOeArea() {
		try {
			if (enabled == false) {
				return;
			}
			if (ready == false) {
				return;
			}
			if (recenterBehavior.recentering == false) {
				return;
			}
			if (mouseInOeArea == true) {
				return;
			}
			logEvent("EVENT: Mouse entered OE sensitive area");
			mouseInOeArea = true;
			oeEntered = true;
			fireRecenteringStatus();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - mouse entered OE sensitive area");
		}
	}
	
	/**
	 * Mirrors onMouseEnteredOeArea: duplicates are ignored and a single oeExited flag is set for
	 * the next pass.
	 */
	public void onMouseExitedOeArea() {
		try {
			if (enabled == false) {
				return;
			}
			if (ready == false) {
				return;
			}
			if (recenterBehavior.recentering == false) {
				return;
			}
			if (mouseInOeArea == false) {
				return;
			}
			logEvent("EVENT: Mouse exited OE sensitive area");
			mouseInOeArea = false;
			oeExited = true;
			fireRecenteringStatus();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - mouse exited OE sensitive area");
		}
	}
	
	/**
	 * Before ready, only the price is stored. After ready, three requests are posted in order:
	 * update the price, check the range, then run a status pass, so the pass sees the new flags.
	 */
	public void onInsideMarketChanged(double price) {
		try {
			if (enabled == false) {
				return;
			}
			if (ready == false) {
				setInsideMarket(price);
				return;
			}
			fireInsideMarketUpdate(price);
			fireInsideMarketRangeCheck();
			fireRecenteringStatus();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - inside market changed");
		}
	}
	
	/**
	 * Takes the snapshot without checking enabled or ready, so onFrameResized can compare against
	 * the state from before the resize.
	 */
	public void onFramePreparingResize() {
		try {
			resizeSnapshot = new FlagHolder(this);
			resizeSnapshot.locked = insideMarketInRange;
			resizeSnapshot.dirty = insideViewport;
			
			if (depthScrollTimer != null) {
				depthScrollTimer.cancel();
				depthScrollTimer = null;
			}
			// An active delay ends when a resize starts, returning the view to view mode with
			// depth shown.
			if (scrollDelayed == true) {
				clearScrollDelay();
				ViewportMode oldMode = viewportMode;
				viewportMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
				ladderView.onViewportModeChanged(oldMode, viewportMode);
				debugFreeze();
				showDepth();
				debugFreeze();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - frame preparing to resize");
		}
	}
	
	/**
	 * Resets all scroll interaction state after a frame resize and recomputes the mode from the
	 * new visible bounds.
	 */
	public void onFrameResized() {
		try {
			if (enabled == false) {
				return;
			}
			if (ready == false) {
				return;
			}
			
			if (depthScrollTimer != null) {
				depthScrollTimer.cancel();
				depthScrollTimer = null;
			}
			
			if (scrollDelayed == true) {
				clearScrollDelay();
				ViewportMode oldMode = viewportMode;
				viewportMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
				ladderView.onViewportModeChanged(oldMode, viewportMode);
				debugFreeze();
				showDepth();
				debugFreeze();
			}
			scrollDown = false;
			scrollUp = false;
			// clearScrollDelay runs again even when no delay was set, because it also resets
			// lastScrollTime; markScrollDelayed then stays blocked for one second after the
			// resize.
			clearScrollDelay();
			mouseInOeArea = false;
			scrollState = ScrollState.IDLE;
			insideMarketInRange = isInsideMarketInRange();
			insideViewport = isInsideMarketInViewport();
			ViewportMode oldMode = viewportMode;
			viewportMode = computeViewportMode();
			ladderView.onViewportModeChanged(oldMode, viewportMode);
			if (viewportMode != ViewportMode.VP_WITH_MARKET_VIEW_MODE) {
				hideDepth();
			}
			// If the market was in range before and is now out of range, a ViewRefreshTask is
			// queued. Otherwise, if the market was hidden before and is now visible, a ResetTask
			// is queued. The snapshot is used once.
			if (resizeSnapshot != null) {
				boolean dirty = (resizeSnapshot.locked == true && insideMarketInRange == false);
				if (dirty == true) {
					SwingUtils.invokeLater(new ViewRefreshTask(this));
				} else if (resizeSnapshot.dirty == false && insideViewport == true) {
					SwingUtils.invokeLater(new ResetTask(this));
				}
				resizeSnapshot = null;
			}
			// A timed-out init gets a single recenter request once the frame has a size.
			if (initTimedOut == true) {
				initTimedOut = false;
				needsRecenter = true;
				fireRecenteringStatus();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - frame resized");
		}
	}
	
	/**
	 * A second start while a drag is active is ignored. The ItemHolder keeps the start position
	 * for a later cancel or restore.
	 */
	public void onOrderDragStarted(ScrollState2 position) {
		if (dragState == TimerState.STARTED) {
			return;
		}
		dragState = TimerState.STARTED;
		try {
			dragging = true;
			orderDragReference = new ItemHolder(this, position);
			logEvent("EVENT: Order drag started");
			if (insideMarketInRange == true) {
				logMessage(" - ACTION: Store price axis position");
			}
			logMessage(" - ACTION: Disable updates");
			freezeTable();
			// The axis position and reference are stored only when the market is visible and no
			// delay is active. updateScrollReference records the reference only in single mode.
			if (insideViewport == true && scrollDelayed == false) {
				priceAxisPosition = position;
				updateScrollReference(position);
			}
			orderDragStarted = true;
			fireRecenteringStatus();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - order drag started");
		}
	}
	
	/**
	 * Runs only while a drag is active, and sets STOPPED first so a later cancel for the same drag
	 * is ignored.
	 */
	public void fireOrderDragStopped(ScrollState2 position) {
		if (dragState != TimerState.STARTED) {
			return;
		}
		dragState = TimerState.STOPPED;
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener != null) {
				listener.onEvent(new ViewOffsetTask(this, position));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire order drag stopped");
		}
	}
	
	/**
	 * Runs only while a drag is active, and sets CANCELED first so a later stop for the same drag
	 * is ignored.
	 */
	public void fireOrderDragCanceled(ScrollState2 position) {
		if (dragState != TimerState.STARTED) {
			return;
		}
		dragState = TimerState.CANCELED;
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener != null) {
				listener.onEvent(new SelectItemTask(this, position));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire order drag stopped");
		}
	}
	
	/**
	 * Applies the same margin classification as scroll release. It has no atEdge case, because no
	 * branch exists for a ladder that fits.
	 */
	final void onOrderDragStopped(ScrollState2 position) {
		try {
			logEvent("EVENT: Order drag stopped");
			scrollDown = false;
			scrollUp = false;
			if (position.getExtent() < position.getMax()) {
				if (position.getPosition() == 0) {
					scrollUp = true;
				} else if (position.getPosition() == (position.getMax() - position.getExtent())) {
					scrollDown = true;
				}
			}
			orderDragStopped = true;
			dragging = false;
			scrollState = ScrollState.FINALIZING;
			// A delay starts when the drag reference reports no change from the end position and
			// no delay is already active.
			if (scrollDelayed == false && orderDragReference != null &&
					orderDragReference.isChangedFrom(position) == false) {
				markScrollDelayed();
			}
			insideMarketInRange = isInsideMarketInRange();
			insideViewport = isInsideMarketInViewport();
			ViewportMode oldMode = viewportMode;
			ViewportMode newMode = computeViewportMode();
			// A margin result while the book is animated becomes view mode instead.
			if (newMode == ViewportMode.VP_ON_MARGIN &&
					ladderView.getTable().isBookAnimated() == true) {
				newMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
			}
			viewportMode = newMode;
			ladderView.onViewportModeChanged(oldMode, newMode);
			if (viewportMode == ViewportMode.VP_WITH_MARKET_VIEW_MODE) {
				debugFreeze();
				showDepth();
				debugFreeze();
			} else if (insideMarketInRange == false) {
				debugFreeze();
				showDepth();
				debugFreeze();
			} else if (insideMarketRange.isPriceInCentralArea(insideMarket,
				position.getPosition(), position.getExtent(), position.getMax()) == false) {
				debugFreeze();
				showDepth();
				debugFreeze();
			}
			fireRecenteringStatus();
			fireScrollCompletedEvent(newMode);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - order drag stopped");
		}
	}
	
	/**
	 * Evaluates the margins and mode against the position captured at drag start, when one exists,
	 * rather than the position where the drag was canceled.
	 */
	final void onOrderDragCanceled(ScrollState2 position) {
		try {
			logEvent("EVENT: Order drag canceled");
			if (orderDragReference != null) {
				position = orderDragReference.getState();
			}
			scrollDown = false;
			scrollUp = false;
			if (position.getExtent() < position.getMax()) {
				if (position.getPosition() == 0) {
					scrollUp = true;
				} else if (position.getPosition() == (position.getMax() - position.getExtent())) {
					scrollDown = true;
				}
			}
			orderDragStopped = true;
			dragging = false;
			scrollState = ScrollState.FINALIZING;
			if (scrollDelayed == false && orderDragReference != null &&
					orderDragReference.isChangedFrom(position) == false) {
				markScrollDelayed();
			}
			insideMarketInRange = isInsideMarketInRange();
			insideViewport = isInsideMarketInViewport();
			ViewportMode oldMode = viewportMode;
			ViewportMode newMode = computeViewportMode();
			if (newMode == ViewportMode.VP_ON_MARGIN &&
					ladderView.getTable().isBookAnimated() == true) {
				newMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
			}
			viewportMode = newMode;
			ladderView.onViewportModeChanged(oldMode, newMode);
			if (viewportMode == ViewportMode.VP_WITH_MARKET_VIEW_MODE) {
				debugFreeze();
				showDepth();
				debugFreeze();
			} else if (insideMarketInRange == false) {
				debugFreeze();
				showDepth();
				debugFreeze();
			} else if (insideMarketRange.isPriceInCentralArea(insideMarket,
				position.getPosition(), position.getExtent(), position.getMax()) == false) {
				debugFreeze();
				showDepth();
				debugFreeze();
			}
			fireRecenteringStatus();
			fireScrollCompletedEvent(newMode);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - order drag canceled");
		}
	}
	
	
	public void onOrderDrag(ScrollState2 position) {
	}
	
	//========================================================================================================
	// logging
	//========================================================================================================
	
	private void logMessage(String message) {
		// Copies ladderView into a local so a concurrent release cannot null it between the check
		// and the call.
		try {
			LadderHost2 ladderView = this.ladderView;
			if (ladderView == null) {
				return;
			}
			ladderView.getLog().log(message);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - log");
		}
	}
	
	private void logDebug(String message) {
		try {
			LadderHost2 ladderView = this.ladderView;
			if (ladderView == null) {
				return;
			}
			ladderView.getLog().writeLine(message);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - log for debug only");
		}
	}
	
	/**
	 * A blank line is written before each event so consecutive events stand apart in the log.
	 */
	private void logEvent(String message) {
		try {
			LadderHost2 ladderView = this.ladderView;
			if (ladderView == null) {
				return;
			}
			ladderView.getLog().log("");
			ladderView.getLog().log(message);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - log event");
		}
	}
	
	/**
	 * Calls freezeIfEnabled on the log's freeze control around depth changes; it does nothing once
	 * the view is released.
	 */
	private void debugFreeze() {
		try {
			LadderHost2 ladderView = this.ladderView;
			if (ladderView == null) {
				return;
			}
			ladderView.getLog().getFreezeControl().freezeIfEnabled();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - debug freeze");
		}
	}
	
	//========================================================================================
	// reference points
	//========================================================================================
	
	private LadderOffset determineReference(int offset) {
		try {
			PriceLadderTable table = ladderView.getTable();
			int rowHeight = table.getRowHeight();
			int ticks = offset % rowHeight;
			int rowIndex = offset / rowHeight;
			int row = table.getRowCount() - rowIndex - 1;
			double amount = table.getPriceForRow(row);
			return new LadderOffset(this, amount, ticks);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - determine referrence on position");
		}
		return null;
	}
	
	//========================================================================================
	// view mode computation
	//========================================================================================
	
	private ViewportMode computeViewportMode() {
		if (scrollUp == false && scrollDown == false) {
			if (insideViewport == false) {
				return ViewportMode.VP_WITHOUT_MARKET;
			} else {
				if (scrollDelayed == true) {
					return ViewportMode.VP_WITH_MARKET_SCROLL_MODE;
				} else {
					return ViewportMode.VP_WITH_MARKET_VIEW_MODE;
				}
			}
		} else {
			return ViewportMode.VP_ON_MARGIN;
		}
	}
	
	//========================================================================================
	// inside market position
	//========================================================================================

	private boolean isInsideMarketInRange() {
		// Both tests must pass: the price is within the visible high and low, and it is within the
		// range narrowed by recenterBehavior.offset. Any failure is reported and counts as false.
		try {
			PriceLadderTable table = ladderView.getTable();
			double price = insideMarket;
			double high = table.getHighestVisiblePrice();
			double low = table.getLowestVisiblePrice();
			if (insideMarketRange.isPriceWithinRange(price, high, low) == false) {
				return false;
			}
			if (insideMarketRange.isPriceInRangeWithMargin(price, high, low, recenterBehavior.offset) == false) {
				return false;
			} else {
				return true;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - check if inside market is in range");
		}
		return false;
	}
	
	/**
	 * Plain visibility test against the current highest and lowest visible prices; failure counts
	 * as false.
	 */
	private boolean isInsideMarketInViewport() {
		try {
			PriceLadderTable table = ladderView.getTable();
			double price = insideMarket;
			double high = table.getHighestVisiblePrice();
			double low = table.getLowestVisiblePrice();
			return insideMarketRange.isPriceWithinRange(price, high, low);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - check if inside market is in viewport");
		}
		return false;
	}
	
	/**
	 * Refreshes both flags from the visible bounds and raises at most one event per call, in
	 * priority order: entered viewport, then exited range, then the no-room case.
	 */
	final void performInsideMarketRangeCheck() {
		try {
			if (ready == false) {
				return;
			}
			wasInRange = insideMarketInRange;
			wasInViewport = insideViewport;
			PriceLadderTable table = ladderView.getTable();
			double price = insideMarket;
			double high = table.getHighestVisiblePrice();
			double low = table.getLowestVisiblePrice();
			insideViewport = insideMarketRange.isPriceWithinRange(price, high, low);
			if (insideViewport == false) {
				insideMarketInRange = false;
			} else {
				// With offset 0, being visible is enough to count as in range, and the margin test
				// is skipped.
				if (recenterBehavior.offset == 0) {
					insideMarketInRange = true;
				} else {
					insideMarketInRange = insideMarketRange.isPriceInRangeWithMargin(price, high, low, recenterBehavior.offset);
				}
			}
			// The flags above are always refreshed, but during scrolling, dragging or a delay no
			// edge events are raised. This keeps the user's view from being recentered
			// mid-interaction.
			if (scrollState != ScrollState.IDLE || dragging == true || scrollDelayed == true) {
				return;
			}
			if (wasInViewport == false && insideViewport == true) {
				logEvent("EVENT: Inside market entered viewport");
				enteredViewport = true;
			} else if (wasInRange == true && insideMarketInRange == false) {
				logEvent("EVENT: Inside market exited range");
				exitedRange = true;
			} else if (insideViewport == true && insideMarketInRange == false) {
				// A visible market outside the margin only requests a recenter when a positive
				// offset leaves no allowed range in the current bounds.
				if (recenterBehavior.offset > 0) {
					if (insideMarketRange.isAllowedRangeAvailable(high, low, recenterBehavior.offset) == false) {
						needsRecenter = true;
					}
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - performe inside market range check");
		}
	}
	
	void setInsideMarket(double price) {
		insideMarket = price;
	}
	
	private void fireInsideMarketRangeCheck() {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener == null) {
				return;
			}
			if (insideMarketRangeEvent == null) {
				insideMarketRangeEvent = new RefreshTask(this);
			}
			listener.onEvent(insideMarketRangeEvent);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire inside market range check");
		}
	}
	
	/**
	 * Posts an InsideMarketExitedTask built with this instance, when a listener exists.
	 */
	final void fireInsideMarketExitedRange() {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener != null) {
				listener.onEvent(new InsideMarketExitedTask(this));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire inside market exited range");
		}
	}
	
	/**
	 * Posts an InsideMarketEnteredTask built with this instance, when a listener exists.
	 */
	final void fireInsideMarketEnteredViewport() {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener != null) {
				listener.onEvent(new InsideMarketEnteredTask(this));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire inside market entered viewport");
		}
	}
	
	/**
	 * The single cached event has its price replaced before each post.
	 */
	private void fireInsideMarketUpdate(double price) {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener == null) {
				return;
			}
			if (insideMarketUpdateEvent == null) {
				insideMarketUpdateEvent = new InsideMarketUpdateEvent(this);
			}
			insideMarketUpdateEvent.setPrice(price);
			listener.onEvent(insideMarketUpdateEvent);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire inside market update");
		}
	}
	
	//========================================================================================
	// recentering
	//========================================================================================
	
	private void fireVerticalRecenter() {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener == null) {
				return;
			}
			if (verticalRecenterEvent == null) {
				verticalRecenterEvent = new ViewUpdateTask(this);
			}
			listener.onEvent(verticalRecenterEvent);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire vertical recenter");
		}
	}
	
	/**
	 * Any stored reference is dropped, because recentering changes the offset and the old price
	 * and remainder pair would pull the view back.
	 */
	final void performVerticalRecenter() {
		try {
			if (ready == false) {
				return;
			}
			recenterReference = null;
			ladderView.recenterView();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - performe vertical recenter");
		}
	}
	
	/**
	 * Adjustment only makes sense when the ladder is taller than the visible area. For example, 30
	 * rows of 20 pixels make 600 pixels, so a 700-pixel visible height returns false.
	 */
	private boolean isAdjustmentEnabled() {
		try {
			if (adjustmentEnabled == false) {
				return false;
			}
			PriceLadderTable table = ladderView.getTable();
			if (table.getVisibleRect().height >= (table.getRowCount() * table.getRowHeight())) {
				return false;
			}
			return true;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - is adjustment enabled");
		}
		return false;
	}
	
	/**
	 * Idempotent. Clearing the reference makes the next single pass capture a fresh one from the
	 * current view.
	 */
	final void enableAdjustment() {
		if (adjustmentEnabled == true) {
			return;
		}
		recenterReference = null;
		adjustmentEnabled = true;
	}
	
	private void disableAdjustment() {
		adjustmentEnabled = false;
		recenterReference = null;
	}
	
	/**
	 * Continuous-mode pass. Each one-shot flag that is found is consumed, and most of them end the
	 * pass, so only one step runs per status request. The steps are checked in this order: mode
	 * change, drag start, active drag, drag stop, scroll start, active scroll, scroll end,
	 * finalizing, margins or delay, mouse enter, mouse exit, and then market events.
	 */
	private void performContinuousRecentering() {
		try {
			if (ready == false) {
				return;
			}
			PriceLadderTable table = ladderView.getTable();
			// Fewer than two rows gives nothing to position against, so the pass does nothing.
			if (table.getRowCount() < 2) {
				return;
			}
			if (recenteringChanged == true) {
				recenteringChanged = false;
				table.enableRepaint();
				if (ladderView.isAutoRecentering() == true) {
					logMessage(" - ACTION: Enable auto-recentering");
					ladderView.enableAutoRecentering();
				}
				performVerticalRecenter();
			}
			if (orderDragStarted == true) {
				orderDragStarted = false;
				if (ladderView.isAutoRecentering() == false) {
					logMessage(" - ACTION: Disable auto-recentering");
					ladderView.disableAutoRecentering();
				}
				return;
			}
			if (dragging == true) {
				return;
			}
			if (orderDragStopped == true) {
				orderDragStopped = false;
				debugFreeze();
				// After a drag, the offset from drag start is restored only when the market is
				// visible without margins or delay, and only if the price still falls inside that
				// stored window.
				if (insideViewport == true && scrollUp == false && scrollDown == false && scrollDelayed == false) {
					logMessage(" - ACTION: Restore price axis position");
					ScrollState2 position = orderDragReference != null ? orderDragReference.state : null;
					if (position != null && insideMarketRange.isPriceInViewport(insideMarket,
							position.getPosition(), position.getPosition() + position.getExtent()) == true) {
						int target = position.getPosition();
						ladderView.setOffset(target);
					}
					if (ladderView.isAutoRecentering() == true) {
						logMessage(" - ACTION: Enable auto-recentering");
						ladderView.enableAutoRecentering();
						debugFreeze();
					}
					showDepth();
					debugFreeze();
				}
				orderDragReference = null;
				return;
			}
			if (scrollSettled == true) {
				scrollSettled = false;
				if (ladderView.isAutoRecentering() == false) {
					logMessage(" - ACTION: Disable auto-recentering");
					ladderView.disableAutoRecentering();
				}
				return;
			}
			if (scrollState == ScrollState.SCROLLING) {
				return;
			}
			if (scrollPending == true) {
				scrollPending = false;
				debugFreeze();
				// After a scroll, priceAxisPosition is restored under the same conditions and
				// cleared once it has been used.
				if (insideViewport == true && scrollUp == false && scrollDown == false && scrollDelayed == false) {
					logMessage(" - ACTION: Restore price axis position");
					if (priceAxisPosition != null) {
						if (insideMarketRange.isPriceInViewport(insideMarket,
								priceAxisPosition.getPosition(), priceAxisPosition.getPosition() + priceAxisPosition.getExtent())) {
							int target = priceAxisPosition.getPosition();
							ladderView.setOffset(target);
						}
						priceAxisPosition = null;
					}
					if (ladderView.isAutoRecentering() == true) {
						logMessage(" - ACTION: Enable auto-recentering");
						ladderView.enableAutoRecentering();
						debugFreeze();
					}
					showDepth();
					debugFreeze();
				}
				return;
			}
			// The finalizing state and margin or delay states stop the pass before the market and
			// mouse steps, so the view stays where the user left it.
			if (scrollState == ScrollState.FINALIZING) {
				return;
			}
			if (scrollUp == true || scrollDown == true || scrollDelayed == true) {
				return;
			}
			if (oeEntered == true) {
				oeEntered = false;
				if (ladderView.isAutoRecentering() == false) {
					logMessage(" - ACTION: Disable auto-recentering");
					ladderView.disableAutoRecentering();
				}
				return;
			}
			if (oeExited == true) {
				oeExited = false;
				if (insideViewport == true && ladderView.isAutoRecentering() == true) {
					logMessage(" - ACTION: Enable auto-recentering");
					ladderView.enableAutoRecentering();
				}
				return;
			}
			if (enteredViewport == true) {
				enteredViewport = false;
				if (scrollState == ScrollState.IDLE && scrollDelayed == false) {
					debugFreeze();
					if (ladderView.isAutoRecentering() == true) {
						logMessage(" - ACTION: Enable auto-recentering");
						ladderView.enableAutoRecentering();
					}
					logMessage(" - ACTION: Recenter");
					performVerticalRecenter();
					debugFreeze();
					showDepth();
					debugFreeze();
					ViewportMode oldMode = viewportMode;
					viewportMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
					ladderView.onViewportModeChanged(oldMode, viewportMode);
				}
			} else if (exitedRange == true) {
				exitedRange = false;
				if (scrollState == ScrollState.IDLE && scrollDelayed == false) {
					debugFreeze();
					logMessage(" - ACTION: Recenter");
					performVerticalRecenter();
					debugFreeze();
				}
			} else if (insideViewport == true) {
				if (mouseInOeArea == true) {
					if (ladderView.isAutoRecentering() == false) {
						logEvent("EVENT: Mouse entered OE sensitive area");
						logMessage(" - ACTION: Disable auto-recentering");
						ladderView.disableAutoRecentering();
					}
				} else {
					if (ladderView.isAutoRecentering() == true) {
						logEvent("EVENT: Mouse exited OE sensitive area");
						logMessage(" - ACTION: Enable auto-recentering");
						ladderView.enableAutoRecentering();
					}
					if (scrollState == ScrollState.IDLE) {
						performVerticalRecenter();
					}
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - performe update recentering when continuously recenter ON");
		}
	}
	
	/**
	 * Single-mode pass. It follows the same flag priority as continuous mode but keeps
	 * recenterReference, so the view holds a price in place instead of following the market. Every
	 * early exit before ready, or with fewer than two rows, drops the reference.
	 */
	private void performSingleRecentering() {
		try {
			if (ready == false) {
				recenterReference = null;
				return;
			}
			PriceLadderTable table = ladderView.getTable();
			if (table.getRowCount() < 2) {
				recenterReference = null;
				return;
			}
			if (recenteringChanged == true) {
				recenteringChanged = false;
				// Single mode disables table repaint, where continuous mode enables it.
				table.disableRepaint();
				recenterReference = null;
				performVerticalRecenter();
			}
			if (orderDragStarted == true) {
				orderDragStarted = false;
				if (ladderView.isAutoRecentering() == false) {
					ladderView.disableAutoRecentering();
				}
				return;
			}
			if (dragging == true) {
				return;
			}
			if (orderDragStopped == true) {
				orderDragStopped = false;
				debugFreeze();
				if (insideViewport == true && scrollUp == false && scrollDown == false && scrollDelayed == false) {
					logMessage(" - ACTION: Restore price axis position");
					ScrollState2 position = orderDragReference.state;
					if (insideMarketRange.isPriceInViewport(insideMarket,
							position.getPosition(), position.getPosition() + position.getExtent()) == true) {
						int target = position.getPosition();
						// The reference is rebuilt from the restored offset, so later passes keep
						// that price at the same height.
						recenterReference = determineReference(target);
						ladderView.setOffset(target);
					}
					if (ladderView.isAutoRecentering() == true) {
						logMessage(" - ACTION: Enable auto-recentering");
						ladderView.enableAutoRecentering();
						debugFreeze();
					}
					showDepth();
					debugFreeze();
				}
				orderDragReference = null;
				return;
			}
			if (scrollSettled == true) {
				scrollSettled = false;
				if (ladderView.isAutoRecentering() == false) {
					ladderView.disableAutoRecentering();
				}
				return;
			}
			if (scrollState == ScrollState.SCROLLING) {
				return;
			}
			if (scrollPending == true) {
				scrollPending = false;
				debugFreeze();
				// Unlike continuous mode, a pending recenter from a wheel or button scroll allows
				// the restore even when the market is not in view, but never while delayed.
				if ((recenterPending == true || (insideViewport == true && scrollUp == false && scrollDown == false)) &&
						scrollDelayed == false) {
					logMessage(" - ACTION: Restore price axis position");
					recenterPending = false;
					if (priceAxisPosition != null) {
						if (insideMarketRange.isPriceInViewport(insideMarket,
								priceAxisPosition.getPosition(), priceAxisPosition.getPosition() + priceAxisPosition.getExtent())) {
							int target = priceAxisPosition.getPosition();
							recenterReference = determineReference(target);
							ladderView.setOffset(target);
						} else {
							recenterReference = null;
						}
						priceAxisPosition = null;
					} else {
						recenterReference = null;
					}
					if (ladderView.isAutoRecentering() == true) {
						ladderView.enableAutoRecentering();
					}
					showDepth();
					debugFreeze();
				} else {
					recenterReference = null;
				}
				return;
			}
			if (scrollState == ScrollState.FINALIZING) {
				return;
			}
			if (scrollUp == true || scrollDown == true || scrollDelayed == true) {
				return;
			}
			if (oeEntered == true) {
				oeEntered = false;
				return;
			}
			if (oeExited == true) {
				oeExited = false;
				return;
			}
			// Forced recenters first disable adjustment, so the reference step cannot undo them. A
			// follow-up task is queued on the Swing queue: StopTask, CancelTask or CloseTask
			// depending on the cause.
			if (enteredViewport == true) {
				enteredViewport = false;
				if (scrollState == ScrollState.IDLE && scrollDelayed == false) {
					disableAdjustment();
					debugFreeze();
					logMessage(" - ACTION: Recenter");
					performVerticalRecenter();
					SwingUtils.invokeLater(new StopTask(this));
					debugFreeze();
					showDepth();
					debugFreeze();
					ViewportMode oldMode = viewportMode;
					viewportMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
					ladderView.onViewportModeChanged(oldMode, viewportMode);
				}
			} else if (exitedRange == true) {
				exitedRange = false;
				if (scrollState == ScrollState.IDLE && scrollDelayed == false) {
					disableAdjustment();
					logMessage(" - ACTION: Recenter");
					performVerticalRecenter();
					SwingUtils.invokeLater(new CancelTask(this));
				}
			} else if (needsRecenter == true) {
				needsRecenter = false;
				if (scrollState == ScrollState.IDLE && scrollDelayed == false) {
					disableAdjustment();
					performVerticalRecenter();
					SwingUtils.invokeLater(new CloseTask(this));
				}
			} else if (scrollState == ScrollState.IDLE && scrollDelayed == false) {
				if (isAdjustmentEnabled() == true) {
					if (recenterReference == null) {
						recenterReference = determineReference(table.getVisibleRect().y);
					} else {
						double amount = table.getHighestVisiblePrice();
						ValueComparator comparator = ladderView.getComparator();
						if (comparator.compare(amount, recenterReference.getAmount()) != 0) {
							int row = table.getRowForPrice(recenterReference.getAmount());
							if (row >= 0) {
								// Inverse of determineReference. With rowHeight 20, 50 rows, row
								// 43 and ticks 10, the offset is 20 × (49 - 43) + 10 = 130.
								int offset = table.getRowHeight() * (table.getRowCount() - 1 - row) + recenterReference.getTicks();
								ladderView.setOffset(offset);
							} else {
								recenterReference = null;
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - performe update recentering when continuously recenter OFF");
		}
	}
	
	/**
	 * Dispatch point for every status request; scroll-button handling also calls it directly.
	 */
	final void updateRecenteringStatus() {
		try {
			if (recenterBehavior.recentering == true) {
				performContinuousRecentering();
			} else {
				performSingleRecentering();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - performe update recentering status");
		}
	}
	
	final void fireRecenteringStatus() {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener == null) {
				return;
			}
			if (recenteringStatusEvent == null) {
				recenteringStatusEvent = new ViewSyncTask(this);
			}
			listener.onEvent(recenteringStatusEvent);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire update recentering status");
		}
	}
	
	//========================================================================================
	// init ladder view
	//========================================================================================
	
	void performInit(BooleanHolder settings) {
		try {
			PriceLadderTable table = ladderView.getTable();
			if (recenterBehavior.recentering == true) {
				table.enableRepaint();
			} else {
				table.disableRepaint();
			}
			if (settings != null && settings.getValue() == false) {
			}
			recenterReference = null;
			insideViewport = true;
			wasInViewport = true;
			insideMarketInRange = true;
			wasInRange = true;
			insideMarket = table.getCurrentPrice();
			scrollState = ScrollState.IDLE;
			mouseInOeArea = false;
			// Gives up after 10 seconds and sets initTimedOut, so onFrameResized can recenter once
			// layout is possible.
			long startTime = System.currentTimeMillis();
			// recenter until the inside market shows up in the viewport, giving up after 10 seconds
			while (true) {
				if (System.currentTimeMillis() - startTime > 10 * 1000) {
					initTimedOut = true;
					break;
				}
				ladderView.recenterView();
				double high = table.getHighestVisiblePrice();
				double low = table.getLowestVisiblePrice();
				// Equal high and low mean no distinct visible range. With fewer than two rows
				// there is nothing to wait for; a table that is visible but not showing on screen
				// counts as a timeout.
				if (Double.compare(high, low) == 0) {
					logDebug(" - inside market: " + insideMarketInRange + " [" + high + ", " + insideMarket + ", " + low + "]");
					if (table.getRowCount() < 2) {
						break;
					}
					if (table.isVisible() == true && table.isShowing() == false) {
						initTimedOut = true;
						break;
					}
				}
				insideViewport = insideMarketInRange = insideMarketRange.isPriceWithinRange(insideMarket, high, low);
				logDebug(" - inside market: " + insideMarketInRange + " [" + high + ", " + insideMarket + ", " + low + "]");
				if (insideMarketInRange == false) {
					// A price within one tick of either visible edge is accepted, using strict
					// comparisons. With tick 0.25 and low 100, a price of 99.9 is accepted and
					// 100.25 is not.
					if (Double.isNaN(high) == false && Double.isNaN(low) == false && Double.isNaN(insideMarket) == false) {
						ValueComparator comparator = ladderView.getComparator();
						double tick = comparator.getValue();
						if (comparator.compare(insideMarket, low - tick) > 0 && comparator.compare(insideMarket, low + tick) < 0) {
							insideMarketInRange = true;
							insideViewport = true;
							logDebug(" - inside market: on range");
							break;
						}
						if (comparator.compare(insideMarket, high - tick) > 0 && comparator.compare(insideMarket, high + tick) < 0) {
							insideViewport = true;
							insideMarketInRange = true;
							logDebug(" - inside market: on range");
							break;
						}
					}
					// Sleeps 10 ms between attempts; an interrupt or other failure ends the loop.
					try {
						Thread.sleep(10);
					} catch (Throwable e) {
						break;
					}
				} else {
					break;
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - performe init");
		}
		// Outside the try block, so the init always ends and ready gets set even after a failure.
		fireInitEnded();
	}
	
	private void fireInit(BooleanHolder settings) {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener == null) {
				return;
			}
			listener.onEvent(new InitEventTask(this, settings));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire init");
		}
	}
	
	/**
	 * Becomes ready, recenters once, and enables single-mode offset holding.
	 */
	final void onInitEnded() {
		try {
			ready = true;
			inited = false;
			logMessage(" - ACTION: Recenter");
			performVerticalRecenter();
			enableAdjustment();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - performe init ended");
		}
	}
	
	/**
	 * Without a listener, the end step runs directly so ready is still set; otherwise an UpTask is
	 * posted.
	 */
	private void fireInitEnded() {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener == null) {
				onInitEnded();
			} else {
				listener.onEvent(new UpTask(this));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire init ended");
		}
	}
	
	//========================================================================================
	// depth visibility
	//========================================================================================
	
	private RunnableTask showDepthTask = new ShowDepthTask(this);
	
	/**
	 * On the event thread it acts at once; from any other thread it posts the cached task. It
	 * calls clearHighlights only when the book is not animated.
	 */
	final void showDepth() {
		try {
			if (SwingUtils.isOnEventThread()) {
				LadderHost2 ladderView = PriceLadderRecenterer.this.ladderView;
				if (ladderView == null) {
					return;
				}
				PriceLadderTable table = ladderView.getTable();
				if (table.isBookAnimated() == true) {
					return;
				}
				logMessage(" - ACTION: Show bids and asks");
				table.clearHighlights();
			} else {
				SwingUtils.invokeLater(showDepthTask);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - show depth");
		}
	}
	
	/**
	 * Created once and reused each time hideDepth is called off the event thread.
	 */
	private RunnableTask hideDepthTask = new ViewCenterTask(this);

	/**
	 * The opposite of showDepth: on the event thread it calls resetHighlights only when the book
	 * is animated, and off the thread it posts the cached task.
	 */
	final void hideDepth() {
		try {
			if (SwingUtils.isOnEventThread()) {
				LadderHost2 ladderView = PriceLadderRecenterer.this.ladderView;
				if (ladderView == null) {
					return;
				}
				PriceLadderTable table = ladderView.getTable();
				if (table.isBookAnimated() == false) {
					return;
				}
				logMessage(" - ACTION: Hide bids and asks");
				table.resetHighlights();
			} else {
				SwingUtils.invokeLater(hideDepthTask);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - hide depth");
		}
	}
	
	//========================================================================================
	// delayed scroll mode
	//========================================================================================
	
	private void markScrollDelayed() {
		if (System.currentTimeMillis() - lastScrollTime > 1000) {
			scrollDelayed = true;
		}
	}
	
	/**
	 * Records the clear time, which starts the cooldown checked by markScrollDelayed.
	 */
	private void clearScrollDelay() {
		scrollDelayed = false;
		lastScrollTime = System.currentTimeMillis();
	}
	
	//========================================================================================
	// update
	//========================================================================================
	
	private void unfreezeTable() {
		logEvent("EVENT: Unfreeze table");
		ladderView.getTable().scrollToBottom();
	}
	
	/**
	 * Logs the event and calls scrollToTop on the table at scroll or drag start.
	 */
	private void freezeTable() {
		logEvent("EVENT: Freeze table");
		ladderView.getTable().scrollToTop();
	}
	
	//========================================================================================
	// scroll completed
	//========================================================================================
	
	void performScrollCompleted(ViewportMode mode) {
		try {
			unfreezeTable();
			fireScrollIdle();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - perform scroll completed event");
		}
	}
	
	private void fireScrollCompleted(ViewportMode mode) {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener != null) {
				listener.onEvent(new ScrollCompletedTask(this, mode));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire scroll completed");
		}
	}
	
	/**
	 * Posted to the Swing queue rather than the book listener, so completion runs after the queued
	 * depth tasks posted earlier.
	 */
	private void fireScrollCompletedEvent(ViewportMode mode) {
		try {
			SwingUtils.invokeLater(new ScrollCompletedEventTask(this, mode));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire scroll completed");
		}
	}
	
	//========================================================================================
	// scroll idle
	//========================================================================================
	
	final void markScrollIdle() {
		// Ends the FINALIZING state; until it runs, recentering passes return at the finalizing
		// check.
		scrollState = ScrollState.IDLE;
	}
	
	private void fireScrollIdle() {
		try {
			SwingUtils.invokeLater(new RfqUpdateTask(this));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire scroll idle");
		}
	}
	
	//========================================================================================
	// scroll button clicked
	//========================================================================================
	
	void performViewportChanged(ViewportChange change) {
		try {
			if (change == null || change.isRepositioning() || ready == false ||
					scrollState != ScrollState.IDLE || dragging == true) {
				fireInsideMarketRangeCheck();
				fireRecenteringStatus();
			} else {
				fireScrollButtonClicked(change);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - perform viewport changed");
		}
	}
	
	private void fireScrollButtonClicked(ViewportChange change) {
		try {
			BookEventListener listener = ladderView.getBookListener();
			if (listener == null) {
				return;
			}
			listener.onEvent(new ScrollButtonClickedTask(this, change));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL-RC - fire scroll button clicked");
		}
	}
	
	/**
	 * Handles a button click as a whole scroll in one call. It runs the start steps, calls
	 * updateRecenteringStatus directly so scrollSettled is consumed at once, then runs the end
	 * steps and calls it again.
	 */
	void onScrollButtonClicked(ViewportChange change) {
        try {
            // The direction is logged by comparing getOldPosition with getNewMax.
            if (change.getOldPosition() > change.getNewMax()) {
                logEvent("EVENT: Up button clicked");
            } else {
                logEvent("EVENT: DOWN button clicked");
            }
            scrollState = ScrollState.SCROLLING;
            ScrollState2 position = new ScrollState2(change.getOldMax(),
                change.getOldExtent(), change.getOldPosition());
            if (insideMarketInRange == true && scrollUp == false && scrollDown == false
                && scrollDelayed == false) {
                logMessage(" - ACTION: Store price axis position");
                priceAxisPosition = position;
            }
            lastScrollPosition = position;
            scrollSettled = true;
            freezeTable();
            hideDepth();
            updateRecenteringStatus();
            boolean atEdge = false;
            boolean wasScrollUp = scrollUp;
            boolean wasScrollDown = scrollDown;
            scrollDown = false;
            scrollUp = false;
            // Margin classification follows the wheel-stop logic, applied to the ViewportChange
            // accessors used here.
            if (change.getNewExtent() < change.getNewPosition()) {
                if (change.getNewMax() == 0) {
                    scrollUp = true;
                } else if (change.getNewMax() == change.getNewPosition() - change.getNewExtent()) {
                    scrollDown = true;
                }
            } else {
                if (change.getNewMax() == 0 && change.getNewExtent() == change.getNewPosition()) {
                    atEdge = true;
                }
            }
            scrollPending = true;
            recenterPending = false;
            double insideMarketPrice = insideMarket;
            insideMarketInRange = isInsideMarketInRange();
            insideViewport = isInsideMarketInViewport();
            if (change.getNewMax() != change.getOldPosition()) {
                if (scrollUp == false && scrollDown == false) {
                    if (scrollDelayed == true) {
                        Direction initial = Direction.NONE;
                        Direction direction = (change.getNewMax() > change.getOldPosition()) ?
                            Direction.DOWN : Direction.UP;
                        if (ladderView.getDirection() == direction) {
                            if (insideViewport == true) {
                                clearScrollDelay();
                            } else {
                                if (direction == Direction.DOWN) {
                                    recenterPending = insideMarketRange.isPriceAboveViewport(
                                        insideMarketPrice, change.getNewMax(), change.getNewExtent(), change.getNewPosition());
                                } else if (direction == Direction.UP) {
                                    recenterPending = insideMarketRange.isPriceBelowViewport(
                                        insideMarketPrice, change.getNewMax(), change.getNewExtent(), change.getNewPosition());
                                }
                                if (recenterPending == true) {
                                    clearScrollDelay();
                                }
                            }
                        }
                    } else if (((wasScrollUp == true || wasScrollDown == true) && insideViewport == true) == false) {
                        if (wasScrollUp == true) {
                            recenterPending = insideMarketRange.isPriceAboveViewport(insideMarketPrice,
                                change.getNewMax(), change.getNewExtent(), change.getNewPosition());
                        } else if (wasScrollDown == true) {
                            recenterPending = insideMarketRange.isPriceBelowViewport(insideMarketPrice,
                                change.getNewMax(), change.getNewExtent(), change.getNewPosition());
                        }
                        // When no recenter is pending, the zone of the price in the old viewport
                        // is checked first. If the click moved toward the side the price sat on,
                        // the checker returns an offset that places the price past the center. The
                        // change is then rebuilt around that value and the host offset moved
                        // there, before the delay starts.
                        if (recenterPending == false) {
                            ViewportPosition zone = insideMarketRange.getPricePosition(insideMarketPrice,
                                change.getOldPosition(), change.getOldExtent(), change.getOldMax());
                            if (zone == ViewportPosition.ABOVE_CENTER) {
                                if (change.getOldPosition() > change.getNewMax()) {
                                    int belowPosition = insideMarketRange.scrollUntilBelowCenter(
                                        insideMarketPrice, change.getNewMax(), change.getNewExtent(), change.getNewPosition());
                                    if (belowPosition != change.getNewMax()) {
                                        logMessage("ACTION: adjust VP to " + belowPosition);
                                        change = new ViewportChange(
                                            change.getOldMax(), change.getOldExtent(), change.getOldPosition(),
                                            change.getNewPosition(), change.getNewExtent(), belowPosition,
                                            change.isRepositioning());
                                        ladderView.setOffset(belowPosition);
                                    }
                                }
                            } else if (zone == ViewportPosition.BELLOW_CENTER) {
                                if (change.getOldPosition() < change.getNewMax()) {
                                    int abovePosition = insideMarketRange.scrollUntilAboveCenter(
                                        insideMarketPrice, change.getNewMax(), change.getNewExtent(), change.getNewPosition());
                                    if (abovePosition != change.getNewMax()) {
                                        logMessage("ACTION: adjust VP to " + abovePosition);
                                        change = new ViewportChange(
                                            change.getOldMax(), change.getOldExtent(), change.getOldPosition(),
                                            change.getNewPosition(), change.getNewExtent(), abovePosition,
                                            change.isRepositioning());
                                        ladderView.setOffset(abovePosition);
                                    }
                                }
                            }
                            markScrollDelayed();
                        }
                    }
                } else {
                    // Reaching a margin while delayed clears the delay and tests the old viewport.
                    // Otherwise a jump between opposite margins sets recenterPending unless
                    // atEdge.
                    if (scrollDelayed == true) {
                        clearScrollDelay();
                        if (scrollUp == true) {
                            recenterPending = insideMarketRange.isPriceAboveViewport(insideMarketPrice,
                                change.getOldPosition(), change.getOldExtent(), change.getOldMax());
                        }
                        if (scrollDown == true) {
                            recenterPending = insideMarketRange.isPriceBelowViewport(insideMarketPrice,
                                change.getOldPosition(), change.getOldExtent(), change.getOldMax());
                        }
                    } else {
                        if (atEdge == false) {
                            if (scrollUp == true && wasScrollDown == true) {
                                recenterPending = true;
                            } else if (scrollDown == true && wasScrollUp == true) {
                                recenterPending = true;
                            }
                        }
                    }
                    if (recenterPending == true) {
                        scrollDown = false;
                        scrollUp = false;
                    }
                }
            }
            if (atEdge == true) {
                scrollDown = false;
                scrollUp = false;
                clearScrollDelay();
            }
            scrollState = ScrollState.FINALIZING;
            ViewportMode oldMode = viewportMode;
            ViewportMode newMode = computeViewportMode();
            // Replaces a repeated ON_MARGIN with a market-based mode when either margin flag
            // flipped, as in the wheel-stop handler.
            if (oldMode == ViewportMode.VP_ON_MARGIN && newMode == ViewportMode.VP_ON_MARGIN &&
                (wasScrollUp == !scrollUp || wasScrollDown == !scrollDown)) {
                if (insideViewport == true) {
                    newMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
                } else {
                    newMode = ViewportMode.VP_WITHOUT_MARKET;
                }
            }
            viewportMode = newMode;


            ladderView.onViewportModeChanged(oldMode, viewportMode);
            if (newMode == ViewportMode.VP_WITH_MARKET_VIEW_MODE) {
                debugFreeze();
                showDepth();
                debugFreeze();
            } else if (insideMarketInRange == false) {
                debugFreeze();
                showDepth();
                debugFreeze();
            } else if (insideMarketRange.isPriceInCentralArea(insideMarketPrice,
                change.getNewMax(), change.getNewExtent(), change.getNewPosition()) == false) {
                debugFreeze();
                showDepth();
                debugFreeze();
            }
            // Called directly, so the scrollPending set above is consumed in this same call rather
            // than by a later status pass.
            updateRecenteringStatus();
            fireScrollCompletedEvent(newMode);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL-RC - event - scroll button clicked");
        }
    }
}
