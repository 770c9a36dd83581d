/*
 * Turns editor text into a flat list of nodes. parse walks the text one character at a time and,
 * at each position, tries the MathSymbol constants in declaration order, so operators are tested
 * before functions and brackets and the first match wins. A function or bracket match takes the
 * text up to the matching closing bracket, builds a node through create and lets that node parse
 * the inside. create maps a keyword, ignoring case, to a node class; any other text becomes a
 * TextNode.
 */
package CVS.autocomplete;

import CVS.collections.ObjectList;

import java.util.StringTokenizer;

public class MathParser
{
	public static MathNode create(String text,
		MathContext context,
		FontMetricsProvider fm,
		HighlightBox highlightBox)
	{
		// Operator keywords such as div or less have no branch here, so they become a TextNode
		// holding the keyword text itself.
		if(text.equalsIgnoreCase("math item"))
			return new BoxNode(context,fm,highlightBox);
		else if(text.equalsIgnoreCase("math sheet"))
			return new MathSheet(context,fm,highlightBox);
		else if(text.equalsIgnoreCase(
			MathSymbol.SUM.getKeyword()))
			return new SumNode(
				context,fm,highlightBox);
		else if(text.equalsIgnoreCase(
			MathSymbol.SQRT.getKeyword()))
			return new SqrtNode(
				context,fm,highlightBox);
		else if(text.equalsIgnoreCase(
			MathSymbol.PROD.getKeyword()))
			return new ProductNode(
				context,fm,highlightBox);
		else if(text.equalsIgnoreCase(
			MathSymbol.ROUND_BRACKETS.getKeyword()))
			return new BracketNode(
				context,fm,highlightBox);
		else if(text.equalsIgnoreCase(
			MathSymbol.SQUARE_BRACKETS.getKeyword()))
			return new SquareBracketNode(
				context,fm,highlightBox);
		else if(text.equalsIgnoreCase(MathSymbol.ABSOLUTE.getKeyword()))
			return new AbsoluteValue(
				context,fm,highlightBox);
		else if(text.equalsIgnoreCase(
			MathSymbol.POWER.getKeyword()))
			return new PowerTerm(
				context,fm,highlightBox);
		else if(text.equalsIgnoreCase(
			MathSymbol.INDEX_AND_POWER.getKeyword()))
			return new PowerAndIndex(
				context,fm,highlightBox);
		else if(text.equalsIgnoreCase(
			MathSymbol.BRANCHES.getKeyword()))
			return new ConditionalNode(
				context,fm,highlightBox);
		else if(text.equalsIgnoreCase(
			MathSymbol.FRACTION.getKeyword()))
			return new FractionBox(
				context,fm,highlightBox);
		else if(text.equalsIgnoreCase(
			MathSymbol.INDEX.getKeyword()))
			return new IndexTerm(
				context,fm,highlightBox);
		else if(text.equalsIgnoreCase(
			MathSymbol.COMPONENT.getKeyword()))
			return new ComponentNode(
				context,fm,
				highlightBox);
		else
			return new TextNode(text,context,fm);
	}

	public static ObjectList parse(String text,
		MathContext context,
		FontMetricsProvider fm,
		HighlightBox highlightBox)
	{
		ObjectList returnValue = new ObjectList();

		// Newlines are returned as tokens too, so each one ends up as a TextNode of its own.
		StringTokenizer tokenizer = new StringTokenizer(text,"\n",true);
		while(tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			String lower = token.toLowerCase();

			// A line starting with // yields two division nodes, followed by the parsed rest of
			// that line in order.
			if(token.startsWith("//"))
			{
				returnValue.add(create(
					MathSymbol.DIV.getKeyword(),
					context,fm,highlightBox));
				returnValue.add(create(
					MathSymbol.DIV.getKeyword(),
					context,fm,highlightBox));
				returnValue.addAll(parse(
					token.substring(2),context,fm,
					highlightBox).getView());
				continue;
			}

			for(int i = 0; i < token.length(); i++)
			{
				boolean invalid = true;

				operators:
				for(MathSymbol w : MathSymbol.values())
				{
					if(MathSymbols
						.isFunction(w)
						&& !MathSymbols.isBracket(w))
					{
						// A function keyword matches only when an opening bracket follows it,
						// either directly or after one space.
						if(lower.startsWith(
							w.getKeyword() + "(",i)
							|| lower.startsWith(
							w.getKeyword() + " (",i))
						{
							String brackets = extractBetween(
								token.substring(i),
								"(",")");
							MathNode box = create(
								w.getKeyword(),
								context,
								fm,highlightBox);
							box.parseText(brackets);
							returnValue.add(box);
							if(lower.startsWith(
								w.getKeyword()
								+ " (",i))
								i++;
							// Skips the keyword, the inside text and the opening bracket, leaving
							// i on the closing bracket for the loop to pass; for example,
							// sqrt(x+1) at 0 gives 0+3+4+1 = 8, which is the closing bracket.
							i += brackets.length()
								+ w.getKeyword().length() + 1;
							// When the inside text is empty and no () sits at the bracket, i steps
							// back by one; for example, sqrt( with no closing bracket moves i from
							// 5 to 4.
							if(brackets.length() == 0
								&& !lower.startsWith("()",i - 1))
								i--;
							invalid = false;
							
							break operators;
						}
					}

					else if(MathSymbols.isBracket(w))
					{
						// Both bracket kinds are tried on the first bracket constant reached, so (
						// becomes a round-bracket node and [ becomes a square-bracket node.
						if(lower.startsWith("(",i))
						{
							String brackets = extractBetween(
								token.substring(i),
								"(",")");
							MathNode box = create(
								w.getKeyword(),
								context,
								fm,highlightBox);
							box.parseText(brackets);
							returnValue.add(box);
							// Leaves i on the closing bracket, so (a) at 0 moves i to 2; without a
							// closing bracket, only the ( itself is passed.
							if(brackets.length() > 0
								|| lower.startsWith("()",i))
								i += brackets.length() + 1;
							invalid = false;
							
							break operators;
						}
						else if(lower.startsWith("[",i))
						{
							String brackets = extractBetween(
								token.substring(i),
								"[","]");
							MathNode box = create(
								MathSymbol.SQUARE_BRACKETS.getKeyword(),
								context,
								fm,highlightBox);
							box.parseText(brackets);
							returnValue.add(box);
							i += brackets.length() + 1;
							invalid = false;
							
							break operators;
						}
					}
					else if(MathSymbols.isOperator(w))
					{
						// SAME, DIFFERENT and PI have two-character primary aliases, and each of
						// them runs this same fixed list of two-character checks, consuming both
						// characters on a match.
						if(w.getPrimaryAlias().length() == 2)
						{
							if(lower.startsWith("<=",i))
							{
								returnValue.add(create(
									MathSymbol.ATMOST.getKeyword(),
									context,fm,highlightBox));
								invalid = false;
								i++;
								break operators;
							}
							else if(lower.startsWith(">=",i))
							{
								returnValue.add(create(
									MathSymbol.ATLEAST.getKeyword(),
									context,fm,highlightBox));
								invalid = false;
								i++;
								break operators;
							}
							else if(lower.startsWith("=?",i))
							{
								returnValue.add(create(
									MathSymbol.SAME.getKeyword(),
									context,fm,highlightBox));
								invalid = false;
								i++;
								break operators;
							}
							else if(lower.startsWith("\u2260?",i))
							{
								returnValue.add(create(
									MathSymbol.DIFFERENT.getKeyword(),
									context,fm,highlightBox));
								invalid = false;
								i++;
								break operators;
							}
							else if(lower.startsWith("pi",i))
							{
								returnValue.add(create(
									MathSymbol.PI.getKeyword(),
									context,fm,highlightBox));
								invalid = false;
								i++;
								break operators;
							}
						}
						else if(lower.startsWith(w.getPrimaryAlias(),i))
						{
							// Other operators match their primary alias here, and only the loop's
							// own step moves past it.
							returnValue.add(create(
								w.getKeyword(),
								context,fm,highlightBox));
							invalid = false;
							break operators;
						}
					}
				}

				// Unmatched characters become one-character TextNodes, so ab yields two nodes.
				if(invalid)
				{
					returnValue.add(new TextNode(String.valueOf(
						token.charAt(i)),context,fm));
				}
			}
		}

		return returnValue;
	}

	/**
	 * Returns the text between the first opening bracket and
	 * its matching closing bracket, without the brackets.
	 */
	private static String extractBetween(String text,String ch1,String ch2)
	{
		if(text.indexOf(ch1) < 0
			|| text.indexOf(ch2) < 0)
			return "";

		int start = text.indexOf(ch1) + 1;
		int end = -1;
		
		// find the end bracket
		int level = 0;
		// Counts nesting from the start of the text; for example, f(a(b))c gives start 2 and end 6
		// and returns a(b).
		for(int i = 0; i < text.length(); i++)
		{
			if(text.startsWith(ch1,i))
			{
				level++;
			}

			else if(text.startsWith(ch2,i))
			{
				level--;

				if(level < 1)
				{
					end = i;
					break;
				}
			}
		}

		if(start >= 0 && end >= 0)
			return text.substring(start,end);
		else
			return "";
	}

	
}
