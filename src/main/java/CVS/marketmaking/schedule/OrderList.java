package CVS.marketmaking.schedule;

/**
 * Receives the session changes of a strategy's market from SessionStatusMonitor: the -ed calls
 * when the session state changes, the -ing calls one second ahead of a change.
 */
interface OrderList {

	void onSuspended();

	void onResumed();

	void onOpened();

	void onClosed();

	void onSuspending();

	void onResuming();

	void onOpening();

	void onClosing();
}
