/*
 * Validates the right-hand side of each assignment line in a formula's text and reports one ERROR
 * diagnostic for each line whose value does not alternate operands and operators. Both parse
 * overloads walk the lines in the same way and differ only in the scope and names they put into
 * the IssueDetail. isValidExpression is a recursive scanner: it consumes one token or operator,
 * re-checks the remainder, and carries a flag saying whether an operator must come next.
 * findMatchingBrace locates the brace groups of \frac, \sum_, \prod_ and similar commands, and
 * splitCaseRows breaks a cases block into cells that are checked one by one.
 */
package CVS.formula.validation;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;
import CVS.chart.latex.FormulaParser;

/**
 * This class checks the assignment elements in given formula.
 */
class AssignmentChecker implements Checker {

	/**
	 * Issues found here are scoped to ScopeKind.FUNCTION and labelled with the formula's display
	 * text and tooltip. The reported line is lIndex + 1, counted over the raw split, so comment
	 * and blank lines keep their places in the numbering.
	 */
	@Override
	public ObjectListView parse(IndicatorFormula formula, ObjectListView paramSequence) {
		ObjectList results = new ObjectList();
		String formulaContent = formula.getFormulaText();
		String[] lines = formulaContent.split("\n");
		for (int lIndex = 0; lIndex < lines.length; ++lIndex) {
			String line = lines[lIndex];
			// Only a line whose very first character is '%' is skipped, so an indented '%' line is
			// still parsed.
			if (!line.startsWith("%") && line.trim().length() != 0) { // skip comment and empty lines
				// Each remaining line is expected to carry a two-character delimiter at both ends,
				// which substring(2, length - 2) removes, so a trimmed line shorter than four
				// characters makes substring throw. A backslash-underscore followed by a space is
				// then folded into a plain underscore.
				String strippedContent = line.trim().substring(2, line.trim().length() - 2).trim().replace("\\_ ", "_");
				String equalSign = "= ";
				// Only the first "= " matters: everything after it is the assigned value, and the
				// left-hand side is not checked. A line without "= " produces no diagnostic.
				int idx = strippedContent.indexOf(equalSign); // check whether line contains '= '
				if (idx >= 0) { // contains '='
					String formulaAssignment = strippedContent.substring(idx + equalSign.length(),
							strippedContent.length()).trim();
					int index = 0;
					// The value is checked with needOpCheck false because it must open with an
					// operand. For example "a + b" passes, while "a b" fails because b arrives
					// where an operator is required.
					boolean isCorrect = isValidExpression(formulaAssignment, false);
					if (!isCorrect) {
						IssueDetail issueDetail = new IssueDetail(ScopeKind.FUNCTION, formula.getDisplayText(),
								formula.getTooltip(), lIndex + 1);
						results.add(new Diagnostic(Severity.ERROR, issueDetail,
								IndicatorMessages.message("id_operator_miss_in_assign_value")));
					}
				}
			}
		}
		return results.getView();
	}

	/**
	 * Same walk as the formula overload, but issues are scoped to ScopeKind.INDICATOR and named by
	 * the indicator's name and label.
	 */
	@Override
	public ObjectListView parse(Indicator indicator, ObjectListView paramSequence) {
		ObjectList results = new ObjectList();
		String formulaContent = indicator.getFormulaText();
		String[] lines = formulaContent.split("\n");
		for (int lIndex = 0; lIndex < lines.length; ++lIndex) {
			String line = lines[lIndex];
			if (!line.startsWith("%") && line.trim().length() != 0) { // skip comment and empty lines
				String strippedContent = line.trim().substring(2, line.trim().length() - 2).trim().replace("\\_ ", "_");
				String equalSign = "= ";
				int idx = strippedContent.indexOf(equalSign); // check whether line contains '= '
				if (idx >= 0) { // contains '='
					String formulaAssignment = strippedContent.substring(idx + equalSign.length(),
							strippedContent.length()).trim();
					int index = 0;
					boolean isCorrect = isValidExpression(formulaAssignment, false);
					if (!isCorrect) {
						IssueDetail issueDetail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
								indicator.getLabel(), lIndex + 1);
						results.add(new Diagnostic(Severity.ERROR, issueDetail,
								IndicatorMessages.message("id_operator_miss_in_assign_value")));
					}
				}
			}
		}
		return results.getView();
	}

	/*
	 * check whether the expression is legal of formula in math format
	 */
	private boolean isValidExpression(String expr, boolean needOpCheck) {
		// needOpCheck is true when the previous token was an operand, so the next non-space item
		// must be an operator or relation. Each call judges only the first token or operator,
		// hands the rest to a recursive call and breaks out of the loop. The empty string is
		// valid, while a non-empty string of only spaces returns false because nothing sets the
		// result.
		boolean isCorrect = false;
		int leng = expr.length(); // expression length
		if (!(leng > 0)) {
			isCorrect = true;
		} else {
			for (int charIndex = 0; charIndex < leng; ++charIndex) {
				char eachChar = expr.charAt(charIndex);
				if (eachChar != ' ') {
					// A letter, a digit or one of . _ \ { ( [ @ starts an operand or command.
					// FormulaParser.extractName returns that token, and charIndex is moved past
					// its trimmed length, so the remainder starts right after it.
					if (Character.isLetterOrDigit(eachChar) || eachChar == '.' || eachChar == '_' || eachChar == '\\'
							|| eachChar == '{' || eachChar == '(' || eachChar == '[' || eachChar == '@') { // judge
																											// whether
																											// contains
																											// Greek
																											// letters
																											// in LaTeX
																											// code and
																											// deal with
																											// them. like
																											// \_theta,
																											// \circ,
																											// \book,
																											// \^12...,
																											// x....,
																											// "(...",
																											// @T1, Sum
																											// symbols,
																											// frac,
																											// parentheses,
																											// like
																											// \simeq
																											// and other
																											// mapping
																											// values,
																											// etc.
						String trimLeft = FormulaParser.extractName(expr.substring(charIndex, leng)).trim();
						charIndex += trimLeft.length();
						// Two-character escapes other than \%, as well as \textbackslash and \^{},
						// count as neither operand nor operator: the rest is checked with the same
						// needOpCheck value, so they never change whether an operator is expected.
						if (trimLeft.startsWith("\\")
								&& ((trimLeft.length() == 2 && !trimLeft.equalsIgnoreCase("\\%"))
										|| trimLeft.equalsIgnoreCase("\\textbackslash")
										|| (trimLeft.endsWith("}") && trimLeft.length() == 2)
										|| trimLeft.equalsIgnoreCase("\\^{}"))) { // for cases like \_12ab x+y, need to
																				// consider x and xy following the
																				// variable
							if (needOpCheck) { // the part after first variable
								if (charIndex < leng) {
									isCorrect = isValidExpression(
											expr.substring(charIndex, leng), true);
								} else {
									isCorrect = true;
								}
							}
							if (!needOpCheck) { // the part before first variable
								if (charIndex < leng) {
									isCorrect = isValidExpression(
											expr.substring(charIndex, leng), false);
									break;
								} else {
									isCorrect = true;
								}
							}
							break;
						} else if (trimLeft.startsWith("\\pi")) {
							// A token beginning with \pi is an operand: it is rejected where an
							// operator is expected, and otherwise the rest must continue with an
							// operator.
							if (needOpCheck) { // the part after first variable
								isCorrect = false;
								break;
							} else { // the part before first variable
								if (charIndex < leng) {
									isCorrect = isValidExpression(
											expr.substring(charIndex, leng), true);
									break;
								} else {
									isCorrect = true;
									break;
								}
							}
						} else if (trimLeft.startsWith("\\") && !trimLeft.endsWith("}")) { // check like
																							// 1\ a , a + 2 \ b ,
																							// but x\ 2\ x is not
																							// allowed
							if (charIndex < leng) {
								// Any other backslash command not ending in a brace leaves an
								// operand still expected, so the rest is checked with needOpCheck
								// false.
								isCorrect = isValidExpression(expr.substring(charIndex, leng),
										false);
								break;
							} else {
								isCorrect = true;
								break;
							}
						} else {
							// From here on the token is an operand: a plain name or number, a
							// braced group, a parenthesised group or a backslash command ending in
							// '}'. Meeting one where an operator is required fails at once.
							if (needOpCheck && (trimLeft.startsWith("\\") && trimLeft.endsWith("}") || !trimLeft.startsWith("\\"))) {
								isCorrect = false;
								break;
							}
							if (!needOpCheck && (!trimLeft.startsWith("\\") || (trimLeft.startsWith("\\") && trimLeft.endsWith("}")))) {
								// isCorrect starts false here, so a backslash command ending in
								// '}' whose prefix matches none of the commands handled below
								// stays invalid. A plain token without a trailing ']' is accepted
								// directly.
								isCorrect = false;
								if (!trimLeft.startsWith("\\") && !trimLeft.startsWith("{") && !trimLeft.startsWith("(")) {
									if (trimLeft.endsWith("]")) { // indexed term: check each element inside the
																	// brackets
										String upElement = trimLeft.substring(trimLeft.indexOf('['), trimLeft.length());
										if (upElement.length() > 2) {
											boolean outputPart = true;
											boolean inputPart = false;
											ObjectList terms4Element = FormulaParser
													.splitTopLevel(upElement);
											for (int elemIndex = 0; elemIndex < terms4Element
													.size(); ++elemIndex) {
												String elem = ((String) terms4Element
														.get(elemIndex)).trim();
												if (elem.length() > 0) {
													inputPart = isValidExpression(elem, false);
												} else {
													inputPart = true;
												}
												if (inputPart == false) {
													outputPart = false;
													break;
												}
											}
											isCorrect = outputPart;
										} else {
											isCorrect = true;
										}
									} else {
										isCorrect = true;
									}
								}
							}
							/*
							 * check variables like \\alpha and other LaTeX symbols
							 */
							if (trimLeft.startsWith("\\")) {
								// leftLim is the index of the first '{', or the token length if
								// there is none. The text before it names the command and is
								// compared case-insensitively.
								int leftLim = 0;
								while (leftLim < trimLeft.length() && trimLeft.charAt(leftLim) != '{') {
									leftLim += 1;
								}
								/* sum and product: check lower bound, upper bound and body */
								if (trimLeft.substring(0, leftLim).equalsIgnoreCase("\\sum_")
										|| trimLeft.substring(0, leftLim).equalsIgnoreCase("\\prod_")) {
									// For \sum_{i=1}^{n}{x}, leftLim is 5 and the first group
									// closes at 9, so end is 10 and the lower bound is the text
									// after '=' in "i=1", namely "1". The '^' at 10 is skipped,
									// the next group gives "n" with end 14, and the last group
									// gives the body "x". All three parts must be valid.
									int start = leftLim;
									int end = findMatchingBrace("{", trimLeft, "}", start);
									String sumParams4Sp = trimLeft.substring(start + 1, end - 1);
									String lowBound4Sp = sumParams4Sp.substring(sumParams4Sp.indexOf('=') + 1,
											sumParams4Sp.length()).trim();
									boolean lowLimit = isValidExpression(lowBound4Sp, false);
									start = end + 1;
									end = findMatchingBrace("{", trimLeft, "}", start);
									String highBound4Sp = trimLeft.substring(start + 1, end - 1);
									boolean highLimit = isValidExpression(highBound4Sp.trim(), false);
									start = end;
									end = findMatchingBrace("{", trimLeft, "}", start - 1);
									String body4Sp = trimLeft.substring(start + 1, end - 1);
									boolean body = isValidExpression(body4Sp.trim(), false);
									if (lowLimit && highLimit && body) {
										isCorrect = true;
									} else {
										isCorrect = false;
									}
								}
								if (trimLeft.substring(0, leftLim).equalsIgnoreCase("\\frac")) {
									// For \frac{a}{b}, findMatchingBrace returns 8 and then 11.
									// The contents of the two groups, "a" and "b", are checked as
									// independent expressions.
									int start = leftLim;
									int end = findMatchingBrace("{", trimLeft, "}", start);
									String numeratorPart4Frac = trimLeft.substring(start + 1, end - 1);
									boolean numPart = isValidExpression(numeratorPart4Frac.trim(), false);
									start = end;
									end = findMatchingBrace("{", trimLeft, "}", start);
									String denomPart4Frac = trimLeft.substring(start + 1, end - 1);
									boolean denPart = isValidExpression(denomPart4Frac.trim(), false);
									if (numPart && denPart) {
										isCorrect = true;
									} else {
										isCorrect = false;
									}
								}
								if (trimLeft.substring(0, leftLim).equalsIgnoreCase("\\abs")
										|| trimLeft.substring(0, leftLim).equalsIgnoreCase("\\sqrt[2]")
										|| trimLeft.substring(0, leftLim).equalsIgnoreCase("\\component")) {
									// Each of these commands takes one brace group whose content
									// is checked as a whole expression. For \sqrt[2] the "[2]"
									// lies before the first '{' and so is part of the matched
									// name.
									int start = leftLim;
									int end = findMatchingBrace("{", trimLeft, "}", start);
									String parenthesisPart4Abs = trimLeft.substring(start + 1, end - 1);
									boolean parenthesisPartLegal = isValidExpression(
											parenthesisPart4Abs.trim(), false);
									isCorrect = parenthesisPartLegal;
								}
								if (trimLeft.substring(0, leftLim).equalsIgnoreCase("\\begin")) {
									// The token is assumed to start with exactly \begin{cases} and
									// end with \end{cases}. Their lengths are cut from both ends,
									// and the body is split by splitCaseRows; each non-empty cell
									// must be valid, while empty cells pass.
									int start = "\\begin{cases}".length();
									int end = "\\end{cases}".length();
									String content4Case = trimLeft.substring(start, trimLeft.length() - end);
									boolean outputpart = true;
									boolean inputpart = false;
									ObjectList contentList4Case = splitCaseRows(
											content4Case);
									for (int elemIdx = 0; elemIdx < contentList4Case.size(); ++elemIdx) {
										String elem = ((String) contentList4Case.get(elemIdx)).trim();
										if (elem.length() > 0) {
										inputpart = isValidExpression(elem, false);
										} else {
										inputpart = true;
										}
										if (inputpart == false) {
										outputpart = false;
										break;
										}
									}
									isCorrect = outputpart;
								}
							}
							/* check variables like { a_{12b}^{a+1} }' */
							if (trimLeft.startsWith("{")) {
								boolean part1 = false;
								boolean part2 = false;
								int start = 0;
								// For a braced base such as {a}^{n+1}, the first group's content
								// is checked, and the character right after its closing brace
								// selects superscript or subscript for the following group. If
								// that character is neither '^' nor '_', part1 and part2 stay
								// false and the token fails.
								int end = findMatchingBrace("{", trimLeft, "}", start);
								int created = start + 1;
								String left4Curl = trimLeft.substring(created, end - 1);
								boolean leftPart = isValidExpression(left4Curl.trim(), false);
								int annotation = end;
								char sign = trimLeft.charAt(annotation);
								start = end + 1;
								end = findMatchingBrace("{", trimLeft, "}", start);
								created = start + 1;
								String righthandPart = trimLeft.substring(created, end - 1).trim();
								if (sign == '^') {
									part1 = isValidExpression(righthandPart.trim(), false);
								}
								if (sign == '_') {
									part2 = false;
									// A subscript is wrapped in brackets so
									// FormulaParser.splitTopLevel can split it like an index list;
									// each non-empty element must be valid.
									StringBuffer originalRight = new StringBuffer();
									originalRight.append("[").append(righthandPart).append("]");
									righthandPart = originalRight.toString();
									ObjectList terms4Element = FormulaParser
											.splitTopLevel(righthandPart);
									for (int elementIndex = 0; elementIndex < terms4Element
											.size(); ++elementIndex) {
										String eachRightEle = ((String) terms4Element
												.get(elementIndex)).trim();
										if (eachRightEle.length() > 0) {
											part2 = isValidExpression(eachRightEle, false);
										} else {
											part2 = true;
										}
										if (part2 == false) {
											break;
										}
									}
								}
								if (leftPart && (part1 || part2)) {
									isCorrect = true;
								} else {
									isCorrect = false;
								}
							}
							/* check variables for parentheses */
							if (trimLeft.startsWith("(")) {
								// The first and last characters are taken as the enclosing
								// parentheses, and the inside is checked as a fresh expression.
								String left = trimLeft.substring(1, trimLeft.length() - 1);
								String tmp = left.trim();
								boolean contentPart = isValidExpression(tmp, false);
								isCorrect = contentPart;
							}
							// After a valid operand the rest must begin with an operator, hence
							// the recursive call with needOpCheck true. A failed operand ends the
							// scan with false.
							if (isCorrect) {
								if (charIndex < leng) {
									isCorrect = isValidExpression(expr.substring(charIndex, leng),
											true);
									break;
								} else {
									isCorrect = true;
									break;
								}
							} else {
								isCorrect = false;
								break;
							}
						}
					}

					/**
					 * check arithmetic operation
					 */
					if (eachChar == '+' || eachChar == '-' || eachChar == '/' || eachChar == '<'
							|| eachChar == '>') {
						// Binary operators and relations are accepted whatever needOpCheck is, so
						// a leading minus as in "-x" passes. Spaces after the operator are skipped
						// and the rest must start with an operand. An operator at the very end, as
						// in "x +", is accepted.
						int finding = charIndex + 1;
						for (int findIndex = finding; findIndex < leng; ++findIndex) {
							if (expr.charAt(findIndex) != ' ') {
								finding = findIndex;
								break;
							}
							finding = findIndex + 1;
						}
						if (finding < leng) {
							isCorrect = isValidExpression(expr.substring(finding, leng), false);
							break;
						} else {
							isCorrect = true;
							break;
						}
					}
					/*
					 * check the equation in the left hand side. like f=1, x+ y =3
					 */
					else if (eachChar == '=') {
						// For '=' followed directly by '?', as in "1+3=?", the expectation flips
						// and the rest after the '?' and any spaces is checked. For any other '='
						// the rest is checked with the flag unchanged. A trailing '=' is accepted.
						int finding = charIndex + 1;
						if (finding < leng) {
							if (expr.charAt(finding) == '?') { // for the case like 1+3=?
								finding = finding + 1;
								for (int findIndex = finding; findIndex < leng; ++findIndex) {
									if (expr.charAt(findIndex) != ' ') {
										finding = findIndex;
										break;
									}
									finding = findIndex + 1;
								}
								if (needOpCheck) {
									isCorrect = isValidExpression(
											expr.substring(finding), false);
									break;
								}
								if (!needOpCheck) {
									isCorrect = isValidExpression(expr.substring(finding), true);
									break;
								}
							} else { // for the case like 1+ f = g
								for (int findIndex = finding; findIndex < leng; ++findIndex) {
									if (expr.charAt(findIndex) != ' ') {
										finding = findIndex;
										break;
									}
									finding = findIndex + 1;
								}
								if (needOpCheck) {
									isCorrect = isValidExpression(expr.substring(finding), true);
									break;
								}
								if (!needOpCheck) {
									isCorrect = isValidExpression(expr.substring(finding), false);
									break;
								}
							}
						} else {
							isCorrect = true;
							break;
						}
					} else {
						if (!Character.isLetterOrDigit(eachChar) && eachChar != '=' && eachChar != '+'
								&& eachChar != '-' && eachChar != '<' && eachChar != '>' && eachChar != '/'
								&& eachChar != '\\' && eachChar != '{' && eachChar != '[' && eachChar != '(') {
							// doesn't deal with other symbols and just check part after first index;
							// the scan then goes on with the next character
							if (needOpCheck) {
								if (charIndex <= leng) {
									isCorrect = isValidExpression(expr.substring(1), true);
								} else {
									isCorrect = true;
								}
							}
							if (!needOpCheck) {
								if (charIndex <= leng) {
									isCorrect = isValidExpression(expr.substring(1), false);
								} else {
									isCorrect = true;
								}
							}
						}
					}
				}
			}
		}
		return isCorrect;
	}

	/*
	 * find the "}" matching the first "{" found from the start position.
	 * example string is like '{e^{abc}+2}'. Returns the position right after the
	 * closing brace by which the outermost expression is terminated, or -1.
	 */
	private int findMatchingBrace(String left, String MathMLCode, String right, int start2Find) {
		// masked is set only for a "}" delimiter; then a "}" directly preceded by a backslash is
		// not counted as closing. Every "{" is counted as opening, escaped or not.
		boolean masked = false;
		if (right.equalsIgnoreCase("}")) {
			masked = true;
		}
		int out = MathMLCode.indexOf(left, start2Find);
		int mathlen = MathMLCode.length();
		int output = -1;// default value when no matching closing brace is found
		if (out < 0) {
			output = -1;

		} else {
			int leftLen = left.length();
			int rightLen = right.length();
			int balance = 1;// for unbalanced check
			String left2Check = "";
			String right2Check = "";
			// balance starts at 1 for the delimiter found at out. For '{e^{abc}+2}' from 0 it
			// rises to 2 at index 3, falls to 1 at 7 and to 0 at 10, so 11 is returned. The bound
			// stops rightLen short of the end to keep substring in range, and charAt(index - 1) is
			// valid because index starts above out.
			for (int index = out + 1; index <= mathlen - rightLen; ++index) {
				if (index + leftLen <= mathlen - rightLen) {
					left2Check = MathMLCode.substring(index, index + leftLen);
				} else {
					left2Check = "";
				}
				right2Check = MathMLCode.substring(index, index + rightLen);
				char char2ShieldCheck = MathMLCode.charAt(index - 1);
				/*
				 * count an opening delimiter
				 */
				if (!left2Check.equals("")) {
					if (left2Check.equals(left)) {
						balance += 1;
					}
				}
				/*
				 * count a closing delimiter; an escaped "}" is skipped
				 */
				if (right2Check.equals(right)) {
					if (rightLen > 1) {
						balance -= 1;
					}
					if (rightLen == 1 && !masked) {
						balance -= 1;
					}
					if (rightLen == 1 && masked) {
						if (char2ShieldCheck != '\\') {
							balance -= 1;
						}
					}
				}
				if (balance == 0) {
					output = index + rightLen;
					break;
				}
			}
		}
		return output;
	}

	/**
	 * Splits the body of a cases block into cells at " & " and rows at " \\ ", each with one space
	 * on either side, so "x & y>0 \\ 0 & y<0" gives "x", "y>0", "0" and "y<0". Separators inside a
	 * nested \begin{cases}...\end{cases} are not split on: braces counts the nesting depth, and
	 * needAddit1len stays true until it returns to zero. The tail piece is added when the scan
	 * reaches the final character, so an empty input yields an empty list.
	 */
	private static ObjectList splitCaseRows(String statement) {
		ObjectList container = new ObjectList();
		String addit1 = "\\begin{cases}";
		int addit1len = addit1.length();
		String addit2 = "\\end{cases}";
		int addit2len = addit2.length();
		String be4Split = " & ";
		String split = " \\\\ ";
		int leftIndex = 0;
		int braces = 0;
		boolean needAddit1len = false;
		for (int index = 0; index <= statement.length() - 1; ++index) {
			if (addit1len <= statement.length() - 1 - index + 1
					&& statement.startsWith(addit1, index)) {
				braces += 1;
				// index jumps to the last character of the matched marker so the loop's ++index
				// resumes just after it. The same is done for each separator, which keeps the
				// separators out of the pieces.
				index = index + addit1len - 1;
				needAddit1len = true;
			}
			if (addit2len <= statement.length() - 1
					&& statement.startsWith(addit2, index)) {
				braces -= 1;
				index = index + addit2len - 1;
				if (braces == 0) {
					needAddit1len = false;
				} else {
					needAddit1len = true;
				}
			}
			if (statement.startsWith(be4Split, index) && needAddit1len == false) {
				container.add(statement.substring(leftIndex, index));
				leftIndex = index + be4Split.length();
				index = index + be4Split.length() - 1;
			}
			if (statement.startsWith(split, index) && needAddit1len == false) {
				container.add(statement.substring(leftIndex, index));
				leftIndex = index + split.length();
				index = index + split.length() - 1;
			}
			if (index == statement.length() - 1) {
				container.add(statement.substring(leftIndex, statement.length()));
			}
		}
		return container;
	}
}
