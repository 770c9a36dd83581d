package CVS.k.b.a.a.orders;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.k.b.a.a.orders.monitors.AccountListener;
import CVS.k.b.a.a.orders.monitors.AccountMonitor;
import CVS.k.b.a.a.orders.monitors.MonitorRegistry;
import CVS.k.b.a.a.orders.monitors.OrdersListener;
import CVS.k.b.a.a.orders.monitors.ProviderMonitor;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.server.QelServer;
import CVS.order.Side;
import CVS.order.text.OrderTextFormatter;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.SecurityCache;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

/**
 * Represents <code>positionDetails</code> functlet returning various pieces of information.
 * Uses the following syntax: <br>
 * <code>positionDetails(<b><i>Provider</i></b> | <b><i>Account</i></b> | <b><i>PositionId</i></b> | 
 * <b><i>Detail</i></b>);</code><br>
 * <i>Parameters: Provider</i>: name of the provider<br>
 * <i>Account</i>: name of the account<br>
 * <i>PositionId</i>: order ID or <code>NET</code> followed by the instrument (net position)<br>
 * <i>Detail</i>: SM (description), SD (side), QT (quantity), PR (price), 
 * INS (instrument of the position), EXP, and OD (position originator
 * (account name if FILL, else "-" is reported))
 */

public class PositionDetails extends AbstractFunction 
		implements OrdersListener, AccountListener {

	/** order entry position that is considered for detail; possibly null */
	private OrderEntry position = null;
	
	/** detail code */
	private String detail = null;
	
	/** Used to monitor account state (to find position's details); 
	 * null after the function is closed */ 
	private ProviderMonitor account = null;
	
	/** Used to monitor account position state; null if unknown */
	private AccountMonitor accountWatcher = null;

	/** position id */
	private String positionId = null;
	
	/**
	 * Constructs the function.
	 * 
	 * @param header function header (or <code>qel_name</code>)
	 * @param content content of the function
	 * @param srv link to a server to report e.g. errors if such occur
	 */
	public PositionDetails(String header, String[] content, QelServer srv) {
		super(header, content, srv);
	}

	@Override
	public void markClosed() {
		// unmark itself as orders and position monitor listener (if listening)
		if (this.accountWatcher != null) {
			// Stop listening first, then hand the watcher back to the registry; nulling it means a
			// second close releases nothing.
			this.accountWatcher.removeListener(this);
			// release the account watcher
			MonitorRegistry.getInstance().releaseAccountMonitor(this.accountWatcher);
			this.accountWatcher = null;
		}
		// Once this is null, any account task still queued returns at its null check without
		// output.
		if (this.account != null) {
			this.account.removeListener(this);
			// release the account monitor
			MonitorRegistry.getInstance().releaseProviderMonitor(this.account);
			this.account = null;
		}
		
		/* execute also the original content */
		super.markClosed();
	}

	@Override
	public String getName() {
		return "positionDetails";
	}

	@Override
	public void calculate(String... context) {
		// Exactly four arguments are required: provider, account, position id and detail code.
		if (context == null) {
			this.reportError("Invalid arguments");
			return;
		}

		if (context.length != 4) {
			this.reportError("Invalid number of arguments");
			return;
		}
		/* process the arguments in the context's worker thread */
		ProcessArgumentsTask pat = new ProcessArgumentsTask(this, context);
		// Monitor setup and lookups run as tasks on the QELPositions context, the same context the
		// listener callbacks below enqueue to.
		ContextRegistry.getOrCreateInstance().getContext("QELPositions").enqueue(pat);
	}

	@Override
	public void orderUpdated(final CVSOrder order) {
		// orders update are not resolved here

	}

	@Override
	public void executionReported(final OrderEntry ordEntry) {
		/* detect if position was just added */
        boolean addedPosition = false;
        try {
            // Only net ids react to executions, e.g. NETXYZ looks up security XYZ; order ids are
            // ignored here.
            if (this.positionId.startsWith("NET")) {
                String positionId = this.positionId.substring(3);
                Contract security = SecurityCache.getInstance().getSecurity(positionId);
                Contract positionSecurity = ordEntry.getPrice();
                if (positionSecurity != null && security != null && security.equals(positionSecurity)) {
                    addedPosition = true;
                }
            }
        } catch (Throwable thr) {
            // A failed lookup is reported and treated as no match.
            ErrorReporter.report(thr, getClass(), "position added");
        }

        // Copied to a local so the null check and the use below see the same watcher.
        final AccountMonitor accountWatcher = this.accountWatcher;
        if (addedPosition && accountWatcher != null) {
            // The position is resolved again and the detail recomputed on the context thread.
            ResolvePositionTask rpt = new ResolvePositionTask(this);
            ContextRegistry.getOrCreateInstance().getContext("QELPositions").enqueue(rpt);
        }
	}

	@Override
	public void accountChanged(final AccountDescription account) {
		/* verify if we are interested in this account at all and get its details */
		AccountDescription descr = this.getAccount();
		// Events for other accounts, or before the provider monitor knows its account, are
		// ignored.
		if (descr == null || !descr.equals(account)) {
			return;
		}
		/* execute in a context thread */
		ResolvePositionTask rpt = new ResolvePositionTask(this);
		ContextRegistry.getOrCreateInstance().getContext("QELPositions").enqueue(rpt);
	}

	/**
	 * Gets the account or <code>null</code> if unknown.
	 * @return the account discriptor or <code>null</code> if unknown
	 */
	private AccountDescription getAccount() {
		ProviderMonitor monitor = this.account;
		if (monitor != null) {
			return monitor.getAccount();
		}
		return null;
	}

	/**
	 * Sets up monitors and tries to resolve the account and position; if not successful, " - " is
	 * reported as the function result. See {@link ProcessArgumentsTask}.
	 * @param context function call's context, see {@link #calculate(String...)}
	 */
	void processArguments(String[] context) {
		try {
            // Each argument is trimmed; an empty one reports an error and stops processing.
            String provider = context[0].trim();
            if (provider == null || provider.length() == 0) {
                reportError("Provider not specified");
                return;
            }

            String accountName = context[1].trim();
            if (accountName == null || accountName.length() == 0) {
                reportError("Account not specified");
                return;
            }

            // The provider monitor is acquired once per function, even if calculate runs again,
            // and is released in markClosed.
            if (this.account == null) {
                this.account = MonitorRegistry.getInstance().getProviderMonitor(provider, accountName);
                // Registering before the account exists lets accountAdded resume the setup later.
                this.account.addListener(this); // listen for creation of account
            }

            this.positionId = context[2].trim();
            if (this.positionId == null || this.positionId.length() == 0) {
                reportError("Position ID not specified");
                return;
            }

            this.detail = context[3].trim();
            if (this.detail == null || this.detail.length() == 0) {
                reportError("Detail not specified");
                return;
            }

			// A known account starts position watching now; otherwise " - " is shown until
			// accountAdded arrives.
			AccountDescription descr = this.account.getAccount();
			if (descr != null) {
				this.resolveAccount();
			} else {
				this.clearPosition();
			}
		} catch (Throwable thr) {
			ErrorReporter.report(thr, this.getClass(), "process position details");
			// " - " is the no-data result shown for every failure.
			this.reportError(" - ");
		}
	}

	/**
	 * Resolves the position and shows its detail. See {@link ResolvePositionTask}.
	 */
	final void resolvePosition() {
		{
			final ProviderMonitor acc = this.account;
			if (acc == null) {
				return;
			}
			AccountDescription descr = acc.getAccount();
			if (descr == null) {
				this.reportError(" - ");
				return;
			}
			// A missing position stays null, so showDetail would also yield " - ".
			this.position = this.findPosition(descr, this.positionId);
			if (this.position == null) {
				this.reportError(" - ");
				return;
			}
		}
		// get the detail for the position
		this.showDetail();
	}

	/** Starts watching the account's positions and resolves the position. See {@link ResolveAccountTask}. */
	final void resolveAccount() {
		final ProviderMonitor acc = this.account;
		if (acc == null) {
			return;
		}
		final AccountDescription descr = acc.getAccount();
		if (descr == null) {
			this.reportError(" - ");
			return;
		}
		// only if we do not have account watcher yet
		if (this.accountWatcher == null) {
			// listen to position's changes
			this.accountWatcher = MonitorRegistry.getInstance().getAccountMonitor(descr);
			// Acquired once; reused on later account events and released in clearPosition or
			// markClosed.
			this.accountWatcher.addListener(this);
		}
		this.resolvePosition();
	}

	/** Stops watching the account's positions and clears the position. See {@link ClearPositionTask}. */
	final void clearPosition() {
		if (this.accountWatcher != null) {
			// stop listening for position changes to the closed account
			this.accountWatcher.removeListener(this);
			// release the account watcher
			MonitorRegistry.getInstance().releaseAccountMonitor(this.accountWatcher);
			this.accountWatcher = null;
		}
		this.position = null;
		this.reportError(" - ");
	}


	/**
	 * Owns account's position and find position of a given id. It may return <code>null</code>
	 * implying no data result.
	 * @param descr account the position shall be find for
	 * @param positionId position id
	 * @return position of a given id or null
	 */
	private OrderEntry findPosition(AccountDescription descr, String positionId) {
		OrderEntry result = null;
		try {
			/* parse position id*/
            final boolean netInstPosition = positionId.startsWith("NET");
			/* get the account's net positions */
			ObjectListView<NetPosition> positions = 
					OrderEntryAPI.getInstance().getPositions(descr.getDescriptor(), descr.getDescriptor().getOrder());
			if (!netInstPosition) {
				boolean found = false;
				outer: for (NetPosition pb : positions) {
					ObjectListView<OrderEntry> oes = pb.getPositionSnapshot();
					// The snapshot is scanned while holding its backing list's lock.
					synchronized (oes.getList()) {
						for (OrderEntry oe : oes) {
							if (oe == null) {
								continue;
							}
							final String oeid = oe.getOrderId();
							// skip empty order ids
							if (oeid == null || oeid.isEmpty()) {
								continue;
							}
							String id = null;

                            // Only the part before the first underscore is compared, e.g. "1234_2"
                            // matches id "1234"; an id without an underscore is compared whole.
                            final int idx = oe.getOrderId().indexOf("_");
                            if (idx < 0) {
                                id = oeid;
                            } else {
                                id = oeid.substring(0, idx);
                            }
							if (id.equals(positionId)) {
								/* found matching order entry, finish the iteration and return the order entry */
								result = oe;
								found = true;
								// The labelled break leaves both loops at the first match.
								break outer;
							}
						}
					}
				}
			} else { // it is a position
                final String instrument = positionId.substring(3);

				// find the net position's security by the position ID
				Contract security = SecurityCache.getInstance().getSecurity(instrument);
				// An unknown instrument leaves the result null.
				if (security != null) {
					boolean found = false;
					for (NetPosition pb : positions) {
						if (pb == null) continue;
						Contract positionSecurity = pb.getPrice();
						if (security.equals(positionSecurity)) {
							// get the resulting net position
							result = pb;
							found = true;
							// The first net position with an equal contract wins.
							break;
						}
					}
				}
				// else do nothing -> return result == null
			}
		} catch (Throwable thr) {
			// Any error yields null, which is shown as " - ".
			ErrorReporter.report(thr, this.getClass(), "obtain position");
		}
		return result;
	}

	/** Called when the position needs to present detail. See {@link ShowDetailTask}. */
	final void showDetail() {
	    OrderEntry position = this.position; /* cache the position */
	    
		if (position == null) {
			this.reportError(" - ");
			return;
		}
		try {
			// reportError is the output path for every detail value, not only for errors; an
			// unlisted code reports nothing.
			if (this.detail.equals("SM")) {
				// "=" becomes ":" and the text is cut to its first 200 characters.
				String result = position.describe().replaceAll("=", ":");
				/* limit the size to 200 characters */
				this.reportError(result.length() <= 200 ? result : result.substring(0, 200));
			} else if (this.detail.equals("SD")) {
				String sideStr = null;
				Side side = position.getSide();
				// side depends on whether it is FilledOrder or not
				if (position instanceof FilledOrder) {
					sideStr = OrderTextFormatter.describeSideLabelPast(side);
				} else {
					sideStr = OrderTextFormatter.describeSideLabelLong(side);
				}
				this.reportError(sideStr != null ? sideStr : " - ");
			} else if (this.detail.equals("QT")) {
				this.reportError(String.valueOf(position.getOrderQuantity()));
			} else if (this.detail.equals("INS")) {
				/* report instrument name */
				this.reportError(position.getPrice().getName());
			} else if (this.detail.equals("PR")) {
				/* report compact price format */
				this.reportError(PositionDetailUtils.formatValue(position.getPrice(), position.getQuantity()));
			} else if (this.detail.equals("EXP")) {
				this.reportError(position.getPrice().getTickTable().getDateString());
			} else if (this.detail.equals("OD")) {

                // Only FILL entries report the account name.
                if (position.getOrderKind() == OrderKind.FILL) {
                    this.reportError(position.getAccountName());
                } else {
                    this.reportError(" - ");
                }
            }
		} catch (Throwable thr) {
			ErrorReporter.report(thr, this.getClass(), "position detail processing");
			this.reportError(" - ");
		}
	}

	@Override
	public void accountAdded(AccountDescription account) {
		// No account filter here; resolveAccount reports " - " if the monitor still has no
		// account.
		ResolveAccountTask rat = new ResolveAccountTask(this);
		ContextRegistry.getOrCreateInstance().getContext("QELPositions").enqueue(rat);
	}

	@Override
	public void accountRemoved(AccountDescription account) {
		/* execute in context thread, ie. clearing be isolated */
		ClearPositionTask cpt = new ClearPositionTask(this);
		ContextRegistry.getOrCreateInstance().getContext("QELPositions").enqueue(cpt);
	}
}
