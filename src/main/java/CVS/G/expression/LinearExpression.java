/*
 * Reduces an Expression2 to one coefficient per variable plus a numeric constant, by normalizing
 * it and then scanning the normalized canonical text around each variable name. The constructor
 * runs buildTerms once, which uses parseNumber to evaluate the purely numeric fragments found
 * between names. getTree exposes the terms and toString renders them with the constant. Any
 * failure while building is reported, not thrown, so the object keeps whatever terms and constant
 * were gathered before it.
 */
package CVS.G.expression;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.Vector;

/**
 * Linear expression item.
 */
public class LinearExpression extends LifecycleObject {
    /**
     * Sum of every numeric fragment that is not attached to a variable, taken from both before and
     * after the variable names.
     */
    private double constant;
    /**
     * One Term per variable, in the order given by the source expression's copyNames.
     */
    private ObjectList terms;
    /**
     * Filled by the first toString call and reused on later calls.
     */
    private String cachedString;

    /** Constructor. */
    public LinearExpression(Expression2 expression) {
        terms = new ObjectList(expression.size());
        constant = 0;
        buildTerms(expression);
    }

    /**
     * Release the object.
     */
    @Override
    public void release() {
        // Guards against releasing the term list twice.
        if (isReleased2()) {
            return;
        }

        terms.release();
        super.release();
    }

    /** Build the linear terms and the constant from an expression. */
    private void buildTerms(Expression2 expression) {
        try {
            // The canonical text of the normalized form is what gets scanned; the original
            // expression supplies only the variable names.
            Expression2 convertedExpression =
                    ExpressionNormalizer.normalize(expression);

            if (convertedExpression != null) {
                String sumProdExpression =
                        convertedExpression.getCanonicalForm();
                String sumExpression = sumProdExpression;
                Vector variableNames = expression.copyNames();

                for (int i = 0; i < variableNames.size(); i++) {
                    String name = (String) variableNames.elementAt(i);

                    // The text before the first occurrence of the name holds any leading constants
                    // and the coefficient. If the name is absent, start is -1, substring throws,
                    // and the outer catch reports it.
                    int start = sumExpression.indexOf(name);
                    String prod = sumExpression.substring(0, start).trim();
                    String div;
                    sumExpression = sumExpression.substring(start +
                            name.length()).trim();

                    // Sum the numeric elements to the constant.
                    int op1, op2, minOp;

                    // Splits leading signed operands off at each '+' or '-' past position 0 and
                    // adds them to the constant, leaving only the last signed piece. For "2 + 3*"
                    // before x, "2" goes to the constant and "+ 3*" remains.
                    while (prod.lastIndexOf('+') > 0 ||
                            prod.lastIndexOf('-') > 0) {
                        op1 = prod.indexOf('+', 1);
                        op2 = prod.indexOf('-', 1);

                        // When only one of '+' and '-' occurs, both indexes are set to it so that
                        // Math.min picks the one found.
                        if (op1 < 0) {
                            op1 = op2;
                        }

                        if (op2 < 0) {
                            op2 = op1;
                        }

                        minOp = Math.min(op1, op2);
                        String operand = prod.substring(0, minOp).trim();
                        prod = prod.substring(minOp);

                        double value = parseNumber(operand);

                        // prod has already been shortened, so skipping a non-numeric operand still
                        // lets the loop advance.
                        if (Double.isNaN(value)) {
                            continue;
                        }

                        constant += value;
                    }

                    // Get the coefficient and sign.
                    double coefPart = 1;

                    if (prod.startsWith("+")) {
                        prod = prod.substring(1).trim();
                        coefPart = 1;
                    } else if (prod.startsWith("-")) {
                        prod = prod.substring(1).trim();
                        coefPart = -1;
                    }

                    // A trailing '*' marks a numeric coefficient; "+ 3*" yields 3. A coefficient
                    // that fails to parse leaves the sign alone as the coefficient.
                    if (prod.endsWith("*")) {
                        String sCoef = prod.substring(0, prod.length() - 1)
                                           .trim();

                        try {
                            coefPart *= Double.parseDouble(sCoef);
                        } catch (Throwable e) {
                        }

                        prod = "";
                    }

                    // Anything still left, such as another variable or function, cannot be
                    // expressed as one term, so building stops here.
                    if (prod.length() > 0) {
                        // Unexpected text before the variable.
                        throw new Exception();
                    }

                    // Get the division part.
                    if (sumExpression.startsWith("/")) {
                        // Only a plain numeric divisor right after the variable is used. "x / 4 +
                        // 1" gives coefficient 0.25 and leaves "+ 1".
                        div = sumExpression.substring(1).trim();

                        // A negated divisor flips the coefficient's sign, so "x / -4" gives -0.25.
                        if (div.startsWith("-")) {
                            coefPart *= -1;
                            div = div.substring(1).trim();
                        }

                        int i1 = 0;
                        int i2 = 0;

                        while (i2 < div.length()) {
                            char c = div.charAt(i2);

                            if (Character.isDigit(c) || (c == '.')) {
                                i2++;
                            } else {
                                break;
                            }
                        }

                        try {
                            // If no digits follow, parsing the empty text throws and the
                            // coefficient is kept unchanged.
                            coefPart /= Double.parseDouble(div.substring(i1, i2));
                        } catch (Throwable e) {
                        }

                        if (i2 < div.length()) {
                            sumExpression = div.substring(i2).trim();
                        } else {
                            sumExpression = "";
                        }
                    }

                    Term term = new Term(this, coefPart, name);
                    terms.add(term);
                }

                // Sum the remaining constant elements.
                int op1, op2, minOp;

                // Whatever follows the last variable is added to the constant piece by piece. The
                // first non-numeric piece ends the loop, and the rest is ignored.
                while (sumExpression.length() > 0) {
                    op1 = sumExpression.indexOf('+', 1);
                    op2 = sumExpression.indexOf('-', 1);

                    if (op1 < 0) {
                        op1 = op2;
                    }

                    if (op2 < 0) {
                        op2 = op1;
                    }

                    minOp = Math.min(op1, op2);

                    if (minOp < 0) {
                        minOp = sumExpression.length();
                    }

                    String operand = sumExpression.substring(0, minOp).trim();
                    sumExpression = sumExpression.substring(minOp);

                    double value = parseNumber(operand);

                    if (Double.isNaN(value)) {
                        break;
                    }

                    constant += value;
                }

                // Only the normalized copy is released; the expression passed in stays with the
                // caller.
                if (convertedExpression != expression) {
                    convertedExpression.release();
                }
            }
        } catch (Throwable cause) {
            ErrorReporter.report(cause, getClass(),
                    "build a linear expression from: " + expression);
        }
    }

    /** Parse a signed real number like (+n1*n2/n3/n4/...*n5). */
    private double parseNumber(String operand) {
        // Empty text yields NaN, which callers treat as "not a number".
        if (operand.length() == 0) {
            return Double.NaN;
        }

        double value = 1;

        if (operand.startsWith("+")) {
            operand = operand.substring(1).trim();
            value = 1;
        } else if (operand.startsWith("-")) {
            operand = operand.substring(1).trim();
            value = -1;
        }

        // The first number is multiplied into the sign.
        char lastOperator = '*';

        while (operand.length() > 0) {
            int div = operand.indexOf('/');
            int prod = operand.indexOf('*');

            if (div < 0) {
                div = prod;
            }

            if (prod < 0) {
                prod = div;
            }

            String numToken;

            char operator = lastOperator;
            int op = Math.min(div, prod);

            // No operator left, so the rest of the text is the final number.
            if (op < 0) {
                numToken = operand;
                operand = "";
            } else {
                numToken = operand.substring(0, op).trim();
                operator = operand.charAt(op);
                operand = operand.substring(op + 1, operand.length()).trim();
            }

            try {
                double temp = Double.parseDouble(numToken);

                if (lastOperator == '*') {
                    value *= temp;
                } else if (lastOperator == '/') {
                    value /= temp;
                }

                lastOperator = operator;
            } catch (Throwable e) {
                return Double.NaN;
            }
        }

        return value;
    }

    /** Get the linear expression tree. */
    public ObjectListView getTree() {
        return terms.getView();
    }

    /** Get the string form of the linear expression. */
    @Override
    public String toString() {
        if (cachedString == null) {
            cachedString = buildString();
        }

        return cachedString;
    }

    private String buildString() {
        StringBuilder s = new StringBuilder();

        for (int i = 0; i < terms.size(); i++) {
            Term term = (Term) terms.get(i);

            // A negative coefficient carries its own minus sign, so no '+' is written, and a
            // coefficient of -1 prints only "-". Terms 3x, -1y and constant -2 give "3.0*x-y-2.0".
            if (Double.compare(term.getCoefficient(), 0) < 0) {
                if (Double.compare(term.getCoefficient(), -1.0) == 0) {
                    s.append('-');
                } else {
                    s.append(term.getCoefficient());
                    s.append('*');
                }
            } else {
                // Every positive term after the first gets '+', and a coefficient of exactly 1 is
                // omitted.
                if (i > 0) {
                    s.append('+');
                }

                if (Double.compare(term.getCoefficient(), 1.0) != 0) {
                    s.append(term.getCoefficient());
                    s.append('*');
                }
            }

            s.append(term.getVariableName());
        }

        // A zero constant is omitted. A positive one gets '+' only when terms precede it, and a
        // negative one prints its own sign.
        if (Double.compare(constant, 0.0) != 0) {
            if (Double.compare(constant, 0.0) > 0) {
                if (s.length() > 0) {
                    s.append('+');
                }
            }

            s.append(constant);
        }

        return s.toString();
    }
}
