/*
 * Background thread that reads the messages the CQG server sends on its own and answers the
 * session-level ones. It starts itself on construction, then loops on the connection's blocking
 * receive while the owner's listening flag is set; stopMessageListener clears that flag and stops
 * the connection to end it. Heartbeats are ignored and test requests get a heartbeat echoing their
 * id.
 */
package CVS.cqg.nonoe.validation;

import CVS.r.api.SessionException;
import CVS.fix.codes.FixMessageBase;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.MsgType;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.io.IOException;
import java.util.Objects;

class UnsolicitedMessageHandler extends WorkerThread {
	UnsolicitedMessageHandler(CqgExchangeValidator owner) {
		super("CQG async message handler");
		Objects.requireNonNull(owner);
		this.owner = owner;
		// The thread starts here, so the owner's logger and connection must already be set when
		// this is built.
		start();
	}

	@Override
	public void doWork() {
		owner.logger.logEntry(0, "CQGOrderEntry: ", "Starting unsolicited message processing");
		try {
			while (true) {
				try {
					if (!(owner.listening && !isInterrupted())) {
						break;
					}
					final FixResponse resp = owner.connection.receiveMessage();
					// Checked again after the blocking receive, so a message arriving after
					// listening was cleared is dropped.
					if (!owner.listening) {
						return;
					}
					final boolean heartbeat = (resp.getMsgType() == MsgType.HEARTBEAT);
					owner.logger.logEntry(0, "Processing unsolicited msg",
							resp.getString(FixTag.TAG_TARGET_COMPID) + " " + resp.getString(FixTag.TAG_MSG_SEQ_NUM), false);
					try {
						handleMessage(resp);
					} catch (Exception e) {
						ErrorReporter.report(e, getClass(), "CQGOrderEntry: Exception while processing asynch CQG message: " + resp);
						owner.logger.logException(0, "CQGExchangeValidator: Exception while processing asynch CQG message: " + resp, e);
					}
				} catch (InterruptedException ie) {
					owner.listening = false;
					ErrorReporter.report(ie, getClass(), "CQGExchangeValidator Unsolicited Message Handler Interrupted:");
					break;
				} catch (NullPointerException npe) {
					System.err.println("NPE while running: " + getId() + " hash:" + hashCode());
					owner.listening = false;
					ErrorReporter.report(npe, getClass(), "NPE in CQGExchangeValidator Unsolicited Message Handler.");
					break;
				} catch (Throwable t) {
					ErrorReporter.report(t, getClass(), "CQGExchangeValidator - exception in unsolicited message handler");
					owner.logger.logException(0, "CQGExchangeValidator: ", t);
					continue;
				}
			}
		} catch (Throwable t) {
			owner.logger.logException(0, "CQGExchangeValidator: ", t);
		}
		owner.logger.logEntry(0, "CQGExchangeValidator: ", "Terminating unsolicited message processing");
	}

	MsgType lastMessageType = null;

	public void handleMessage(FixResponse resp) {
		if (resp == null) {
			return;
		}
		// Kept as the type of the most recent message handled.
		this.lastMessageType = resp.getMsgType();
		if (lastMessageType.equals(MsgType.HEARTBEAT)) {
			// keep silence
		} else if (lastMessageType.equals(MsgType.TEST_REQUEST)) {
			owner.logger.logEntry(0, "CQGOrderEntry", "Test request received");
			final FixMessageBase resp1 = new FixMessageBase(CqgExchangeValidator.fixVersion, MsgType.HEARTBEAT,
					owner.connectionParams.username, owner.connectionParams.firmId, owner.sequenceNumbers);
			// The reply heartbeat carries the same test request id, so the server can match it to
			// its request.
			resp1.setField(FixTag.TAG_TEST_REQUESTID, (Object) resp.getString(FixTag.TAG_TEST_REQUESTID));
			try {
				owner.connection.send(resp1);
			} catch (IOException ex) {
				ErrorReporter.report(ex, getClass(), "CQGExchangeValidator - post test request");
			} catch (SessionException ex) {
				ErrorReporter.report(ex, getClass(), "CQGExchangeValidator - post test request");
			}
		} else if (lastMessageType.equals(MsgType.RESEND_REQUEST)) {
		}

	}

	final CqgExchangeValidator owner;
}
