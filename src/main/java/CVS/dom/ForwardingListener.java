/*
 * Passes each pushed XML update straight to the owning DomDataSource3 through applyUpdate and
 * keeps no state of its own.
 */
package CVS.dom;

import CVS.quotes.UpdateSink;
import CVS.xml.XmlNode;

import java.util.Objects;

class ForwardingListener implements UpdateSink
{
	final DomDataSource3 book;

	ForwardingListener(DomDataSource3 bk)
	{
		Objects.requireNonNull(bk);
		book = bk;
	}

	@Override
	public void push(XmlNode update)
	{
		book.applyUpdate(update);
	}
}
