/*
 * Picks a parser for one log line by its first character or content, then checks the result by
 * comparing its string form with the line. Lines starting with "[" are cut so the text begins with
 * "[ord#"; "#" lines go to the detailed parser, and other lines mentioning Long or Short go to the
 * simple one. Any other line yields null.
 */
package CVS.orderentry4;

class LogLineParser implements ValueLookup {

	private static ValueLookup hashLineParser = new DetailedOrderParser();

	private static ValueLookup orderLineParser = new OrderLogParser();

	private static ValueLookup longShortParser = new SimpleOrderParser();

	@Override
	public Object lookup(String line) {

		ValueLookup parser = null;

		if(line.startsWith("[")) {
			int orderIndex = line.indexOf("ord#");
			if(orderIndex < 0) {
				return null;
			}
			parser = orderLineParser;
			line = "[" + line.substring(orderIndex);
		} else if(line.startsWith("#")) {
			parser = hashLineParser;
		} else if((line.contains("Long") || line.contains("Short"))) {
			parser = longShortParser;
		}

		Object result = (parser != null) ? parser.lookup(line) : null;

		// A mismatch is only printed to standard error; the result is still returned.
		if((result != null && !line.equals(result.toString()))) {

			System.err.println("Error while parsing log: ");
			System.err.println("INPUT  -> " + line);
			System.err.println("OUTPUT -> " + result);
		}

		return result;
	}
}
