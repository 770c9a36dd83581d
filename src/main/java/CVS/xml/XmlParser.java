/*
 * Pulls text chunks from a TextAccess and builds one top-level XmlNode per readNode call. Each
 * pass of the main loop finds the next '<' and gives any text before it to the innermost open
 * node. It then handles a comment, a <? ?> header, a CDATA section, an end tag or a start tag,
 * reading more chunks while a construct is incomplete. Open nodes sit on nodeStack; once it
 * empties, the root is returned and unread text goes back through setText. Malformed markup is
 * reported through EventReporter, and recoverNode yields the partial root.
 */
package CVS.xml;

import CVS.LifecycleObject;
import CVS.collections.ObjectStack;
import CVS.util.ErrorDestination;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.GcInvoker;
import CVS.util.LogDestination;

/**
 * A simple XML reader
 */
public class XmlParser extends LifecycleObject
{
	/**
	 * Chunk supplier: getText gives the next chunk or null at end of input, and setText receives
	 * text left after a finished node. release sets it to null.
	 */
	private TextAccess	source;
	/**
	 * Open elements with the root at the bottom; created lazily, cleared at the start of each
	 * readNode and reused across calls.
	 */
	private ObjectStack	nodeStack;

	public XmlParser(TextAccess source)
	{
		this.source = source;

		nodeStack = null;
	}

	/**
	 * For some objects is required to clear all structures
	 * when it is disposed. It should help GC.
	 */
	@Override
	public synchronized void release()
	{
		if (isReleased2()) {
			return;
		}

		// After this, readNode returns null at once, and recoverNode returns null because
		// nodeStack is null.
		if (nodeStack != null) {
			nodeStack.destroy();
			nodeStack = null;
		}

		source = null;

		super.release();
	}

	// returns null if this object is released, so no parsing
	// is done then
	private ObjectStack getStack()
	{
		if (isReleased2()) {
			return null;
		}

		if (nodeStack == null) {
			nodeStack = new ObjectStack();
		} else {
			nodeStack.clear();
		}

		return nodeStack;
	}

	public synchronized XmlNode readNode()
	{
		// text is the working buffer and start the cursor into it. textChanged marks that text
		// grew or the cursor moved, so the next pass cuts off the consumed prefix.
		String text = null;
		boolean textChanged = false;
		int start = 0;
		TextAccess chunk = source;

		if (chunk == null) {
			return null;
		}

		XmlNode result = null;
		ObjectStack stack = getStack();
		if (stack == null) {
			return null;
		}

		try {
			text = chunk.getText();
			if (text == null) {
				return null;
			}

			int endPos;
			int len;
			int nextTagPos, nameEnd;
			int commentLengthBegin = "<!--".length();
			int commentLengthEnd = "-->".length();
			int headerLengthBegin = "<?".length();
			int headerLengthEnd = "?>".length();
			int cdataLengthBegin = "<![CDATA[".length();
			int cdataLengthEnd = "]]>".length();

			while (true) {
				if (textChanged) {
					textChanged = false;
					text = text.substring(start);
					start = 0;
				}

				StringBuilder tempBuffer = null;

				// Each construct leaves start on its closing '>', and that character is stepped
				// over here. Example: <!--x--> at 0 finds "-->" at 5, so start = 5 + 3 - 1 = 7.
				if (text.charAt(start) == '>') {
					// text couldn't start with '>'
					start++;
				}

				// find the next tag, collect the text before it
				int startPos;
				// While no '<' remains, the rest is kept as pending text and the next chunk read.
				// At end of input null is returned and any node being built is dropped.
				while ((startPos =
					text.indexOf('<', start)) < 0) {
					if (tempBuffer == null) {
						tempBuffer = new StringBuilder(text.length() - start);
					}

					tempBuffer.append(text.substring(start));
					start = 0;

					text = chunk.getText();
					if (text == null) {
						stack.clear();
						return null;
					}
				}

				// skip whitespace before the tag
				for (; start < startPos; start++) {
					if (!Character.isWhitespace(
						text.charAt(start))) {
						break;
					}
				}

				if (start < startPos) {
					if (tempBuffer == null) {
						tempBuffer = new StringBuilder(startPos - start);
					}

					tempBuffer.append(text.substring(start, startPos));
				}

				if (tempBuffer != null) {
					// Trimmed text goes to the innermost open node. Whitespace-only text and text
					// outside any open node are dropped, and since setText replaces, text split
					// around child elements keeps only its last piece.
					String textData = tempBuffer.toString().trim();
					if ((textData.length() > 0) &&
						!stack.isEmpty()) {
						XmlNode parentNode = (XmlNode)stack.peek();
						parentNode.setText(textData);
					}
				}

				// end of setting text, now continue with
				// main tag

				len = text.length();

				// prevent IndexOutOfBounds exception
				while (	((startPos + commentLengthBegin) >= len) ||
					((startPos + headerLengthBegin) >= len) ||
					((startPos + cdataLengthBegin) >= len)) {
					// chunk does not contain all needed data
					endPos = text.indexOf('>', startPos + 1);
					// Chunks are appended only while at most 8 characters follow the '<', a limit
					// set by the 9-character "<![CDATA[" test, and no '>' follows yet; a short
					// complete tag such as <a/> stops this loop.
					if (endPos >= 0) {
						break;
					}

					String newText = chunk.getText();
					if (newText == null) {
						// cannot continue
						break;
					}

					text += newText;
					len = text.length();
					textChanged = true;
				}

				if (((startPos + commentLengthBegin) < len) &&
					regionMatches(text, "<!--", startPos)) {
					// a comment
					boolean ok = true;
					// A comment without "-->" grows in a StringBuilder chunk by chunk. startCheck
					// restarts the search 3 characters before the new chunk, so a "-->" split
					// across two chunks is still found.
					if ((endPos = text.indexOf("-->", startPos + 1)) < 0) {
						// 10 * 1024 * 1024 = 10,485,760 characters counted from the comment start;
						// beyond that the comment is treated as unclosed.
						long maxSize = 10L * 1024L * 1024L;

						int startCheck = startPos + 1;

						StringBuilder sb = new StringBuilder(text);
						do {
							if (len - startPos > maxSize) {
								// don't allow to allocate too
								// much memory in case of
								// unclosed comment
								ok = false;
								// Parsing resumes at the next '<' after the comment start, or 9
								// characters past it if there is none; ok = false keeps that start
								// from being overwritten below.
								start =
									sb.indexOf("<",
										startPos+1);

								if (start < 0) {
									start = startPos +
									cdataLengthBegin;
								}
								endPos = start - 1;
								textChanged = true;

								XmlNode requiredNode =
									(XmlNode)stack.peek();

								String msg = "XML parsing error - " +
									"unclosed comment " +
									"block in node:";
								msg += (requiredNode == null) ?
									null :
									requiredNode.getCode();

								EventReporter.report(
									"XML parsing error",
									this.getClass(),
									msg,
									LogDestination.SERVER,
									(byte) 0,
									(byte) 0,
									(byte) 1);
								break;
							}

							String newText = chunk.getText();
							if (newText == null) {
								// cannot continue
								stack.clear();
								return null;
							}

							sb.append(newText);
							len = sb.length();
							textChanged = true;

							startCheck = Math.max(startCheck,
								(len -
									newText.length() -
									commentLengthEnd));

						} while ((endPos =
							sb.indexOf("-->",
								startCheck)) < 0);

						text = sb.toString();
					}

					if (ok) {
						start = endPos + commentLengthEnd - 1;
					}

					continue;
				} else if (((startPos + headerLengthBegin) < len) &&
					regionMatches(text, "<?", startPos)) {
					// a header
					boolean ok = true;
					// The header adds nothing to the tree. Chunks are read until "?>" appears, but
					// a later '<' before any "?>" marks the header unclosed, and parsing resumes
					// at that '<'.
					int startCheck = startPos + 1;
					while ((endPos = text.indexOf("?>", startCheck)) < 0) {
						if (text.indexOf('<', startPos + 1) < 0) {
							// no tag start char - can continue
							String newText = chunk.getText();

							if (newText == null) {
								// cannot continue
								stack.clear();
								return null;
							}

							text += newText;
							len = text.length();
							textChanged = true;

							startCheck = Math.max(startCheck,
								(len -
									newText.length() -
									headerLengthEnd));
						} else {
							// unclosed tag!
							ok = false;
							start =
								text.indexOf('<',
									startPos + 1);
							endPos = start - 1;
							textChanged = true;

							XmlNode requiredNode =
								(XmlNode)stack.peek();

							String msg = "XML parsing error - " +
								"unclosed header " +
								"block in node:";
							msg += (requiredNode == null) ?
								null : requiredNode.getCode();

							EventReporter.report(
								"XML parsing error",
								this.getClass(),
								msg,
								LogDestination.SERVER,
								(byte) 0,
								(byte) 0,
								(byte) 1);

							break;
						}
					}

					if (ok) {
						start = endPos + headerLengthEnd - 1;
					}

					continue;
				} else if (((startPos + cdataLengthBegin) < len) &&
					regionMatches(text, "<![CDATA[", startPos)) {
					// a cdata

					boolean ok = true;
					// Same chunk growth, split-delimiter search and 10 MiB limit as for comments.
					if ((endPos = text.indexOf("]]>", startPos + 1)) < 0) {
						long maxSize = 10L * 1024L * 1024L;

						int startCheck = startPos + 1;

						StringBuilder sb = new StringBuilder(text);
						do {
							if ((len - startPos) > maxSize) {
								// don't allow to allocate too
								// much memory in case of
								// unclosed cdata
								ok = false;
								start =
									sb.indexOf("<",
										startPos+1);

								if (start < 0) {
									start = startPos +
									cdataLengthBegin;
								}

								endPos = start - 1;
								textChanged = true;

								XmlNode requiredNode =
									(XmlNode)stack.peek();

								String msg = "XML parsing error - " +
									"unclosed CDATA " +
									"block in node:";
								msg += (requiredNode == null) ?
									null :
									requiredNode.getCode();

								EventReporter.report(
									"XML parsing error",
									this.getClass(),
									msg,
									LogDestination.SERVER,
									(byte) 0,
									(byte) 0,
									(byte) 1);
								break;
							}

							String newText = chunk.getText();
							if (newText == null) {
								// cannot continue
								stack.clear();
								return null;
							}

							sb.append(newText);
							len = sb.length();
							textChanged = true;

							startCheck = Math.max(startCheck,
								(len -
									newText.length() -
									cdataLengthEnd));

						} while ((endPos =
							sb.indexOf("]]>",
								startCheck)) < 0);

						text = sb.toString();
					}

					if (ok) {
						start = endPos + cdataLengthEnd - 1;
					}

					// the 'result' should be set before
					// this
					if (!stack.isEmpty()) {
						// The CDATA goes to the innermost open node after undoing the placeholders
						// XmlNode.writeIndented writes for nested delimiters. A later section
						// replaces it, and CDATA outside any node is dropped.
						XmlNode parent = (XmlNode)stack.peek();
						String value = text.substring(startPos + cdataLengthBegin, endPos);

						if (value.contains("[CDATA_BEGINING]")) {
							value = value.replace("[CDATA_BEGINING]", "<![CDATA[");
						}

						if (value.contains("[CDATA_END]")) {
							value = value.replace("[CDATA_END]", "]]>");
						}

						parent.setCdata(value);
					}
				} else {
					// there is a main tag - '<'
					boolean ok = true;
					int startCheck = startPos + 1;
					// Chunks are read until '>' follows the '<'. If another '<' shows up first,
					// the tag is reported as unclosed, with the text between the two, and skipped.
					while ((endPos = text.indexOf('>', startCheck)) < 0) {
						if (text.indexOf('<', startPos + 1) < 0) {
							// no tag start char - can continue
							String newText = chunk.getText();

							if (newText == null) {
								// cannot continue
								stack.clear();
								return null;

							}

							text += newText;
							len = text.length();
							textChanged = true;

							startCheck = Math.max(startCheck, len - newText.length() - 1);
						} else {
							// unclosed tag!
							ok = false;
							start = text.indexOf('<', startPos + 1);
							endPos = start - 1;
							textChanged = true;

							XmlNode requiredNode = (XmlNode)stack.peek();

							String problemText = text.substring(startPos, endPos + 1);
							String msg = "XML parsing error - unclosed tag in node:";
							msg += (requiredNode == null) ? null : requiredNode.getCode();
							msg += " :" + problemText;

							EventReporter.report(
								"XML parsing error",
								this.getClass(),
								msg,
								LogDestination.SERVER,
								(byte) 0,
								(byte) 0,
								(byte) 1);

							break;
						}
					}

					if (!ok) {
						continue;
					}

					start = endPos;

					// now check if it is '</'
					nextTagPos = text.indexOf('<', startPos + 1);
					// If another '<' lies before the '>', parsing starts from it: in "<a <b>" the
					// tag read is <b> and "<a " is discarded.
					if ((nextTagPos >= 0) && (nextTagPos < endPos)) {
						startPos = nextTagPos;
					}

					if (((startPos + 2) < len) &&
						regionMatches(text, "</", startPos)) {
						// end tag

						String name =
							text.substring(startPos + 2, endPos).trim();

						String left = "";
						// Pops until the matching start tag. Skipped nodes are already attached to
						// their parents, so they stay in the tree and are only reported. If no
						// open node matches, the bottom node goes back for recoverNode, whose result
						// readNode returns.
						XmlNode bottom = null;
						// Example: with root, a, b open, "</a>" pops b, reports "b", then pops a,
						// which becomes result. A stray "</x>" pops all three, reports "b, a,
						// root[END]" and recovers from root.
						do {
							result = (XmlNode)stack.pop();
							if (result == null) {
								break;
							}
							bottom = result;

							if (result.getCode() == null) {
								continue;
							}

							if (result.getCode().equals(name)) {
								break;
							}

							if (left.length() > 0) {
								left += ", ";
							}
							left += result.getCode();
						} while (true);

						if (left.length() > 0) {
							if (result == null) {
								left += "[END]";
							}

							String msg = "XML parsing error - unexpected end tag:";
							msg += name + " : " + left;
							EventReporter.report(
								"XML parsing error",
								this.getClass(),
								msg,
								LogDestination.SERVER,
								(byte) 0,
								(byte) 0,
								(byte) 1);
						}


						// With nothing open, a stray end tag leaves bottom null, so recoverNode
						// finds an empty stack and readNode returns null.
						if (result == null) {
							// an error!
							if (bottom != null) {
								stack.push(bottom);
							}
							return recoverNode(text);
						}
					} else {
						// probably a root tag

						// check where is 'name' ending
						nameEnd = -1;
						// nameEnd is the first whitespace after '<'. If none comes before '>', the
						// name ends at '>' or at the '/' of "/>", so <br/> gives br and <a x="1">
						// gives a.
						for (int i = (startPos + 1);
							i < text.length(); i++) {
							if (Character.isWhitespace(
								text.charAt(i))) {
								nameEnd = i;
								break;
							}
						}

						if ((nameEnd < 0) || (nameEnd > endPos)) {
							// this tag hasn't atributes!
							nameEnd = text.indexOf('>', startPos + 1);
							if (text.charAt(nameEnd - 1) == '/') {
								nameEnd--;
							}
						}

						String tag = text.substring(
							startPos + 1, nameEnd).trim();

						// create the node and attributes
						result = new XmlNode(tag);
						// Each round takes the next '=' and the double-quoted value after it; the
						// name is the trimmed text since the previous closing quote. The loop
						// stops when an '=' or either quote is absent or lies past '>'. Example:
						// <n a="1" b = "2"> yields a=1 and b=2.
						do {
							int equal =
								text.indexOf('=', nameEnd + 1);
							if ((equal < 0) ||
								(equal > endPos)) {
								break;
							}

							startPos =
								text.indexOf('\"',
									equal + 1);
							if ((startPos < 0) ||
								(startPos > endPos)) {
								break;
							}

							int quote2 =
								text.indexOf('\"',
									startPos + 1);
							if ((quote2 < 0) ||
								(quote2 > endPos)) {
								break;
							}

							// in name can be whitespaces
							String attrName =
								text.substring(nameEnd+1, equal).trim();
							String attrValue =
								text.substring(startPos+1, quote2);

							result.setAttribute(attrName, attrValue);
							nameEnd = quote2;

						} while (true);

						// The node is attached to its parent as soon as its start tag is read, so
						// it stays in the tree even if never closed.
						XmlNode aux = null;
						if (!stack.isEmpty()) {
							aux = (XmlNode)stack.peek();
							aux.addChild(result);
						}

						// check if this is a 'single' tag
						if (!regionMatches(text, "/>", endPos - 1)) {
							stack.push(result);
						}
					}
				}

				// An empty stack means the root has just been completed, by its end tag or as a
				// self-closing tag. Text after its '>' is handed back: "<a/><b/>" returns a and
				// passes "<b/>" on for the next call.
				if (stack.isEmpty()) {
					if (start < (text.length() - 1)) {
						String temp = text.substring(start + 1);
						chunk.setText(temp);
					}

					stack.clear();
					return(result);
				}
			}
		} catch (Throwable localError) {
			// Any exception, such as an index past the end of truncated text, lands here;
			// recoverNode returns the bottom open node, if any, before the error is reported.
			XmlNode result2 = recoverNode(text);

			GcInvoker.collect();

			System.err.println("read XML node: " + localError.getLocalizedMessage());
			ErrorReporter.report(localError, this.getClass(),
				"At read XML node. The error was catched and " +
				"the stack was cleared",
				false, ErrorDestination.SERVER, (byte) 0,
				(byte) 0, (byte) 1);

			return result2;
		}
	}

	/**
	 * Bounds-checked prefix test that returns false instead of throwing, e.g. "</" tested at the
	 * last index of the text.
	 */
	private boolean regionMatches(String text, String prefix, int start)
	{
		// check indexes
		if ((start < 0) ||
			((prefix.length() + start) > text.length())) {
			return false;
		}

		int length = prefix.length();
		for (int i = 0; i < length; i++) {
			if (text.charAt(start + i) != prefix.charAt(i)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Called after an error in XML: takes the bottom node from
	 * the stack and skips the input up to the end tag of this node.
	 */
	private XmlNode recoverNode(String text)
	{
		if (nodeStack == null) {
			// already destroyed
			return null;
		}

		XmlNode temp = null;
		try {
			// get the bottom node (with name) in 'temp'
			while (!nodeStack.isEmpty()) {
				// Popping until empty leaves the root, the first node pushed, in temp.
				temp = (XmlNode)nodeStack.pop();
			}
		} catch (Throwable localError2) {
			System.err.println("read XML node - get bottom node: " + localError2.getLocalizedMessage());
		}

		// here in all cases the stack could be cleared
		nodeStack.clear();

		try {
			// Input is skipped only when the recovered node has children; otherwise no text is
			// handed back through setText.
			if ((temp != null) &&
				(temp.getChildren().size() > 0)) {
				String endString = "</" + temp.getCode();
				int pos = -1;
				// While "</name" is absent, only the last endString.length() characters are kept
				// before the next chunk is appended. A marker split across two chunks still
				// matches, and earlier text is discarded.
				while ((pos = text.indexOf(endString)) < 0) {
					// cut near the end and save
					text = text.substring(
						Math.max(0, text.length() -
							endString.length()));

					// read new chunk
					String textTmp = source.getText();
					if (textTmp == null) {
						// no (new) string could be
						// read - cannot continue
						break;
					}
					text += textTmp;
				}

				if (pos >= 0) {
					String endText = text.substring(pos);

					int pos2 = -1;
					// What follows the '>' closing this end tag goes back to the source; a chunk
					// read while looking for '>' replaces endText rather than extending it.
					while ((pos2 = endText.indexOf(">")) < 0) {
						// read new chunk
						String textTmp = source.getText();
						if (textTmp == null) {
							// no (new) string read
							// cannot continue
							break;
						}

						endText = textTmp;
					}

					if (pos2 >= 0) {
						endText = endText.substring(
							pos2 + 1);
						source.setText(endText);
					}
				}
			}
		} catch (Throwable localError2) {
			System.err.println("read XML node - clear socket: " + localError2.getLocalizedMessage());
		}

		return temp;
	}
}
