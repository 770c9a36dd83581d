/*
 * Holds one element of an XML-like tree: a name, attributes, optional CDATA and text, and a lazily
 * created child list. It can turn the tree into indented markup: toString runs computeLength to
 * size the XmlStringWriter buffer, then writeIndented walks the tree recursively with 5 more
 * spaces per level, borrowing a NodePool list for each child snapshot. clone round-trips through
 * toString and XmlParser2. isEqualTo compares name, attributes, text, CDATA and children in order,
 * ignoring createdAt.
 */
package CVS.xml;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * XmlNode provides data storage in the form of XML
 * tags. These tags can act as nodes in a tree (structure of nodes).
 * <p>
 * Each node can contain one textual value and several
 * key=value pairs called attributes.
 */
public class XmlNode extends LifecycleObject implements Serializable
{
	private String		name;
	private Vector		children;
	private AttributeMap	attributes;
	private String		cdata;
	private String		text;
	private long		createdAt = System.currentTimeMillis();

	/**
	 * Constructor using a data necessary to create
	 * this node fully.
	 */
	public XmlNode(String name)
	{
		// A null name becomes the string "null", so getCode and the name.length() calls in
		// computeLength and writeIndented never meet null.
		if (name == null) {
			name = "null";
		}

		this.name = name;

		children = null;

		// always initialize
		attributes = new AttributeMap();

		cdata = null;
		text = null;
	}

	/**
	 * For some objects is required to clear all structures
	 * when it is disposed. It should help GC.
	 */
	@Override
	public void release()
	{
		// Only the attribute map is released here; children, text and CDATA are left as they are.
		// The isReleased2 check makes a repeated call return at once.
		if (isReleased2()) {
			return;
		}

		attributes.release();
		super.release();
	}

	public String getCode()
	{
		return name;
	}

	/** signs which must be converted to enable use them as text */
	private static char ESCAPE_CHARS[] = { '"', '=', '<', '>' };

	public void setAttribute(String name, String value)
	{
		// A null name or value is ignored silently, leaving any existing attribute unchanged.
		if ((value == null) ||
			(name == null)) {
			return;
		}

		// remove escape characters
		if (name.indexOf(' ') >= 0) {
			// replace all escape characters
			name = name.replace(' ', '_');
		}

		// Names and values are written between double quotes without escaping, so each of " = < >
		// is replaced by '_' in both, and spaces in the name only. Example: name "my key" and
		// value "a<b" are stored as my_key = a_b.
		for (int i = 0; i < ESCAPE_CHARS.length; i++) {
			char ch = ESCAPE_CHARS[i];
			if (name.indexOf(ch) >= 0) {
				// replace all escape characters
				name = name.replace(ch, '_');
			}

			if (value.indexOf(ch) >= 0) {
				// replace all escape characters
				value = value.replace(ch, '_');
			}
		}

		attributes.put(name, value);
	}

	public void removeAttribute(String name)
	{
		attributes.remove(name);
	}

	public String getAttribute(String name)
	{
		return attributes.get(name);
	}

	public XmlAttributes getAttributes()
	{
		return attributes;
	}

	public void addChild(XmlNode node)
	{
		// Null and the node itself are ignored; the same child may be added twice and then appears
		// twice.
		if (node == null ||
			node == this) {
			return;
		}

		if (children == null) {
			children = new Vector (3);
		}

		children.addElement(node);
	}

	public void removeChild(XmlNode node)
	{
		if (node == null ||
			children == null) {
			return;
		}

		children.removeElement(node);
	}

	public void clearChildren()
	{
		if (children != null) {
			children.clear();
		}
	}

	public XmlNode getChild(String name)
	{
		if (children == null) {
			return null;
		}

		// Linear search for the first child with this name; a null argument matches nothing, since
		// getCode is never null.
		for (int i = 0; i < children.size(); i++) {
			XmlNode temp = (XmlNode)children.elementAt(i);
			if (temp.getCode().equals(name)) {
				return temp;
			}
		}

		return null;
	}

	/**
	 * One instance shared by all childless nodes; its add methods only report errors, so a child
	 * meant for one node cannot land in it.
	 */
	private static ReadOnlyNodeList EMPTY_CHILDREN =
		new ReadOnlyNodeList ();

	public Vector getChildren()
	{
		// The node's own Vector is returned, so changes made through it alter this node's
		// children.
		return children == null ?
			EMPTY_CHILDREN :
			children;
	}

	public int getChildCount()
	{
		return children == null ?
			0 :
			children.size();
	}

	@Override
	public String toString()
	{
		// The length only selects and sizes the writer buffer. recycle comes after
		// writer.toString() so the text is taken before a pooled buffer goes back.
		int length = this.length();
		XmlStringWriter writer = new XmlStringWriter(this, length);
		writeTo(writer);
		String result = writer.toString();
		writer.recycle();
		return result;
	}

	public void writeTo(XmlSink destination)
	{
		// Any Throwable from the sink is reported and swallowed, so the destination may hold a
		// partly written tree.
		try {
			writeIndented(0, destination);
		} catch (Throwable localError) {
			ErrorReporter.report(localError, getClass());
		}
	}

	public int length()
	{
		return computeLength(0);
	}

	/**
	 * Counts characters piece by piece following the layout of writeIndented, with children at
	 * indent + 5. Example: node a with attribute x="1" at indent 0 gives 2 for <a, 6 for the
	 * attribute and 3 for />\n, total 11, the length of <a x="1"/> plus newline.
	 */
	private int computeLength(int indent)
	{
		int length = 0;

		length += indent;

		// name
		length +=	1 +
				name.length();

		// attributes
		synchronized (attributes) {
			int attrCount = attributes.size();
			for (int i = 0; i < attrCount; i++) {
				XmlAttribute attr = attributes.getAttribute(i);

				length++;	// a space

				length +=	attr.getName().length() +
						2 +	// ="
						attr.getValue().length() +
						1;	// "
			}
		}

		if (((children == null) || (children.size() == 0)) &&
			(cdata == null) &&
			(text == null)) {
			length += 3;	// /> and new line
			return length;
		}

		length += 2;	// > and new line

		if (cdata != null) {
			length +=	9 +		// <![CDATA[
					cdata.length() +
					4;		// ]]>
		}

		if (text != null) {
			length +=	text.length();
			length++;		// new line
		}

		// children
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				XmlNode child = (XmlNode)children.elementAt(i);
				length += child.computeLength(indent + 5);
			}
		}

		length += indent;

		length +=	2 +
				name.length() +
				2;	// </ and > with new line

		return length;
	}

	private void writeIndented(int indent, XmlSink destination)
		throws IOException
	{
		for (int i = 0; i < indent; i++) {
			destination.writeString(" ");
		}
		destination.writeString("<");
		destination.writeString(name);

		synchronized (attributes) {
			int attrCount = attributes.size();
			for (int i = 0; i < attrCount; i++) {
				XmlAttribute attr = attributes.getAttribute(i);
				destination.writeString(" ");
				destination.writeString(attr.getName());
				destination.writeString("=\"");
				destination.writeString(attr.getValue());
				destination.writeString("\"");
			}
		}

		// after attributes
		if (((children == null) || (children.size() == 0)) &&
			(cdata == null) &&
			(text == null)) {
			destination.writeString("/>\n");
			return;
		} else {
			// When text is present it follows '>' directly and the closing tag gets no indent,
			// giving <a>hello</a> on one line. Otherwise the opening line ends with a newline.
			destination.writeString(text == null ?
				">\n" :
				">");
		}

		//cdata
		if (cdata != null) {
			// CDATA delimiters inside the value are swapped for the [CDATA_BEGINING] and
			// [CDATA_END] placeholders, which XmlParser turns back when reading, so the section is
			// not cut short.
			String cdataCopy = cdata;
			if (cdataCopy.contains("<![CDATA[")) {
				cdataCopy = cdataCopy.replace("<![CDATA[", "[CDATA_BEGINING]");
			}
			if (cdataCopy.contains("]]>")) {
				cdataCopy = cdataCopy.replace("]]>", "[CDATA_END]");
			}
			destination.writeString("<![CDATA[");
			destination.writeString(cdataCopy);
			destination.writeString("]]>\n");
		}

		// text
		if (text != null) {
			destination.writeString(text);
		}

		// children
		if (children != null) {
			ObjectList list = null;
			// Children are copied under the Vector's lock and written after it is dropped, so the
			// recursive writes do not hold the children locked.
			synchronized (children) {
				if (children.size() > 0) {
					list = NodePool.getInstance().acquire(children.size());
					list.addAll(children.iterator());
				}
			}

			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					XmlNode child = (XmlNode) list.get(i);
					child.writeIndented(indent + 5, destination);
				}

				NodePool.getInstance().release(list);
			}
		}

		if (text == null) {
			for (int i = 0; i < indent; i++) {
				destination.writeString(" ");
			}
		}
		destination.writeString("</");
		destination.writeString(name);
		destination.writeString(">\n");
	}

	public String getValue()
	{
		return cdata;
	}

	public void setCdata(String text)
	{
		cdata = TextUtils.removeNullChars(text);
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = TextUtils.removeNullChars(text);
	}

	@Override
	public Object clone()
	{
		// Copies by serializing and parsing the markup back, so the copy carries exactly what the
		// text form carries.
		XmlParser2 parser = new XmlParser2 ();
		XmlNode result = parser.parse(toString());
		parser.release();
		return result;
	}

	/**
	 * Compare two instances of XmlNode class with
	 * all children.
	 *
	 * @param  other	other XmlNode instance
	 * @return true if all data except time are equal
	 */
	public boolean isEqualTo(XmlNode other)
	{
		try {
			if (other == null) {
				return false;
			}

			if (this == other) {
				return true;
			}

			// name
			if (!name.equals(other.name)) {
				return false;
			}

			// attributes
			if (!attributes.contentEquals(other.attributes)) {
				return false;
			}

			if (!textEqual(this, other)) {
				return false;
			}

			if (!cdataEqual(this, other)) {
				return false;
			}

			// children
			if (!childrenEqual(this, other)) {
				return false;
			}

			return true;
		} catch (Throwable localError) {
		}

		return false;
	}

	private boolean childrenEqual(XmlNode a, XmlNode b)
	{
		// A missing child list and an empty one count as equal, so a node whose children were
		// cleared still equals a fresh node.
		if ((a.children == null) &&
			(b.children == null)) {
			return true;
		}

		if ((a.children == null) &&
			(b.children != null)) {

			if (b.children.size() == 0) {
				return true;
			} else {
				return false;
			}
		}

		if ((a.children != null) &&
			(b.children == null)) {

			if (a.children.size() == 0) {
				return true;
			} else {
				return false;
			}
		}

		if ((a.children != null) &&
			(b.children != null)) {

			if (a.children.size() != b.children.size()) {
				return false;
			}

			for (int i = 0; i < a.children.size(); i++) {
				XmlNode ca = (XmlNode)a.children.elementAt(i);
				XmlNode cb = (XmlNode)b.children.elementAt(i);
				if (!ca.isEqualTo(cb)) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	private boolean textEqual(XmlNode a, XmlNode b)
	{
		String sa = a.getText();
		String sb = b.getText();
		if (sa == sb) {
			return true;
		}

		if ((sa == null) ||
			(sb == null)) {
			return false;
		}

		return sa.equals(sb);
	}

	private boolean cdataEqual(XmlNode a, XmlNode b)
	{
		String ca = a.getValue();
		String cb = b.getValue();
		if (ca == cb) {
			return true;
		}

		if ((ca == null) ||
			(cb == null)) {
			return false;
		}

		return ca.equals(cb);
	}

}
