package CVS.formula.validation;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;

/**
 * LaTeX expression parser.
 */
class FormulaParser implements Checker {

	/**
	 * Returns the diagnostics of all rows together; commented rows, blank rows and rows without "=
	 * " add nothing.
	 */
	@Override
	public ObjectListView parse(final IndicatorFormula formula, final ObjectListView orders) {
		String line;
		String expressionString;
		String prologue = "= ";
		String[] formulaRows;
		ObjectList diagnostics = new ObjectList();
		IssueDetail issueDetail;
		formulaRows = formula.getFormulaText().split("\n");
		for (int i = 0; i < formulaRows.length; i++) {
			line = formulaRows[i];
			// Only a '%' in the first column marks a comment; an indented '%' line is trimmed and
			// parsed.
			if (line.startsWith("%") || line.trim().length() == 0) continue; // do not parse commented and blank lines
			line = line.trim(); // remove leading and trailing blanks
			// get the expression
			line = line.substring(2, line.length() - 2).trim();
			// Backslash, underscore, space becomes a plain "_".
			line = line.replace("\\_ ", "_");
			// remove text before =
			int equal = line.indexOf(prologue);
			if (equal < 0) continue; // skip lines without "= "
			// create an issue detail
			issueDetail = new IssueDetail(ScopeKind.FUNCTION, formula.getName(), formula.getTooltip(), i + 1);
			// Only the text after the first "= " is checked; the left-hand side is ignored.
			expressionString = line.substring(equal + prologue.length()).trim();
			if (expressionString.length() > 0) diagnostics.addAll(this.parseExpression(expressionString, issueDetail));
		}
		return diagnostics.getView();
	}

	/**
	 * Same row scan as for formulas, differing only in the scope kind and in taking the label
	 * instead of the tooltip.
	 */
	@Override
	public ObjectListView parse(final Indicator indicator, final ObjectListView orders) {
		String line;
		String prologue = "= ";
		String expressionString;
		ObjectList diagnostics = new ObjectList();
		// get formula rows
		String[] formulaRows;
		IssueDetail issueDetail;
		formulaRows = indicator.getFormulaText().split("\n");
		for (int i = 0; i < formulaRows.length; i++) {
			line = formulaRows[i];
			if (line.startsWith("%") || line.trim().length() == 0) continue; // do not parse commented and blank lines
			line = line.trim(); // remove leading and trailing blanks
			// get the expression
			line = line.substring(2, line.length() - 2).trim();
			line = line.replace("\\_ ", "_");
			// remove text before =
			int equal = line.indexOf(prologue);
			if (equal < 0) continue; // skip lines without "= "
			// create an issue detail
			issueDetail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), i + 1);
			expressionString = line.substring(equal + prologue.length()).trim();
			if (expressionString.length() > 0) diagnostics.addAll(this.parseExpression(expressionString, issueDetail));
		}

		return diagnostics.getView();
	}

	/**
	 * Returns the diagnostics for one expression; an empty or all-space string yields none.
	 */
	private ObjectListView parseExpression(final String expressionString, final IssueDetail issueDetail) {
		String expression;
		String key;
		char ch;
		String part;
		int countEmptySquareBracketsError = 0;
		int i;
		ObjectList diagnostics = new ObjectList();
		ObjectList emptySquareBrackets;
		int opening;
		int closing;
		int lastPos;
		expression = expressionString;
		int pos = 0;
		int expressionLength = expressionString.length();
		int keyLength;
		for (; pos < expressionLength; pos++) {
			ch = expression.charAt(pos);
			if (ch != ' ') {
				// An operator ends this level, and the rest after it, minus leading spaces and
				// '?', is checked by a recursive call. Characters in neither list, such as '*',
				// are passed over like spaces.
				if (ch == '+' || ch == '-' || ch == '/' || ch == '<' || ch == '>' || ch == '=') {
					lastPos = pos + 1;
					for (i = lastPos; i < expressionLength; i++) {
						ch = expression.charAt(i);
						if (ch != ' ' && ch != '?') {
							lastPos = i;
							break;
						}
						else {
							lastPos = i + 1;
						}
					}
					if (lastPos < expressionLength) diagnostics.addAll(this.parseExpression(expression.substring(lastPos, expressionLength), issueDetail));
					break;
				}

				if (Character.isLetterOrDigit(ch) || ch == '.' || ch == '_' || ch == '\\' || ch == '{' || ch == '(' || ch == '[') {
					// Each level checks one token and hands the rest to a recursive call, so
					// recursion depth grows with the number of tokens. After this step pos points
					// just past the token.
					key = CVS.chart.latex.FormulaParser.extractName(expression.substring(pos, expressionLength));
					keyLength = key.length();
					pos+= keyLength;
					// LaTeX command without argument
					if (key.startsWith("\\") && !key.endsWith("}")) {
						if (pos < expressionLength) diagnostics.addAll(this.parseExpression(expression.substring(pos, expressionLength), issueDetail));
						break;
					}
					// Plain names, possibly followed by a bracketed parameter list.
					if (!key.startsWith("\\") && !key.startsWith("{") && !key.startsWith("(")) {
						if (key.endsWith("]")) {
							opening = key.indexOf('[');
							// The '[' directly before the final ']' means an empty list, as in
							// "x[]".
							if (opening == key.length() - 2) {
								// empty square brackets found
								diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_parameters_empty_square_brackets")));
							}
							else {
								// split the parameters inside the square brackets at the top level only
								emptySquareBrackets = CVS.chart.latex.FormulaParser.splitTopLevel(key.substring(opening, key.length()));
								for (i = 0; i < emptySquareBrackets.size(); i++) {
									part = ((String) emptySquareBrackets.get(i)).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									// Reported at most once per call, however many parameters are
									// empty.
									if (part.length() <= 0 && countEmptySquareBracketsError == 0) {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_parameter_inside_square_brackets")));
										countEmptySquareBracketsError = 1;
									}
								}
							}
						}
						// treat remaining expression
						if (pos < expressionLength) diagnostics.addAll(this.parseExpression(expression.substring(pos, expressionLength), issueDetail));
						break;
					}
					// "\}" (length 2) and "\^{}" are complete tokens with nothing inside to check.
					if (key.startsWith("\\") && key.endsWith("}") && (key.length() == 2 || key.equalsIgnoreCase("\\^{}"))) {
						if (pos < expressionLength) diagnostics.addAll(this.parseExpression(expression.substring(pos, expressionLength), issueDetail));
						break;
					}
					else
						if (key.startsWith("\\") && key.endsWith("}")) {
							// opening becomes the index of the first '{', or key.length() if there
							// is none; the prefix before it is the command name, compared
							// case-insensitively.
							opening = 0;
							while (opening < key.length()) {
								if (key.charAt(opening) == '{') break;
								opening++;
							}
							if (key.substring(0, opening).equalsIgnoreCase("\\sum_")) {
								//
								// \\sum_ used for summation: iterator, end value and expression groups
								//
								opening = this.findClosingDelimiter("{", key,"}", opening);
								// The lower group runs from the end of "\sum_" to just past its
								// closing brace, braces included. For "\sum_{i=1}^{n}{x_i}" it is
								// "{i=1}" (5 to 10), which is reduced to "i=1", and only the value
								// after the first '=' is checked.
								part = key.substring("\\sum_".length(), opening);
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										// The iterator name must not be empty, so an '=' at index
										// 0 is reported the same way as no '=' at all.
										i = part.indexOf('=');
										if (i > 0) {
											part = part.substring(1 + i, part.length());
											if (part.trim().length() > 0) {
												diagnostics.addAll(this.parseExpression(part, issueDetail));
											}
											else {
												diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_summation_iterator_value")));
											}
										}
										else {
											diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_summation_iterator_value")));
										}
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_summation_iterator_value")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_summation_iterator_value")));
								}
								// Starting at opening + 1 skips exactly one character, normally
								// '^', between the lower and upper groups; in the example the
								// upper group "{n}" spans 11 to 14.
								closing = this.findClosingDelimiter("{", key,"}", opening + 1);
								part = key.substring(opening + 1, closing);
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_summation_end_value")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_summation_end_value")));
								}
								// From here on opening no longer marks the first brace, so the
								// later command-name checks compare a longer prefix and do not
								// match this key.
								opening = closing;
								// The search starts one before closing, so the body group must
								// begin right at closing; in the example it finds "{x_i}" at 14
								// and returns 19.
								closing = this.findClosingDelimiter("{", key,"}", opening - 1);
								part = key.substring(opening, closing);
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_summation_expression")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_summation_expression")));
								}
							}
							// For \prod_, an empty or missing lower group is reported as a missing
							// start value, while a lower group with nothing after '=' is reported
							// as a missing iterator value.
							if (key.substring(0, opening).equalsIgnoreCase("\\prod_")) {
								//
								// \\prod_ used for product of a finite number of factors
								//
								opening = this.findClosingDelimiter("{", key,"}", opening);
								part = key.substring("\\prod_".length(), opening);
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										i = part.indexOf('=');
										if (i > 0) {
											part = part.substring(1 + i, part.length());
											if (part.trim().length() > 0) {
												diagnostics.addAll(this.parseExpression(part, issueDetail));
											}
											else {
												diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_product_iterator_value")));
											}
										}
										else {
											diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_product_iterator_value")));
										}
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_product_start_value")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_product_start_value")));
								}
								closing = this.findClosingDelimiter("{", key,"}", opening + 1);
								part = key.substring(opening + 1, closing);
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_product_end_value")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_product_end_value")));
								}
								// As with \sum_, opening no longer marks the first brace, so the
								// later name checks do not match this key.
								opening = closing;
								closing = this.findClosingDelimiter("{", key,"}", opening - 1);
								part = key.substring(opening, closing);
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_product_expression")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_product_expression")));
								}
							}
							if (key.substring(0, opening).equalsIgnoreCase("\\frac")) {
								closing = this.findClosingDelimiter("{",  key,  "}", opening);
								part = key.substring(opening, closing);
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_fraction_numerator")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_fraction_numerator")));
								}
								// The denominator group must start exactly where the numerator
								// group ends; for "\frac{a}{b}" the groups are "{a}" (5 to 8) and
								// "{b}" (8 to 11).
								part = key.substring(closing, this.findClosingDelimiter("{",  key,  "}", closing));
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_fraction_denumerator")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_fraction_denumerator")));
								}
							}
							if (key.substring(0, opening).equalsIgnoreCase("\\abs")) {
								closing = this.findClosingDelimiter("{", key,"}", opening);
								part = key.substring(opening, closing);
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_absolute_value_expression")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_absolute_value_expression")));
								}
							}
							// The prefix is everything before the first '{', so only a square root
							// written with the explicit "[2]" index is matched.
							if (key.substring(0, opening).equalsIgnoreCase("\\sqrt[2]")) {
								closing = this.findClosingDelimiter("{", key,"}", opening);
								part = key.substring(opening, closing);
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_square_root_expression")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_square_root_expression")));
								}
							}
							if (key.substring(0, opening).equalsIgnoreCase("\\begin")) {
								boolean countOddError = false;
								boolean countPairError = false;
								// The body is cut by fixed lengths, 13 for "\begin{cases}" and 11
								// for "\end{cases}", so the key is expected to be exactly one
								// cases environment.
								int divisorOffset = "\\begin{cases}".length();
								int decrement = "\\end{cases}".length();
								// split the cases body at the top-level " & " and " \\ " separators
								emptySquareBrackets = FormulaParser.splitCases(key.substring(divisorOffset, key.length() - decrement));
								// Parts alternate value and condition, so even indexes are values
								// and odd indexes are conditions; each kind reports an empty cell
								// at most once per environment.
								for (i = 0; i < emptySquareBrackets.size(); i++) {
									part = ((String) emptySquareBrackets.get(i)).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									if (part.length() <= 0) {
										if (i % 2 == 0 && !countPairError) {
											diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_branches_expression")));
											countPairError = true;
										}
										if (i % 2 == 1 && !countOddError) {
											diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_branches_expression")));
											countOddError = true;
										}
									}
								}
							}
							// treat remaining expression
							if (pos < expressionLength) diagnostics.addAll(this.parseExpression(expression.substring(pos, expressionLength), issueDetail));
							break;
						}
						if (key.startsWith("{")) {
							closing = this.findClosingDelimiter("{",  key,  "}", 0);
							part = key.substring(0, closing);
							// The character right after the first group decides its role: '_'
							// makes the group an indexed variable and '^' makes it a power base.
							// With any other character, only the group contents are checked.
							ch = key.charAt(closing);
							if (part.length() > 2) {
								part = part.substring(1, part.length() - 1).trim();
								if (part.length() > 0) {
									diagnostics.addAll(this.parseExpression(part, issueDetail));
								}
								else {
									if (ch == '_') diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_index_variable")));
									if (ch == '^') diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_power_base")));
								}
							}
							else {
								if (ch == '_') diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_index_variable")));
								if (ch == '^') diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_power_base")));
							}

							// The index group is searched from one past closing, which is just
							// after the '_'.
							if (ch == '_') {
								part = key.substring(closing + 1, this.findClosingDelimiter("{",  key,  "}", closing + 1));
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_index")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_index")));
								}
							}

							if (ch == '^') {
								part = key.substring(closing + 1, this.findClosingDelimiter("{",  key,  "}", closing + 1));
								if (part.length() > 2) {
									part = part.substring(1, part.length() - 1).trim();
									if (part.length() > 0) {
										diagnostics.addAll(this.parseExpression(part, issueDetail));
									}
									else {
										diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_exponent")));
									}
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_exponent")));
								}
							}
							// treat remaining expression
							if (pos < expressionLength) diagnostics.addAll(this.parseExpression(expression.substring(pos, expressionLength), issueDetail));
							break;
						}
						// The key is expected to end with its matching ')', so both end characters
						// are dropped.
						if (key.startsWith("(")) {
							if (key.length() > 2) {
								part = key.substring(1, key.length() - 1).trim();
								if (part.length() > 0) {
									diagnostics.addAll(this.parseExpression(part, issueDetail));
								}
								else {
									diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_round_brackets_expression")));
								}
							}
							else {
								diagnostics.add(new Diagnostic(Severity.ERROR, issueDetail, IndicatorMessages.message("id_miss_round_brackets_expression")));
							}
							// treat remaining expression
							if (pos < expressionLength) diagnostics.addAll(this.parseExpression(expression.substring(pos, expressionLength), issueDetail));
							break;
						}
				}
			}
		}
		return diagnostics.getView();
	}

	/**
	 * Finds the closing item that matches the first opening item found from the given position.
	 * When the closing item is a brace, a brace preceded by a backslash is not counted.
	 *
	 * @param openingItem opening item
	 * @param s string in which to perform the search
	 * @param closingItem closing item
	 * @param startPos position to start the search from
	 * @return the position just after the matching closing item, or -1 if there is none
	 */
	private int findClosingDelimiter(final String openingItem, final String s, final String closingItem, final int startPos) {
		int openingPos;
		int counter;
		int pos;
		int openingLength;
		int closingLength;
		String element1 = "";
		String element2 = "";
		char prev;
		boolean endSearch = false;
		boolean single = false; // true when the closing item is a brace
		if (closingItem.equalsIgnoreCase("}")) single = true;
		openingPos = s.indexOf(openingItem, startPos);
		if (openingPos < 0) return -1;
		// counter is the number of unmatched opening items. For "{a{b}}" from 0 it goes 1, 2, 1,
		// 0, and the result is 6.
		counter = 1;
		openingLength = openingItem.length();
		closingLength = closingItem.length();
		pos = openingPos;
		do {
			pos++;
			// If the end is reached before counter returns to 0, endSearch stays false and -1 is
			// returned.
			if (pos > s.length() - closingLength) break;
			// An opening item within the last closingLength characters is not counted.
			if (pos + openingLength <= s.length() - closingLength) {
				element1 = s.substring(pos, pos + openingLength);
			}
			else {
				element1 = "";
			}
			element2 = s.substring(pos, pos + closingLength);
			// 0x5c is the backslash character.
			prev = s.charAt(pos  - 1);
			if (!element1.equals("") && element1.equals(openingItem)) counter++;
			if (element2.equals(closingItem)) {
				if (closingLength > 1) counter--;
				if (closingLength == 1 && !single) counter--;
				if (closingLength == 1 && single && prev != 0x5c) counter--; // an escaped brace is not counted
			}
			endSearch = counter == 0;
		}
		while (!endSearch);
		return endSearch
				? pos + closingLength // position is over the last character
						: -1;
	}

	/**
	 * Splits the expression inside the {cases} environment.
	 * The splitting is done by the " & " and " \\ " sequences.
	 * It does not divide the sequences possibly present in nested {cases} environments.
	 *
	 * @param s the expression to be split
	 * @return the list containing the split parts of s
	 */
	private static ObjectList splitCases(final String s) {
		ObjectList result;
		String openItem;
		int openOffset;
		String closeItem;
		int closeOffset;
		int startIndex = 0;
		String ampersandItem;
		int splitOffsetAmpersand;
		boolean isInsideCases = false;
		String cRItem; // row separator
		int splitOffsetCR;
		int counter = 0; // here it is interpreted as number of open cases environments
		result = new ObjectList();
		openItem = "\\begin{cases}";
		openOffset = openItem.length();
		closeItem = "\\end{cases}";
		closeOffset = closeItem.length();
		ampersandItem = " & ";
		splitOffsetAmpersand = ampersandItem.length();
		cRItem = " \\\\ ";
		splitOffsetCR = cRItem.length();
		// For "a & c \\ b & d" the parts are "a", "c", "b", "d".
		for (int i = 0; i <= s.length() - 1; i++) {
			if (openOffset <= s.length() - i && s.startsWith(openItem, i)) {
				counter++;
				i = i + openOffset - 1;
				isInsideCases = true;
			}
			if (closeOffset <= s.length() - 1 && s.startsWith(closeItem, i)) {
				counter--;
				i = i + closeOffset - 1;
				if (counter == 0) {
					// end of {cases}
					isInsideCases = false;
				}
				else {
					isInsideCases = true;
				}
			}
			// Separators split only at nesting depth 0, so the cells of nested environments stay
			// inside one part.
			if (s.startsWith(ampersandItem, i) && !isInsideCases) {
				result.add(s.substring(startIndex, i));
				startIndex = i + splitOffsetAmpersand;
				i = i + splitOffsetAmpersand - 1;
			}
			if (s.startsWith(cRItem, i) && !isInsideCases) {
				result.add(s.substring(startIndex, i));
				startIndex = i + splitOffsetCR;
				i = i + splitOffsetCR - 1;
			}
			// The last part is added when the index reaches the last character. A trailing
			// separator gives an empty last part, and an empty string gives an empty list.
			if (i == s.length() - 1) {
				result.add(s.substring(startIndex, s.length()));
			}
		}
		return result;
	}
}
