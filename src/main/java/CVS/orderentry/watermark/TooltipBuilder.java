/*
 * Builds HTML tooltip strings: a header band in a dark table, then a table with one row per hint,
 * in one or two columns. Both methods borrow a StringBuilder from StringBuilderPool and return it
 * after taking the string. Any failure while filling the tables is reported rather than thrown.
 */
package CVS.orderentry.watermark;

import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class TooltipBuilder
{
	private TooltipBuilder() {}

	/** Builds a styled HTML tooltip with a header and one centered column of rows. */
	public static String buildTooltip(String p_header, String[] p_hints)
	{
		// The borrowed builder is recycled only after toString, so the returned string does not
		// depend on later reuse of the pool.
		StringBuilder builder = StringBuilderPool.borrow();
		String result = null;

		builder.append("<html>");
		builder.append("<body style=\"margin:5; padding:0; background-color:#FFFFE0\">");

		// Only the tables sit inside the try, so the closing body and html tags are still appended
		// after a failure. A null p_hints array, for instance, yields the header band alone.
		try
		{
			builder.append("<table width=\"100%\" style=\"background-color:#263238; color:#F5F5F5\">");
			builder.append("<tr>");
			builder.append("<td style=\"text-align:center\">");
			builder.append("<strong>");
			// StringBuilder appends a null header as the text null.
			builder.append(p_header);
			builder.append("</strong>");
			builder.append("</td>");
			builder.append("</tr>");
			builder.append("</table>");

			builder.append("<table width=\"100%\" rules=\"cols\">");

			for (int i = 0; i < p_hints.length; i++)
			{
				builder.append("<tr>");

				String text = p_hints[i];
				// Null hints become empty cells, so the row count always equals the array length.
				if (text == null) text = "";

				builder.append("<td style=\"text-align:center\">");
				builder.append(text);
				builder.append("</td>");
				builder.append("</tr>");
			}

			builder.append("</table>");
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, TooltipBuilder.class, "WI - build tooltip");
		}

		builder.append("</body>");
		builder.append("</html>");
		result = builder.toString();
		StringBuilderPool.recycle(builder);
		return result;
	}

	/** Builds a styled HTML tooltip with a header and two columns of rows. */
	public static String buildTwoColumnTooltip(String p_header, String[] p_hints, String[] p_levels)
	{
		StringBuilder builder = StringBuilderPool.borrow();
		String result = null;

		builder.append("<html>");
		builder.append("<body style=\"margin:5; padding:0; background-color:#FFFFE0\">");

		try
		{
			builder.append("<table width=\"100%\" style=\"background-color:#263238; color:#F5F5F5\">");
			builder.append("<tr>");
			builder.append("<td style=\"text-align:center\">");
			builder.append("<strong>");
			builder.append(p_header);
			builder.append("</strong>");
			builder.append("</td>");
			builder.append("</tr>");
			builder.append("</table>");

			builder.append("<table width=\"100%\" rules=\"cols\">");

			// Rows stop at the shorter array. Three hints with two levels give two rows, and the
			// third hint is dropped.
			for (int i = 0; i < p_hints.length && i < p_levels.length; i++)
			{
				builder.append("<tr>");

				String label = p_hints[i];
				if (label == null) label = "";

				builder.append("<td style=\"text-align:left\">");
				builder.append(label);
				builder.append("</td>");

				String value = p_levels[i];
				if (value == null) value = "";

				builder.append("<td style=\"text-align:right\">");
				builder.append("<strong>");
				builder.append(value);
				builder.append("</strong>");
				builder.append("</td>");
				builder.append("</tr>");
			}

			builder.append("</table>");
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, TooltipBuilder.class, "WI - build tooltip");
		}

		builder.append("</body>");
		builder.append("</html>");
		result = builder.toString();
		StringBuilderPool.recycle(builder);
		return result;
	}
}
