package CVS.xml;

import CVS.util.StringBuilderPool;

import java.util.Objects;

class XmlStringWriter implements XmlSink
{
	private StringBuilder	buffer;
	private boolean		pooled;

	public XmlStringWriter(XmlNode node, int lengthHint)
	{
		Objects.requireNonNull(node);

		// small buffers are borrowed from the pool,
		// bigger ones are allocated with the requested size
		pooled = lengthHint < 1000;

		if (pooled) {
			buffer = StringBuilderPool.borrow();
		} else {
			buffer = new StringBuilder (lengthHint);
		}
	}

	public void recycle()
	{
		if (pooled) {
			StringBuilderPool.recycle(buffer);
		}
	}

	@Override
	public void writeString(String data)
	{
		buffer.append(data);
	}

	@Override
	public String toString()
	{
		return buffer.toString();
	}

	@Override
	public void flush()
	{
		// nop
	}
}
