package CVS.xml;

import CVS.LifecycleObject;
import CVS.util.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Feeds XmlParser text chunks of up to 1024 characters. Text given to setText is returned before the
 * stream is read again.
 */
public class XmlStreamReader extends LifecycleObject implements TextAccess {
	private String name;
	private String pending;
	private InputStream stream;
	private Reader reader;
	private char[] chars;
	private XmlParser builder;
	private LogManager log = null;

	public XmlStreamReader(InputStream stream, LogManager log) {
		this(null, stream, log);
	}

	public XmlStreamReader(String name, InputStream stream, LogManager log) {
		super();
		this.name = name;
		this.pending = null;
		this.stream = stream;
		this.log = log;
		builder = new XmlParser(this);
		reader = (stream == null) ? null : new InputStreamReader(stream);
		chars = new char[1024];
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		builder.release();

		stream = null;
		reader = null;
		log = null;
		super.release();
	}

	public InputStream getStream() {
		return stream;
	}

	/**
	 * Reads the root node from the underlying input stream.
	 *
	 * @return XmlNode - the root node
	 */
	public XmlNode getRoot() {
		return (builder == null) ? null : builder.readNode();
	}

	@Override
	public String getText() {
		String result = null;
		if (pending != null) {
			result = pending;
			pending = null; // cleanup after consuming
		}
		else if (stream != null) {
			try {
				// A read may return fewer characters than the buffer holds. End of stream (-1) leaves
				// result null. Bytes are decoded with the platform default charset.
				int length = reader.read(chars);
				if (length >= 0) {
					result = new String(chars, 0, length);
					if (log != null) {
						log.log("read", result);
					}
				}
			}
			catch (IOException ioex) {
				LogManager logger = log;
				if (logger != null) {
					logger.log("events", "XMLStreamReader[" + name + "] - disconnected");
					logger.log("read", "XMLStreamReader[" + name + "] - disconnected");
				}
			}
		}
		return result;
	}

	@Override
	public void setText(String text) {
		pending = text;
	}
}
