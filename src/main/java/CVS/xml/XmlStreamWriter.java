/*
 * Collects text from an XmlWriter, which receives this object as its sink, and writes it to an
 * output stream in batches of under 1024 characters. writeNode serializes a node through that
 * writer. release flushes whatever is still buffered before dropping the stream.
 */
package CVS.xml;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.LogManager;

import java.io.IOException;
import java.io.OutputStream;

public class XmlStreamWriter extends LifecycleObject implements XmlSink {
	private String name;
	private OutputStream stream;

	private XmlWriter tree;
	private LogManager log = null;
	private StringBuilder buffer;

	public XmlStreamWriter(OutputStream stream, LogManager log) {
		this(null, stream, log);
	}

	public XmlStreamWriter(String name, OutputStream stream, LogManager log) {
		super();
		this.name = name;
		this.stream = stream;
		this.log = log;
		tree = new XmlWriter(this);
		buffer = new StringBuilder();
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		try {
			flush();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "flush the xml stream writer");
		}

		tree.release();

		stream = null;
		log = null;
		super.release();
	}

	public OutputStream getStream() {
		return stream;
	}

	public void writeNode(XmlNode node) throws IOException {
		tree.write(node);
		if (log != null) {
			log.logMessage("write", node);
		}
	}

	@Override
	public void writeString(String text) throws IOException {
		// Text is appended while the total stays under 1024 characters; otherwise the buffer is
		// written first and the text starts a new buffer. For example, 1000 buffered plus 30 new
		// writes out the 1000 and keeps the 30, and a single piece over 1024 is held whole.
		if (buffer.length() + text.length() < 1024) {
			buffer.append(text);
		}
		else {
			if (buffer.length() > 0) {
				if (stream != null) {
					// getBytes encodes with the platform default charset.
					stream.write(buffer.toString().getBytes());
				}
				clearBuffer();
			}
			buffer.append(text);
		}
	}

	@Override
	public void flush() throws IOException {
		if (buffer.length() > 0) {
			if (stream != null) {
				stream.write(buffer.toString().getBytes());
			}
			clearBuffer();
		}
		// With a null stream, buffered text is discarded and nothing is flushed.
		if (stream != null) {
			stream.flush();
		}
	}

	private void clearBuffer() {
		try {
			buffer.setLength(0);
			// Capacity above 100,000 characters, which a single very large piece can cause, is
			// trimmed after clearing.
			if (buffer.capacity() > 100_000) {
				buffer.trimToSize();
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "XML - clear stream node writer");
		}
	}
}
