/*
 * Data input port that holds no value of its own: getSource walks its links in order and returns
 * the value of the first DataLink's source provider.
 */
package port;

import CVS.K.algo.PortKind;
import CVS.K.algo.SourceProvider;
import CVS.K.algo.Value2;
import link.DataLink;
import link.Link;
import link.LinkHolder;
import CVS.util.ErrorReporter;

/**
 * data input
 */
public class InputDataPort extends InputPort implements SourceProvider {

	public InputDataPort(String name) {
		super(name, PortKind.DATA);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		super.release();
	}

	@Override
	public Value2 getSource() {
		Value2 result = null;
		try {
			LinkHolder links = getLinks();
			for (int i = 0; i < links.size(); i++) {
				Link target = links.getTarget(i);
				if (target instanceof DataLink) {
					// Only the first DataLink is consulted; any later data links are ignored.
					result = ((DataLink) target).getTarget().getSource();
					break;
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ALGO - input data port");
		}
		// Null when no DataLink is present or when resolving the source threw, which is reported.
		return result;
	}

}
