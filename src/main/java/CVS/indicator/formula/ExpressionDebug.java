/*
 * Renders a formula tree of ValueProvider nodes as text for debug logging. describe recurses
 * through each known node type and builds a prefix form such as "(plus 1.0, 2.0)"; logValue prints
 * that form behind the "[IB]" tag, and logIndicatorBuild marks where a custom indicator build
 * starts. Neither logger checks isDebugEnabled, so callers such as ContextFactory must check it
 * first. logCustom is an empty hook.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;
import CVS.indicator.builder.CustomFunctionAdapter;
import CVS.indicator.builder.CustomIndicator;
import CVS.collections.ObjectListView;
import CVS.ProductConfig;
import CVS.util.ConsoleLogger;

/**
 * Debugging utility class for expression evaluation and indicator building.
 */
public class ExpressionDebug {

	/**
	 * Check if expression debug logging is enabled.
	 */
	public static boolean isDebugEnabled() {
		// Debugging is on only when the configured product type equals this fixed code, so it
		// cannot be switched on per expression.
		return ProductConfig.getProductType() == 4;
	}

	/**
	 * Hook for a custom function adapter; does nothing.
	 */
	public static void logCustom(CustomFunctionAdapter contract) {
	}

	/**
	 * Log indicator building start.
	 */
	public static void logIndicatorBuild(CustomIndicator parent) {
		// The hashCode is added so that two builds of indicators with the same type name can be
		// told apart in the console.
		ConsoleLogger
				.println("[IB]---[ building custom indicator "
						+ parent.getTypeName() + " #" + parent.hashCode() + " ]---");
	}

	/**
	 * Log a value provider to the debug console.
	 */
	public static void logValue(String name, ValueProvider value) {
		// The text is built in full before printing, so a deep tree costs a full walk on each
		// call.
		ConsoleLogger.println("[IB]" + name + " = " + describe(value));
	}

	/**
	 * Convert a value provider to its string representation.
	 */
	private static String describe(ValueProvider value) {
		// The instanceof tests run in order and the first match wins, so a node type placed after
		// a supertype it extends would never get its own form.
		String str = "";
		if (value == null) {
			// A null node prints as the text "null" and does not raise an exception.
			str = String.valueOf(value);
		} else if (value instanceof AbsExpr) {
			AbsExpr expr = (AbsExpr) value;
			str += "(abs " + describe(expr.getInner()) + ")";
		} else if (value instanceof CaseExpr) {
			CaseExpr ca = (CaseExpr) value;
			str += "(branches ";
			ValueProvider V[] = ca.getResults();
			ValueProvider C[] = ca.getConditions();
			// Results and conditions are paired by position, so the conditions array must be at
			// least as long as the results array.
			for (int i = 0; i < V.length; i++) {
				ValueProvider result = V[i];
				ValueProvider condition = C[i];
				str += "[" + describe(result) + " when " + describe(condition) + "]";
			}
			str += ")";
		} else if (value instanceof EqualsExpr) {
			EqualsExpr oe = (EqualsExpr) value;
			str += "(equal " + describe(oe.getLeft()) + ", "
					+ describe(oe.getRight()) + ")";
		} else if (value instanceof NotEqualsExpr) {
			NotEqualsExpr oe = (NotEqualsExpr) value;
			str += "(notEqual " + describe(oe.getLeft()) + ", "
					+ describe(oe.getRight()) + ")";
		} else if (value instanceof GreaterExpr) {
			GreaterExpr oe = (GreaterExpr) value;
			str += "(greaterThan " + describe(oe.getLeft()) + ", "
					+ describe(oe.getRight()) + ")";
		} else if (value instanceof GreaterEqualExpr) {
			GreaterEqualExpr oe = (GreaterEqualExpr) value;
			str += "(greaterThanOrEqual " + describe(oe.getLeft()) + ", "
					+ describe(oe.getRight()) + ")";
		} else if (value instanceof LessExpr) {
			LessExpr oe = (LessExpr) value;
			str += "(lessThan " + describe(oe.getLeft()) + ", "
					+ describe(oe.getRight()) + ")";
		} else if (value instanceof LessEqualExpr) {
			LessEqualExpr oe = (LessEqualExpr) value;
			str += "(lessThanOrEqual " + describe(oe.getLeft()) + ", "
					+ describe(oe.getRight()) + ")";
		} else if (value instanceof Constant) {
			Constant c = (Constant) value;
			// A constant prints as its raw double: Constant.of(2) gives "2.0" and Constant.NAN
			// gives "NaN".
			str = String.valueOf(c.valueOf(null));
		} else if (value instanceof Divide) {
			Divide d = (Divide) value;
			str = "(divide " + describe(d.getLeft()) + ", " + describe(d.getRight()) + ")";
		} else if (value instanceof AndFunction) {
			AndFunction b = (AndFunction)value;
			str = "(and " + describe(b.getFirst()) + ", " + describe(b.getSecond()) + ")";			
		} else if (value instanceof OrExpr) {
			OrExpr b = (OrExpr)value;
			str = "(or " + describe(b.getLeft()) + ", " + describe(b.getRight()) + ")";			
		} else if (value instanceof NotFunction) {
			NotFunction b = (NotFunction)value;
			str = "(not " + describe(b.getOperand()) + ")";			
		} else if (value instanceof SubtractExpr) {
			SubtractExpr s = (SubtractExpr) value;
			str = "(minus " + describe(s.getLeft()) + ", " + describe(s.getRight()) + ")";
		} else if (value instanceof ModuloExpr) {
			ModuloExpr m = (ModuloExpr) value;
			str = "(modulo " + describe(m.getLeft()) + ", " + describe(m.getRight()) + ")";
		} else if (value instanceof MultiplyExpr) {
			MultiplyExpr s = (MultiplyExpr) value;
			str = "(multiply " + describe(s.getLeft()) + ", " + describe(s.getRight())
					+ ")";
		} else if (value instanceof AddExpr) {
			AddExpr s = (AddExpr) value;
			str = "(plus " + describe(s.getLeft()) + ", " + describe(s.getRight()) + ")";
		} else if (value instanceof PowerExpr) {
			PowerExpr e = (PowerExpr) value;
			str = "(power " + describe(e.getLeft()) + ", " + describe(e.getRight())
					+ ")";
		} else if (value instanceof SqrtExpr) {
			SqrtExpr P = (SqrtExpr) value;
			str += "(sqrt " + describe(P.getInner()) + ")";
		} else if (value instanceof FunctionUsage) {
			FunctionUsage fu = (FunctionUsage) value;
			str = "(function " + fu.getName();

			// now the parameters of the function

			ObjectListView params = fu.getParams();
			// Brackets appear only when there are parameters: a usage named f with constants 1 and
			// 2 gives "(function f[1.0, 2.0])", and one with no parameters gives "(function f)".
			if (params.size() > 0) {
				str += "[";
			}
			for (int i = 0; i < params.size(); i++) {
				ValueProvider p = (ValueProvider) params.get(i);
				if (i != 0) {
					str += ", ";
				}
				str += describe(p);
			}
			if (params.size() > 0) {
				str += "]";
			}
			str += ")";
		} else if (value instanceof ShiftedFunction) {
			ShiftedFunction f = (ShiftedFunction) value;
			str += "(offset " + describe(f.getInner()) + ", "
					+ describe(f.getShiftSource()) + ", " + describe(f.getShiftAmount())
					+ ")";
		} else if (value instanceof SumExpr) {
			SumExpr s = (SumExpr) value;
			// There is no space after "ITR", so an index variable shows as "[ITR(var #12345)]".
			str = "(summation " + "[ITR" + describe(s.getIndexVar()) + "]";
			str += "[FROM " + describe(s.getFrom()) + "]";
			str += "[TO " + describe(s.getTo()) + "]";
			str += "[EXPR " + describe(s.getBody()) + "]";
			str += ")";
		} else if (value instanceof ProductExpr) {
			ProductExpr s = (ProductExpr) value;
			str = "(product " + "[ITR" + describe(s.getIndexVar()) + "]";
			str += "[FROM " + describe(s.getFrom()) + "]";
			str += "[TO " + describe(s.getTo()) + "]";
			str += "[EXPR " + describe(s.getBody()) + "]";
			str += ")";
		} else if (value instanceof DelegateExpr) {
			// Delegates, ArrayVariable among them, print only their identity hash and not their
			// target. Their current binding is therefore not shown, but the same delegate can be
			// matched across log lines.
			str = "(var #" + String.valueOf(value.hashCode()) + ")";
		} else if (value instanceof ConstantFunction) {
			str = "(itr #" + String.valueOf(value.hashCode()) + ")";
		} else {
			// Unlisted node types still print, with their hashCode, so a new expression class
			// shows up as "unknown" until a branch is added above.
			str = "(unknown #" + String.valueOf(value.hashCode()) + ")";
		}
		return str;
	}

}
