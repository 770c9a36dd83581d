package CVS.trades.recap2;

/**
 * Plain-text dump of recap objects. Nested children are written at indent+1.
 */
interface TextExportable
{
	/**
	 * output this object as text
	 * 
	 * @param builder
	 *            buffer to be appended by generated text
	 * @param indent
	 *            number of tabs to place before every new line
	 */
	public void appendText(StringBuilder builder, int indent);
}
