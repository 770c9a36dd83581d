/*
 * Tick updater for one contract that turns short lower-case field keys into parameter codes. It
 * also holds a closed flag, which requestClose sets before dispatching the listener hub. Release
 * drops the references the updater holds.
 */
package CVS.q.o.registry;

import CVS.infoline.login.InfolineConnection;
import CVS.infoline.server.InfolineEventSink;
import CVS.contract.Contract;
import CVS.quotes.TickUpdater;

public class ColumnTitleMapper extends TickUpdater
	{
	private InfolineEventSink model;
	private InfolineConnection panel;

	private ListenerHub controller;

	/**
	 * Set by requestClose just before the hub is dispatched.
	 */
	private boolean closed;

	public ColumnTitleMapper(Contract contract)
		{
		super(contract);
		}

	@Override
	public void release()
		{
		model = null;
		panel = null;
		// Clears the references held by this updater without touching the closed flag.
		controller = null;
		}

	public void requestClose()
		{
		closed = true;
		controller.dispatch();
		}

	@Override
	protected String toParamKey(String val)
		{
		// Most keys become their upper-case form. Some are renamed: bdsz becomes BZ, vl becomes
		// TV, and op1 becomes O1.
		if(val == "ts")
			return "TS";

		if(val == "bd")
			return "BD";

		if(val == "bdsz")
			return "BZ";

		if(val == "imbdsz")
			return "IBZ";

		if(val == "ak")
			return "AK";

		if(val == "aksz")
			return "AZ";

		if(val == "imaksz")
			return "IAZ";

		if(val == "ls")
			return "LS";

		if(val == "lssz")
			return "LZ";

		if(val == "op")
			return "OP";

		if(val == "op1")
			return "O1";

		if(val == "op2")
			return "O2";

		if(val == "cl")
			return "CL";

		if(val == "cl1")
			return "C1";

		if(val == "cl2")
			return "C2";

		if(val == "vl")
			return "TV";

		if(val == "oi")
			return "OI";

		if(val == "hg")
			return "HG";

		if(val == "lw")
			return "LW";

		if(val == "st")
			return "ST";

		if(val == "ps")
			return "PS";

		if(val == "nc")
			return "NC";

		// The two session time stamps map to long names instead of short codes.
		if(val == "opsts")
			return "OpenSessionTS";

		if(val == "clsts")
			return "CloseSessionTS";

		if(val == "lsts")
			return "LSTS";

		if(val == "bdts")
			return "BDTS";

		if(val == "akts")
			return "AKTS";

		if(val == "hgts")
			return "HGTS";

		if(val == "lwts")
			return "LWTS";

		if(val == "opts")
			return "OPTS";

		if(val == "op1ts")
			return "O1TS";

		if(val == "op2ts")
			return "O2TS";

		if(val == "clts")
			return "CLTS";

		if(val == "cl1ts")
			return "C1TS";

		if(val == "cl2ts")
			return "C2TS";

		if(val == "stts")
			return "STTS";

		if(val == "psts")
			return "PSTS";

		if(val == "td")
			return "TD";

		if(val == "cts")
			return "CTS";

		// Any key not listed above comes back unchanged.
		return val;
		}
	}
