/*
 * Read-only text pane that accumulates one report per tested scenario. logTest appends a header
 * with the scenario name, validity and whether the result can be rearranged. It then lists the
 * secondary order when the result is spread-ready, otherwise the primary order, and compares that
 * order with the scenario's expected strategy. appendSeparator writes a dashed divider between
 * reports.
 */
package CVS.multileg.tester;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.orderentry5.MultiLegOrder;
import CVS.orderentry5.MultiLegResult;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

class MultiLegLogger extends JTextPane {
	MultiLegLogger() {
		super();
		setEditable(false);
	}

	void logTest(MultiLegResult result, MultiLegScenario scenario)
			throws BadLocationException {
		StyledDocument styledDocument = getStyledDocument();
		// A new style is added on each call and given the pane's plain default font family and
		// size.
		Style style = addStyle("", null);
		StyleConstants.setFontFamily(style, getFont().getFamily());
		StyleConstants.setFontSize(style, getFont().getSize());
		String validText = result.isValid() ? "Valid Legs Sequence"
				: "Invalid Legs Sequence";
		boolean rearrangeble = result.isSpreadReady();
		String rearrangeText = rearrangeble ? "Rearrangeble"
				: "Not Rearrangeble";
		String expectedText = OrderTextFormatter.formatScenario(scenario);
		StringBuilder builder = new StringBuilder();
		builder.append("Testing: ");
		builder.append(scenario.getName());
		builder.append("\n");
		builder.append(validText);
		builder.append(" - ");
		builder.append(rearrangeText);
		builder.append("\n\n");
		// A rearrangeable result is reported through its secondary order, otherwise the primary
		// order is used; the same order is used for the legs, the output line and the match check.
		MultiLegOrder legOrder = rearrangeble ? result.getSecondary() : result
				.getPrimary();
		builder.append(rearrangeble ? "Rearranged Legs: " : "Original Legs: ");
		builder.append("\n");
		builder.append(OrderTextFormatter.formatLegs(legOrder));
		String outputText = OrderTextFormatter.formatOrder(legOrder);
		// The header is inserted before the foreground colour can change, so only the second block
		// turns red on a mismatch.
		styledDocument.insertString(styledDocument.getLength(), builder
				.toString(), style);
		final boolean matches = OrderTextFormatter.matchesOrder(scenario,
				legOrder);
		String matchText = matches ? "Matches Input Strategy: "
				: "Does Not Match Input Strategy: ";
		if (!matches) {
			// The red foreground affects only text inserted after this point, which is the match
			// line together with the expected and output texts.
			StyleConstants.setForeground(style, Color.RED);
		}
		builder = new StringBuilder();
		builder.append("\n");
		builder.append(matchText);
		builder.append("\n");
		builder.append("Expected: ");
		builder.append(expectedText);
		builder.append("\n");
		builder.append("Output:    ");
		builder.append(outputText);
		styledDocument.insertString(styledDocument.getLength(), builder
				.toString(), style);
	}

	void appendSeparator() {
		StringBuilder builder = new StringBuilder();
		builder.append("\n\n");
		builder.append("-------------------------");
		builder.append("\n\n");
		try {
			// The separator uses the pane's current character attributes, not the style from
			// logTest, so it is not coloured red.
			getDocument().insertString(getDocument().getLength(),
					builder.toString(), getCharacterAttributes());
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "MultiLegLogger.appendSeparator() - ");
		}
	}

	@Override
	public Font getFont() {
		return (FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
	}
	
	@Override
	public Dimension getPreferredSize() {
		// The preferred width is at least 200 pixels, and the preferred height is kept.
		int width = Math.max(200, super.getPreferredSize().width);
		return (new Dimension(width, super.getPreferredSize().height));
	}
}
