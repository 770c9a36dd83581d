package CVS.G.expression;

import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/** This class validates expressions searching for
 *  "near infinite" formula results.<br>
 *
 *  It starts by solving the simplest combination of variables, which is
 *  the one where all the variables have a value of 1.<br>
 *  While the result is not a valid number (NaN or 0), the variable values
 *  are increased, for a limited number of attempts.<br>
 * <br>
 *  The first valid result is taken as a threshold, and incrementing any
 *  single variable by 1 must give a result above it to mark the expression
 *  as valid.<br>
 */
public class EmpiricalAnalyzer {
	/**
	 * step is the base value every variable holds, and index is the next variable to raise. Both
	 * persist across nextCombination calls.
	 */
	private double step = 1, threshold;
	private boolean valid;
	private int index;

	/** Constructor. */
	public EmpiricalAnalyzer(String expression) {
		try {
			// A null or empty expression leaves valid false.
			if (expression != null && !expression.isEmpty()) {
				Expression2 expression2 = parse(expression);
				if (expression2 == null) return;
				ArrayList params = solve(expression2);
				if (params != null) {
					threshold = evaluate(expression2, params);
					valid = isStable(params, expression2);
				}
			}
		} catch (Throwable cause) {
			ErrorReporter.report(cause, getClass(), "CVSEmpiricalAnalyzer.CVSEmpiricalAnalyzer() - ");
		}
	}

	private ArrayList solve(Expression2 expression) {
		boolean done = false;
		// Attempts are capped at 4 * (variables + 1). For example, 2 variables allow 12
		// evaluations before null is returned.
		int k = 0, kmax = 4 * (expression.size() + 1);
		double r;
		ArrayList params = new ArrayList<>(Collections.nCopies(expression.size(), 1.0));
		while (!done) {
			k++;
			r = evaluate(expression, params);
			// NaN and zero both count as "no usable result", so the next combination is tried.
			if (Double.isNaN(r) || r == 0) params = nextCombination(params);
			else done = true;
			if (!done && k == kmax) return null;
		}
		return params;
	}

	private double evaluate(Expression2 expression, ArrayList params) {
		// Values are assigned in the Hashtable's key order, one params entry per key.
		Enumeration names = expression.getNames();
		Iterator values = params.iterator();
		while (names.hasMoreElements()) {
			expression.setVariableValue((String) names.nextElement(), (Double) values.next());
		}
		return expression.evaluate();
	}

	private ArrayList nextCombination(ArrayList params) {
		if (params == null) return params;
		// First the previously raised entry (step + 1) is put back to step, then the entry at
		// index is raised. With 2 variables the sequence is [1,1] -> [2,1] -> [1,2] -> [2,2] (now
		// step 2) -> [3,2].
		Collections.replaceAll(params, step + 1, step);
		if (index == params.size()) {
			Collections.replaceAll(params, step, ++step);
			index = 0;
		} else {
			params.set(index, step + 1);
			index++;
		}
		return params;
	}

	private boolean isStable(ArrayList params, Expression2 expression) {
		for (int i = 0; i < params.size(); i++) {
			ArrayList variations = new ArrayList<>(params);
			// Each variable is raised by 1 on its own, and every such variation must exceed the
			// threshold strictly.
			variations.set(i, (Double) variations.get(i) + 1);
			if (!isAboveThreshold(evaluate(expression, variations))) {
				return false;
			}
		}
		return true;
	}

	private boolean isAboveThreshold(double evaluation) {
		// A NaN result never counts as above the threshold.
		if (!Double.isNaN(evaluation)) return evaluation > threshold;
		return false;
	}

	/** Check if the expression is linearly valid. */
	public boolean isValid() {
		return valid;
	}

	private Expression2 parse(String expression) {
		/*
		 * Convert an expression string to an Expression2 object.
		 * An exception here means that the expression is invalid.
		 */
		try {
			Parser parser = new Parser();
			parser.parse(expression);
			Vector terms = parser.execute();
			/*
			 * Remove adjacent operators
			 */
			terms = removeAdjacentOperators(terms);
			Parser2 expressionParser = new Parser2();
			Node node = expressionParser.parse(terms);
			/*
			 * Wrap the expression tree
			 */
			Expression2 expression2 = new Expression2(node);
			return expression2;
		} catch (Throwable cause) {
			ErrorReporter.report(cause, getClass(), "CVSEmpiricalAnalyzer.getSanitizedExpression() - ");
			return null;
		}
	}

	/** Remove operators that follow another operator, and a trailing operator. */
	private Vector removeAdjacentOperators(Vector expressions) {
		for (int i = 0; i < expressions.size(); i++) {
			Expression m = (Expression) expressions.get(i);
			if (m instanceof BinaryOperator) {
				if (i + 1 < expressions.size()) {
					Expression m2 = (Expression) expressions.get(i + 1);
					if (m2 instanceof BinaryOperator) {
						expressions.remove(m2); 
						// Stepping back rechecks the same operator against its new neighbour, so a
						// run like "+ * -" collapses to "+".
						i--;
					}
				} else {
					// A trailing operator is dropped; the list shrinks, so the loop then ends.
					expressions.remove(m);
				}
			}
		}
		return expressions;
	}
}
