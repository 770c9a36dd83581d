/*
 * Maps each MathSymbol to its icon by asking IconLoader for a fixed name, testing one constant at
 * a time by identity. Icon names mostly follow the constant names, but ABSOLUTE and ASSERT use
 * their keywords abs and attr instead. No result is cached here, so every call goes to IconLoader
 * again.
 */
package CVS.autocomplete;

import CVS.IconLoader;

import javax.swing.ImageIcon;

class MathIcons
{
	public static ImageIcon iconFor(MathSymbol w)
	{
		if(w == MathSymbol.LESS)
		{
			return IconLoader.loadIcon("math_less");
		}
		else if(w == MathSymbol.MORE)
		{
			return IconLoader.loadIcon("math_more");
		}
		else if(w == MathSymbol.ATMOST)
		{
			return IconLoader.loadIcon("math_atmost");
		}
		else if(w == MathSymbol.ATLEAST)
		{
			return IconLoader.loadIcon("math_atleast");
		}
		else if(w == MathSymbol.SAME)
		{
			return IconLoader.loadIcon("math_same");
		}
		else if(w == MathSymbol.DIFFERENT)
		{
			return IconLoader.loadIcon("math_different");
		}
		else if(w == MathSymbol.AND)
		{
			return IconLoader.loadIcon("math_and");
		}
		else if(w == MathSymbol.OR)
		{
			return IconLoader.loadIcon("math_or");
		}
		else if(w == MathSymbol.NOT)
		{
			return IconLoader.loadIcon("math_not");
		}
		else if(w == MathSymbol.TRUE)
		{
			return IconLoader.loadIcon("math_true");
		}
		else if(w == MathSymbol.FALSE)
		{
			return IconLoader.loadIcon("math_false");
		}
		else if(w == MathSymbol.PLUS)
		{
			return IconLoader.loadIcon("math_plus");
		}
		else if(w == MathSymbol.MINUS)
		{
			return IconLoader.loadIcon("math_minus");
		}
		else if(w == MathSymbol.MULT)
		{
			return IconLoader.loadIcon("math_mult");
		}
		else if(w == MathSymbol.DIV)
		{
			return IconLoader.loadIcon("math_div");
		}
		else if(w == MathSymbol.MOD)
		{
			return IconLoader.loadIcon("math_mod");
		}
		else if(w == MathSymbol.SQRT)
		{
			return IconLoader.loadIcon("math_sqrt");
		}
		else if(w == MathSymbol.POWER)
		{
			return IconLoader.loadIcon("math_power");
		}
		else if(w == MathSymbol.INDEX_AND_POWER)
		{
			return IconLoader.loadIcon("math_index_and_power");
		}
		else if(w == MathSymbol.SUM)
		{
			return IconLoader.loadIcon("math_sum");
		}
		else if(w == MathSymbol.PROD)
		{
			return IconLoader.loadIcon("math_prod");
		}
		else if(w == MathSymbol.ROUND_BRACKETS)
		{
			return IconLoader.loadIcon("math_round_brackets");
		}
		else if(w == MathSymbol.SQUARE_BRACKETS)
		{
			return IconLoader.loadIcon("math_square_brackets");
		}
		else if(w == MathSymbol.BRANCHES)
		{
			return IconLoader.loadIcon("math_branches");
		}
		else if(w == MathSymbol.FRACTION)
		{
			return IconLoader.loadIcon("math_fraction");
		}
		else if(w == MathSymbol.ABSOLUTE)
		{
			return IconLoader.loadIcon("math_abs");
		}
		else if(w == MathSymbol.INDEX)
		{
			return IconLoader.loadIcon("math_index");
		}
		else if(w == MathSymbol.ASSERT)
		{
			return IconLoader.loadIcon("math_attr");
		}
		else if(w == MathSymbol.NOT_A_NUMBER)
		{
			// This icon name keeps the capital letters of NaN, unlike the lower-case names around
			// it.
			return IconLoader.loadIcon("math_NaN");
		}
		else if(w == MathSymbol.PI)
		{
			return IconLoader.loadIcon("math_pi");
		}
		// Reached for OTHERWISE, HIDDEN_MULT, COMPONENT and a null argument, so callers get no
		// icon for those.
		return null;
	}
}
