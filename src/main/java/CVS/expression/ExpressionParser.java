/*
 * Turns an infix expression string into a tree of ExpressionNode objects by splitting on its
 * loosest operator and recursing. parse strips spaces and peels one pair of round or square
 * brackets that encloses the whole string. It then tries each operator family in a fixed order and
 * splits at the rightmost occurrence that sits outside every bracket, recursing on both halves.
 * Text with no top-level operator becomes a VariableNode or ConstantNode leaf. containsTopLevel
 * decides which family applies, isBalancedAt confirms the split index, and hasMultipleGroups with
 * extractBetween handle the bracket peeling; all methods are static and share no state.
 */
package CVS.expression;

import CVS.collections.ObjectList;

/**
 * Holds no state; the public constructor exists, but every method is static, so no instance is
 * needed.
 */
public class ExpressionParser {

    public ExpressionParser() {
    }

    /**
     * Operator families are tried in the order OR, AND, EQUAL, DIFFERENT, ATLEAST, ATMOST, LESS,
     * MORE, PLUS, MINUS, then DIV and MULT together. The first family found at top level becomes
     * the root, so earlier families bind more loosely. A null argument throws at the first line,
     * and an empty string falls through to a ConstantNode.
     */
    public static ExpressionNode parse(String expression) {
        // Whitespace is removed before any matching, so every index used below refers to the
        // compact string and leaves carry no spaces.
        String expr = expression.replace(" ","");;
        // Peeling happens only when one bracket pair spans the whole string. For (x)OP(y) the
        // depth returns to zero twice, hasMultipleGroups reports two groups and the brackets stay,
        // so the operator between them is still split.
        if(expr.startsWith("(") && expr.endsWith(")") && !hasMultipleGroups(expr, true)) {
            return parse(extractBetween(expr, "(", ")"));
        } else if(expr.startsWith("[") && expr.endsWith("]") && !hasMultipleGroups(expr, false)) {
            return parse(extractBetween(expr, "[", "]"));
        } else if(containsTopLevel(expr, (String) Operator.OR.alternatives().get(0)) ||
                  containsTopLevel(expr, (String) Operator.OR.alternatives().get(1))) {
            ObjectList operands =  new ObjectList();
            int sign = Operator.OR.symbol().length();
            // braces records which OR spelling matched: true for the first alternative and false
            // for the second; OrNode uses it only to choose the separator in toString.
            boolean braces = false;
            // Scanning from the end puts the split on the rightmost top-level operator, so x OR y
            // OR z becomes (x OR y) OR z, which is left-associative. Index 0 is never tested, so
            // an operator at the very start is never split.
            for(int i=expr.length(); i > 0; i--) {
                if(expr.startsWith((String) Operator.OR.alternatives().get(0), i)) {
                    // A match inside brackets is skipped and the scan continues leftward; the
                    // first balanced match ends the loop.
                    if(isBalancedAt(expr, i)) {
                        // The left half is added first, and binary nodes such as SumNode and
                        // ProductNode read their operands by position 0 and 1.
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        braces = true;
                        break;
                    }
                } else if(expr.startsWith((String) Operator.OR.alternatives().get(1), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        break;
                    }
                }
            }
            return new OrNode(operands, braces);
        } else if(containsTopLevel(expr, (String) Operator.AND.alternatives().get(0)) ||
                  containsTopLevel(expr, (String) Operator.AND.alternatives().get(1))) {
            ObjectList operands =  new ObjectList();
            int sign = Operator.AND.symbol().length();
            // As in the OR branch, braces becomes true only when the split is made on the first
            // AND alternative.
            boolean braces = false;
            for(int i=expr.length(); i > 0; i--) {
                if(expr.startsWith((String) Operator.AND.alternatives().get(0), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        braces = true;
                        break;
                    }
                } else if(expr.startsWith((String) Operator.AND.alternatives().get(1), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        break;
                    }
                }
            }
            return new AndNode(operands, braces);
        } else if(containsTopLevel(expr, Operator.EQUAL.symbol())) {
            ObjectList operands =  new ObjectList();
            int sign = Operator.EQUAL.symbol().length();
            // This uses the same rightmost balanced search; if no balanced match is found, the
            // node is built with an empty operand list.
            for(int i= expr.length() ; i > 0; i--) {
                if(expr.startsWith(Operator.EQUAL.symbol(), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        break;
                    }
                }
            }
            return new EqualNode(operands);
        } else if(containsTopLevel(expr, Operator.DIFFERENT.symbol())) {
            ObjectList operands =  new ObjectList();
            int sign = Operator.DIFFERENT.symbol().length();
            for(int i= expr.length() ; i > 0; i--) {
                if(expr.startsWith(Operator.DIFFERENT.symbol(), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        break;
                    }
                }
            }
            return new NotEqualNode(operands);
        } else if(containsTopLevel(expr, Operator.ATLEAST.symbol())) {
            ObjectList operands =  new ObjectList();
            int sign = Operator.ATLEAST.symbol().length();
            for(int i= expr.length() ; i > 0; i--) {
                if(expr.startsWith(Operator.ATLEAST.symbol(), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        break;
                    }
                }
            }
            return new GreaterOrEqualNode(operands);
        } else if(containsTopLevel(expr, Operator.ATMOST.symbol())) {
            ObjectList operands =  new ObjectList();
            int sign = Operator.ATLEAST.symbol().length();
            for(int i= expr.length() ; i > 0; i--) {
                if(expr.startsWith(Operator.ATMOST.symbol(), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        break;
                    }
                }
            }
            return new LessOrEqualNode(operands);
        } else if(containsTopLevel(expr, Operator.LESS.symbol())) {
            ObjectList operands =  new ObjectList();
            int sign = Operator.LESS.symbol().length();
            for(int i= expr.length() ; i > 0; i--) {
                if(expr.startsWith(Operator.LESS.symbol(), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        break;
                    }
                }
            }
            return new LessNode(operands);
        } else if(containsTopLevel(expr, Operator.MORE.symbol())) {
            ObjectList operands =  new ObjectList();
            int sign = Operator.MORE.symbol().length();
            for(int i= expr.length() ; i > 0; i--) {
                if(expr.startsWith(Operator.MORE.symbol(), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        break;
                    }
                }
            }
            return new GreaterNode(operands);
        } else if(containsTopLevel(expr, Operator.PLUS.symbol())) {
            ObjectList operands = new ObjectList();
            int sign = Operator.PLUS.symbol().length();
            for(int i= expr.length() ; i > 0; i--) {
                if(expr.startsWith(Operator.PLUS.symbol(), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        break;
                    }
                }
            }
            return new SumNode(operands);
        } else if(containsTopLevel(expr, Operator.MINUS.symbol())) {
            ObjectList operands = new ObjectList();
            int sign = Operator.MINUS.symbol().length();
            // For x MINUS y MINUS z the rightmost MINUS is chosen, giving Subtract(Subtract(x, y),
            // z), so subtraction proceeds left to right.
            for(int i= expr.length() ; i > 0; i--) {
                if(expr.startsWith(Operator.MINUS.symbol(), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        break;
                    }
                }
            }
            return new SubtractNode(operands);
        } else if(containsTopLevel(expr, Operator.DIV.symbol()) ||
                  containsTopLevel(expr, Operator.MULT.symbol())) {
            // DIV and MULT share one level: whichever sits rightmost at top level becomes the
            // root, so x DIV y MULT z yields Product(Divide(x, y), z).
            ObjectList operands = new ObjectList();
            int sign = Operator.DIV.symbol().length();
            for(int i= expr.length() ; i > 0; i--) {
                if(expr.startsWith(Operator.DIV.symbol(), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        // Unlike the other branches, this one returns from inside the loop,
                        // because the node type depends on which of the two symbols matched.
                        return new DivideNode(operands);
                    }
                } else if(expr.startsWith(Operator.MULT.symbol(), i)) {
                    if(isBalancedAt(expr, i)) {
                        operands.add(parse(expr.substring(0, i)));
                        operands.add(parse(expr.substring(i + sign)));
                        return new ProductNode(operands);
                    }
                }
            }
            // This is reached only if the scan finds no balanced DIV or MULT at an index above 0.
            return null;
        }
        // At a leaf, any text containing one of these three substrings becomes a VariableNode
        // whose value arrives later through bind; for example, order2 becomes a variable while 42
        // becomes a constant.
        if(expr.contains("order") || expr.contains("position") || expr.contains("contingency")) {
            return new VariableNode(expr);
        }
        return new ConstantNode(expr);
    }

    /**
     * Returns the text from just after the first open bracket up to its matching close, tracking
     * nesting. For (a(b)) the depth goes 1, 2, 1, 0 and the result is a(b). An empty string is
     * returned when either bracket is absent or the first group never closes.
     */
    private static String extractBetween(String expr, String open, String close) {
		if(expr.indexOf(open) < 0 || expr.indexOf(close) < 0) {
            return "";
        }
        int start = expr.indexOf(open) + 1;
        int depth = 0;
        for (int i = 0; i < expr.length(); i++) {
            if (expr.startsWith(open, i)) {
                depth++;
            } else if (expr.startsWith(close, i)) {
                if (--depth < 1) return expr.substring(start, i);
            }
        }
        return "";
    }

    /**
     * Counts how many times the selected bracket kind returns to depth zero: ((a)) counts 1 and
     * (a)(b) counts 2. Only the kind selected by curved is counted; the other kind is ignored.
     */
    private static boolean hasMultipleGroups(String expr, boolean curved) {
        String open = (curved?"(":"[");
        String close = (curved?")":"]");
        int depth = 0;
        int groups = 0;
        for(int i = 0 ; i < expr.length() ; i++) {
            if(expr.startsWith(open, i)) {
                depth++;
            } else if(expr.startsWith(close, i)) {
                if(--depth == 0) groups++;
            }
        }
        return groups > 1;
    }

    /**
     * The quick contains test skips the scan when the symbol is absent. Walking right to left, a
     * closing bracket raises the depth and an opening one lowers it, so depth is zero exactly
     * outside all brackets; round and square brackets are counted together.
     */
    private static boolean containsTopLevel(String expr, String symbol) {
        if(!expr.contains(symbol)) {
            return false;
        }
        int depth = 0;
        for (int i = expr.length(); i > 0; i--) {
            if (expr.startsWith(")", i) || expr.startsWith("]", i)) {
                depth++;
            } else if (expr.startsWith("(", i) || expr.startsWith("[", i)) {
                depth--;
            }
            // The symbol test follows the depth update at the same index, and index 0 is never
            // examined, which matches the split loops in parse.
            if(expr.startsWith(symbol, i) && depth == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes the same right-to-left depth as containsTopLevel and reports whether it is zero
     * at index. In x(yOPz) the depth at the OP index is 1, so the result is false. An index of 0
     * or above the length is never reached and yields false.
     */
    private static boolean isBalancedAt(String expr, int index) {
        int depth = 0;
        for (int i = expr.length(); i > 0; i--) {
            if (expr.startsWith(")", i) || expr.startsWith("]", i)) {
                depth++;
            } else if (expr.startsWith("(", i) || expr.startsWith("[", i)) {
                depth--;
            }
            if (i == index) {
                return depth == 0;
            }
        }
        return false;
    }
}
