/*
 * Signal output port whose fire walks its links and calls reset on the target of each SignalLink,
 * which for an InputSignalPort notifies that port's listeners.
 */
package port;

import CVS.K.algo.PortKind;
import link.Link;
import link.LinkHolder;
import link.SignalLink;
import CVS.util.ErrorReporter;

/**
 * signal output
 */
public class OutputSignalPort extends OutputPort {

	/**
	 * creates output signal port
	 *
	 * @param name name
	 */
	public OutputSignalPort(String name) {
		super(name, PortKind.SIGNAL);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		super.release();
	}

	/**
	 * resets every linked signal target
	 */
	public void fire() {
		// Null and non-signal links are skipped; an exception from one target stops the loop there
		// and is reported, so later targets are not reset.
		try {
			LinkHolder links = getLinks();
			for (int i = 0; i < links.size(); i++) {
				Link target = links.getTarget(i);
				if (target != null)
					if (target instanceof SignalLink)
						((SignalLink) target).getTarget().reset();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ALGO - output signal port - fire signal");
		}
	}

}
