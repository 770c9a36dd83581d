/*
 * Splits a filter expression string into Token objects, one per condition. A + or - symbol starts
 * a token with that type, names fill its value, operator symbols its subtype and literals its
 * label. A closing parenthesis, OR or AND checks the token is complete and adds it. Any failure
 * reaches the caller unwrapped.
 */
package app.expr.parse;

import CVS.G.f.c.expression.Operator;
import CVS.core.engine.filter.grammar.token.ParsedToken;
import CVS.core.engine.filter.grammar.token.TokenList;

import java.util.Vector;

public class Segmenter
{
	/**
	 * Input must start with + or -, since current begins null; a token still open at the end of
	 * input is not returned. For example, +, a name, a comparison symbol, the number 5 and ) give
	 * one token: type PLUS, that value and subtype, label 5, modifier EOF.
	 */
	public static Vector segment(String in)
	{
		try
		{
			Vector ret = new Vector();
			TokenList tokens = new TokenList(in);
			Token current = null;
			
			for ( int i = 0; i < tokens.size(); i++ )
			{
				ParsedToken token = tokens.get(i);
				
				if (token.isSymbol())
				{
					if (token.getText().equals("+"))
					{
						current = new Token();
						current.setModifier(Operator.EOF);
						current.setType(Operator.PLUS);
					}
					else if ( token.getText().equals("-"))
					{
						current = new Token();
						current.setModifier(Operator.EOF);
						current.setType(Operator.MINUS);
					}
					else if ( token.getText().equals("("))
					{
						//do nothing here
					}
					else if( token.getText().equals(")"))
					{
						if(!current.isComplete())
							throw new Exception("Cannot segmentate input string!");
						
						ret.add(current);
						// The new token has no type, so the next condition needs + or - before it
						// can be complete.
						current = new Token();
						current.setModifier(Operator.EOF);
					}
					else
					{
						// Symbols without a matching Operator are ignored.
						Operator subtype = Operator.fromSymbol(token.getText());
						
						if (subtype != null)
						{
							current.setSubtype(subtype);
						}
					}
						
				}
				
				if (token.isName())
				{
					current.setValue(token.getText());
				}
				
				if (token.isNumber())
				{
					current.setLabel(token.getValue().toString());
				}
				
				if (token.isDecimal())
				{
					current.setLabel(token.getValue().toString());
				}
				
				if (token.isString())
				{
					current.setLabel(token.getValue().toString());
				}
				
				if (token.isWord())
				{
					current.setLabel(token.getText());
				}
				
				if (token.isPlainText())
				{
					current.setLabel(token.getText());
				}
				
				if (token.isOr())
				{
					current.setModifier(Operator.OR);
					
					if(!current.isComplete())
						throw new Exception("Cannot segmentate input string!");					

					ret.add(current);
					Operator type = current.getType();
					// The next condition keeps the group's type, so OR and AND chains stay in the
					// same + or - group.
					current = new Token();
					current.setType(type);
					current.setModifier(Operator.EOF);
				}
				
				if (token.isAnd())
				{
					current.setModifier(Operator.AND);
					
					if(!current.isComplete())
						throw new Exception("Cannot segmentate input string!");					

					ret.add(current);
					Operator type = current.getType();
					current = new Token();
					current.setType(type);
					current.setModifier(Operator.EOF);
				}
			}
			
			
			return ret;
		}
		catch (Throwable err)
		{
			// sneakyThrow always throws first; its return type only lets this line be a throw
			// statement.
			throw sneakyThrow(err);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
