package CVS.autocomplete;

import CVS.collections.ObjectList;

/**
 * Turns the math tree into the LaTeX text that the indicator builder stores and evaluates (one
 * "\[ ... \]" per sheet row), and parses that text back into rows of nodes. The forms follow the
 * readers in CVS.chart.latex.FormulaParser and CVS.indicator.formula.FormulaParser: \frac{a}{b},
 * \sqrt[2]{a}, \abs{a}, \sum_{from}^{to}{body}, {base}^{exp}, {base}_{index}, cases blocks, and
 * operators and escapes followed by a space.
 */
class LatexConverter {

	/** Operator keyword and its LaTeX form */
	private static final String[][] OPERATORS = {
		{ "plus", "+" }, { "minus", "-" }, { "mult", "\\cdot " }, { "hidden_mult", "\\cdot " },
		{ "div", "/" }, { "mod", "\\% " }, { "less", "<" }, { "more", ">" },
		{ "atmost", "\\le " }, { "atleast", "\\ge " }, { "same", "=? " }, { "different", "\\ne " },
		{ "and", "\\wedge " }, { "or", "\\ve " }, { "not", "\\neg " }, { "PI", "\\pi " },
		{ "attr", "= " } };

	/** LaTeX command name and the operator keyword it stands for */
	private static final String[][] COMMANDS = {
		{ "cdot", "mult" }, { "le", "atmost" }, { "ge", "atleast" }, { "ne", "different" },
		{ "wedge", "and" }, { "ve", "or" }, { "neg", "not" }, { "pi", "PI" } };

	/** Plain characters and their escaped LaTeX form */
	private static final String[][] ESCAPES = {
		{ "\\", "\\textbackslash " }, { "_", "\\_ " }, { "{", "\\{" }, { "}", "\\}" }, { "#", "\\# " },
		{ "$", "\\$ " }, { "&", "\\& " }, { "^", "\\^{}" } };

	private LatexConverter() {
	}

	/** LaTeX of a node: a sheet gives one "\[ ... \]" line per row, a box the text of its row */
	public static String toLatex(MathNode node) {
		if (node instanceof MathSheet) {
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < node.size(); i++) {
				if (i > 0) {
					out.append('\n');
				}
				out.append("\\[").append(row((MathNode) node.getChild(i))).append("\\]");
			}
			return out.toString();
		}
		if (node.getClass() == BoxNode.class) {
			return row(node);
		}
		return node(node);
	}

	/**
	 * Children of a box in order. A power or index term attaches to the piece before it: a run of
	 * name characters with its brackets and components, or a single node.
	 */
	private static String row(MathNode box) {
		StringBuilder out = new StringBuilder();
		int baseStart = -1;
		boolean chain = false;
		for (int i = 0; i < box.size(); i++) {
			MathNode child = (MathNode) box.getChild(i);
			if (child instanceof PowerTerm || child instanceof IndexTerm) {
				int at = baseStart >= 0 ? baseStart : out.length();
				String base = out.substring(at);
				out.setLength(at);
				out.append('{').append(base).append(child instanceof PowerTerm ? "}^{" : "}_{");
				out.append(row(child)).append('}');
				baseStart = at;
				chain = false;
				continue;
			}
			boolean continues;
			if (child instanceof TextNode) {
				continues = isNameText(child.getOperatorName());
			}
			else {
				continues = child instanceof BracketNode || child instanceof ComponentNode;
			}
			if (!(continues && chain)) {
				baseStart = out.length();
			}
			out.append(node(child));
			chain = continues;
		}
		return out.toString();
	}

	private static boolean isNameText(String text) {
		if (text == null || text.length() == 0 || MathSymbols.isKnownName(text)) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '.' && c != '_' && c != '@') {
				return false;
			}
		}
		return true;
	}

	private static String node(MathNode node) {
		if (node instanceof TextNode) {
			return text(node.getOperatorName());
		}
		if (node instanceof FractionBox) {
			FractionBox fraction = (FractionBox) node;
			return "\\frac{" + row(fraction.getNumerator()) + "}{" + row(fraction.getDenominator()) + "}";
		}
		if (node instanceof SqrtNode) {
			return "\\sqrt[2]{" + row(((SqrtNode) node).getBody()) + "}";
		}
		if (node instanceof AbsoluteValue) {
			return "\\abs{" + row(((AbsoluteValue) node).getOperand()) + "}";
		}
		if (node instanceof OperatorNode) {
			OperatorNode operator = (OperatorNode) node;
			String name = operator instanceof ProductNode ? "\\prod_{" : "\\sum_{";
			return name + row(operator.getFrom()) + "}^{" + row(operator.getTo()) + "}{"
					+ row(operator.getExpression()) + "}";
		}
		if (node instanceof BracketNode) {
			boolean square = node instanceof SquareBracketNode;
			StringBuilder out = new StringBuilder(square ? "[" : "(");
			for (int i = 0; i < node.size(); i++) {
				if (i > 0) {
					out.append(',');
				}
				out.append(row((MathNode) node.getChild(i)));
			}
			return out.append(square ? "]" : ")").toString();
		}
		if (node instanceof ConditionalNode) {
			ConditionalNode cases = (ConditionalNode) node;
			StringBuilder out = new StringBuilder("\\begin{cases}");
			for (int i = 0; i < cases.getPairCount(); i++) {
				if (i > 0) {
					out.append(" \\\\ ");
				}
				out.append(row(cases.getExpression(i))).append(" & ").append(row(cases.getCondition(i)));
			}
			return out.append("\\end{cases}").toString();
		}
		if (node instanceof ComponentNode) {
			return "\\component{" + row(((ComponentNode) node).getInner()) + "}";
		}
		if (node instanceof PowerAndIndex) {
			PowerAndIndex script = (PowerAndIndex) node;
			String out = "{" + row(script.getBase()) + "}";
			String index = row(script.getIndex());
			String exponent = row(script.getExponent());
			if (index.length() > 0) {
				out = out + "_{" + index + "}";
			}
			if (exponent.length() > 0) {
				out = (index.length() > 0 ? "{" + out + "}" : out) + "^{" + exponent + "}";
			}
			return out;
		}
		return row(node);
	}

	/** An operator keyword gives its LaTeX form, other text is escaped; line breaks are dropped */
	private static String text(String text) {
		if (text == null || text.equals("\n") || text.equals("\r")) {
			return "";
		}
		for (int i = 0; i < OPERATORS.length; i++) {
			if (OPERATORS[i][0].equals(text)) {
				return OPERATORS[i][1];
			}
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			String c = String.valueOf(text.charAt(i));
			String escaped = c;
			for (int j = 0; j < ESCAPES.length; j++) {
				if (ESCAPES[j][0].equals(c)) {
					escaped = ESCAPES[j][1];
					break;
				}
			}
			out.append(escaped);
		}
		return out.toString();
	}

	/**
	 * Parses LaTeX text into rows: one box per "\n"-separated line, "\[" and "\]" around a line
	 * are dropped. Empty text gives one empty row.
	 */
	public static ObjectList parseLines(String text, MathContext resources, FontMetricsProvider context,
			HighlightBox listener) {
		ObjectList lines = new ObjectList();
		String[] rows = (text == null ? "" : text).split("\n", -1);
		for (int i = 0; i < rows.length; i++) {
			String source = rows[i].replace("\r", "").trim();
			if (source.startsWith("\\[")) {
				source = source.substring(2);
			}
			if (source.endsWith("\\]")) {
				source = source.substring(0, source.length() - 2);
			}
			BoxNode line = new BoxNode(resources, context, listener);
			line.setDisplayStyle(true);
			fill(line, source.trim(), resources, context, listener);
			lines.add(line);
		}
		return lines;
	}

	private static void fill(BoxNode box, String source, MathContext resources, FontMetricsProvider context,
			HighlightBox listener) {
		parseInto(box, source, resources, context, listener);
		box.placeCaretAtEnd();
		box.collapse();
	}

	private static MathNode create(String keyword, MathContext resources, FontMetricsProvider context,
			HighlightBox listener) {
		return MathParser.create(keyword, resources, context, listener);
	}

	/** Index just past the group opened at start by open, skipping escaped brackets; -1 if unclosed */
	private static int closing(String s, int start, char open, char close) {
		int depth = 0;
		for (int i = start; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == '{' || s.charAt(i + 1) == '}')) {
				i++;
				continue;
			}
			if (c == open) {
				depth++;
			}
			else if (c == close && --depth == 0) {
				return i + 1;
			}
		}
		return -1;
	}

	/** Contents of the brace group at start, or null when none starts there */
	private static String group(String s, int start) {
		if (start >= s.length() || s.charAt(start) != '{') {
			return null;
		}
		int end = closing(s, start, '{', '}');
		return end < 0 ? null : s.substring(start + 1, end - 1);
	}

	/** Index just past the block of begin and end tags opened at start, counting nested blocks */
	private static int closingBlock(String s, int start, String begin, String end) {
		int depth = 0;
		for (int i = start; i < s.length(); i++) {
			if (s.startsWith(begin, i)) {
				depth++;
				i += begin.length() - 1;
			}
			else if (s.startsWith(end, i)) {
				if (--depth == 0) {
					return i + end.length();
				}
				i += end.length() - 1;
			}
		}
		return -1;
	}

	/** Splits at separator outside brace groups and nested cases blocks */
	private static ObjectList splitTopLevel(String s, String separator) {
		ObjectList parts = new ObjectList();
		int depth = 0;
		int from = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.startsWith("\\begin{cases}", i)) {
				depth++;
				i += "\\begin{cases}".length() - 1;
				continue;
			}
			if (s.startsWith("\\end{cases}", i)) {
				depth--;
				i += "\\end{cases}".length() - 1;
				continue;
			}
			char c = s.charAt(i);
			if (c == '\\' && !s.startsWith(separator, i)) {
				i++;
				continue;
			}
			if (c == '{') {
				depth++;
			}
			else if (c == '}') {
				depth--;
			}
			else if (depth == 0 && s.startsWith(separator, i)) {
				parts.add(s.substring(from, i));
				from = i + separator.length();
				i = from - 1;
			}
		}
		parts.add(s.substring(from));
		return parts;
	}

	private static void parseInto(BoxNode box, String s, MathContext resources, FontMetricsProvider context,
			HighlightBox listener) {
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (s.startsWith("\\frac", i) && group(s, i + 5) != null) {
				String numerator = group(s, i + 5);
				int next = i + 5 + numerator.length() + 2;
				String denominator = group(s, next);
				FractionBox fraction = (FractionBox) create(MathSymbol.FRACTION.getKeyword(), resources, context, listener);
				fill(fraction.getNumerator(), numerator, resources, context, listener);
				fill(fraction.getDenominator(), denominator == null ? "" : denominator, resources, context, listener);
				box.addChild(fraction);
				i = denominator == null ? next : next + denominator.length() + 2;
			}
			else if (s.startsWith("\\sqrt[2]", i) && group(s, i + 8) != null) {
				String body = group(s, i + 8);
				SqrtNode root = (SqrtNode) create(MathSymbol.SQRT.getKeyword(), resources, context, listener);
				fill(root.getBody(), body, resources, context, listener);
				box.addChild(root);
				i += 8 + body.length() + 2;
			}
			else if (s.startsWith("\\abs", i) && group(s, i + 4) != null) {
				String body = group(s, i + 4);
				AbsoluteValue abs = (AbsoluteValue) create(MathSymbol.ABSOLUTE.getKeyword(), resources, context, listener);
				fill(abs.getOperand(), body, resources, context, listener);
				box.addChild(abs);
				i += 4 + body.length() + 2;
			}
			else if ((s.startsWith("\\sum_", i) || s.startsWith("\\prod_", i))) {
				boolean sum = s.startsWith("\\sum_", i);
				int next = i + (sum ? 5 : 6);
				String from = group(s, next);
				next = from == null ? next : next + from.length() + 2;
				String to = next < s.length() && s.charAt(next) == '^' ? group(s, next + 1) : null;
				next = to == null ? next : next + 1 + to.length() + 2;
				String body = group(s, next);
				next = body == null ? next : next + body.length() + 2;
				OperatorNode operator = (OperatorNode) create(
						(sum ? MathSymbol.SUM : MathSymbol.PROD).getKeyword(), resources, context, listener);
				fill(operator.getFrom(), from == null ? "" : from, resources, context, listener);
				fill(operator.getTo(), to == null ? "" : to, resources, context, listener);
				fill(operator.getExpression(), body == null ? "" : body, resources, context, listener);
				box.addChild(operator);
				i = next;
			}
			else if (s.startsWith("\\begin{cases}", i)) {
				int end = closingBlock(s, i, "\\begin{cases}", "\\end{cases}");
				if (end < 0) {
					end = s.length();
				}
				String inner = s.substring(i + "\\begin{cases}".length(),
						Math.max(i + "\\begin{cases}".length(), end - "\\end{cases}".length()));
				ConditionalNode cases = (ConditionalNode) create(MathSymbol.BRANCHES.getKeyword(), resources, context, listener);
				ObjectList pairs = splitTopLevel(inner, "\\\\");
				cases.removeAll();
				for (int k = 0; k < pairs.size(); k++) {
					String pair = ((String) pairs.get(k)).trim();
					if (pair.length() == 0 && k == pairs.size() - 1 && k > 0) {
						continue;
					}
					ObjectList parts = splitTopLevel(pair, "&");
					cases.addDefaultNodes();
					int index = cases.getPairCount() - 1;
					fill(cases.getExpression(index), ((String) parts.get(0)).trim(), resources, context, listener);
					fill(cases.getCondition(index), parts.size() > 1 ? ((String) parts.get(1)).trim() : "",
							resources, context, listener);
				}
				box.addChild(cases);
				i = end;
			}
			else if (s.startsWith("\\component", i) && group(s, i + 10) != null) {
				String name = group(s, i + 10);
				ComponentNode component = (ComponentNode) create(MathSymbol.COMPONENT.getKeyword(), resources, context, listener);
				fill(component.getInner(), name, resources, context, listener);
				box.addChild(component);
				i += 10 + name.length() + 2;
			}
			else if (s.startsWith("\\^{}", i)) {
				box.addChild(new TextNode("^", resources, context));
				i += 4;
			}
			else if (c == '\\' && i + 1 < s.length()) {
				i = parseCommand(box, s, i, resources, context, listener);
			}
			else if (c == '{') {
				String base = group(s, i);
				if (base == null) {
					box.addChild(new TextNode("{", resources, context));
					i++;
					continue;
				}
				parseInto(box, base, resources, context, listener);
				i += base.length() + 2;
			}
			else if ((c == '^' || c == '_') && group(s, i + 1) != null) {
				String script = group(s, i + 1);
				BoxNode term = (BoxNode) create(
						(c == '^' ? MathSymbol.POWER : MathSymbol.INDEX).getKeyword(), resources, context, listener);
				fill(term, script, resources, context, listener);
				box.addChild(term);
				i += 1 + script.length() + 2;
			}
			else if (c == '(' || c == '[') {
				char close = c == '(' ? ')' : ']';
				int end = closing(s, i, c, close);
				if (end < 0) {
					end = s.length() + 1;
				}
				String inner = s.substring(i + 1, Math.min(end - 1, s.length()));
				BracketNode bracket = (BracketNode) create(
						(c == '(' ? MathSymbol.ROUND_BRACKETS : MathSymbol.SQUARE_BRACKETS).getKeyword(),
						resources, context, listener);
				fill(bracket.getInner(), inner, resources, context, listener);
				box.addChild(bracket);
				i = Math.min(end, s.length());
			}
			else if (s.startsWith("=?", i)) {
				box.addChild(create(MathSymbol.SAME.getKeyword(), resources, context, listener));
				i = skipSpace(s, i + 2);
			}
			else if (c == '=') {
				box.addChild(create(MathSymbol.ASSERT.getKeyword(), resources, context, listener));
				i = skipSpace(s, i + 1);
			}
			else {
				String keyword = operatorOf(c);
				if (keyword != null) {
					box.addChild(create(keyword, resources, context, listener));
				}
				else {
					box.addChild(new TextNode(String.valueOf(c), resources, context));
				}
				i++;
			}
		}
	}

	/** Keyword of a one-character operator, or null */
	private static String operatorOf(char c) {
		switch (c) {
		case '+':
			return MathSymbol.PLUS.getKeyword();
		case '-':
			return MathSymbol.MINUS.getKeyword();
		case '*':
			return MathSymbol.MULT.getKeyword();
		case '/':
			return MathSymbol.DIV.getKeyword();
		case '%':
			return MathSymbol.MOD.getKeyword();
		case '<':
			return MathSymbol.LESS.getKeyword();
		case '>':
			return MathSymbol.MORE.getKeyword();
		default:
			return null;
		}
	}

	private static int skipSpace(String s, int i) {
		return i < s.length() && s.charAt(i) == ' ' ? i + 1 : i;
	}

	/** A backslash command or escape at i; returns the index after it and its trailing space */
	private static int parseCommand(BoxNode box, String s, int i, MathContext resources, FontMetricsProvider context,
			HighlightBox listener) {
		int j = i + 1;
		while (j < s.length() && Character.isLetter(s.charAt(j))) {
			j++;
		}
		if (j == i + 1) {
			// an escaped character: \% is the modulo operator, others stand for themselves
			char escaped = s.charAt(j);
			if (escaped == '%') {
				box.addChild(create(MathSymbol.MOD.getKeyword(), resources, context, listener));
			}
			else {
				box.addChild(new TextNode(String.valueOf(escaped), resources, context));
			}
			return escaped == '}' || escaped == '{' ? j + 1 : skipSpace(s, j + 1);
		}
		String name = s.substring(i + 1, j);
		if (name.equals("textbackslash")) {
			box.addChild(new TextNode("\\", resources, context));
			return skipSpace(s, j);
		}
		for (int k = 0; k < COMMANDS.length; k++) {
			if (COMMANDS[k][0].equals(name)) {
				box.addChild(create(COMMANDS[k][1], resources, context, listener));
				return skipSpace(s, j);
			}
		}
		// an unknown command stays as its text
		for (int k = i; k < j; k++) {
			box.addChild(new TextNode(String.valueOf(s.charAt(k)), resources, context));
		}
		return j;
	}
}
