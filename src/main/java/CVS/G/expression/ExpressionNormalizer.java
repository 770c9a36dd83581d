/*
 * Rewrites arithmetic expression trees toward a linear shape: a +/- chain of constants, variables,
 * functions, constant * variable and variable / constant terms. It also offers helpers that list
 * variables, detect division and render trees as text. normalize returns an already-linear tree
 * untouched; otherwise it repeats a simplifying pass until a pass returns the same root, and after
 * every pass that changes the tree, combineConstants flattens it into tokens, merges signs and
 * negative constants, and reparses with Parser2. During a pass, each simplify method records its
 * node on an ancestor stack before descending and removes it afterwards, and isRightOfSubtraction
 * reads that stack to decide whether a node's signs continue an enclosing subtraction when
 * operands are folded or groups unwrapped. A failure, including division by a zero constant or a
 * result that is still not linear, yields null.
 */
package CVS.G.expression;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;

import java.util.Vector;

/**
 * Operator codes used throughout: 0 addition, 1 subtraction (binary or unary negation),
 * 2 multiplication, 3 division.
 */
public class ExpressionNormalizer {

    /**
     * Lazily created shared instance; the class has no instance fields, so sharing it carries no
     * state from one call to the next.
     */
    private static ExpressionNormalizer instance = null;

    /**
     * Creates the instance on first use and returns the same object afterwards.
     */
    private static ExpressionNormalizer getInstance() {
        if (instance == null)
            instance = new ExpressionNormalizer();
        return instance;
    }

    private ExpressionNormalizer() {
    }

    /**
     * Any Throwable raised while normalizing is reported together with the expression's canonical
     * form and turned into a null result, so callers get null both on failure and for a null
     * expression or a null tree.
     */
    public static Expression2 normalize(Expression2 expression) {
        try {
            return ExpressionNormalizer.getInstance().normalizeExpression(expression);
        } catch (Throwable e) {
            ErrorReporter.report(e, ExpressionNormalizer.class, "normalize the expression [" + expression.getCanonicalForm() + "]");
            return null;
        }
    }

    /**
     * Returns the same Expression2 when the tree is already linear or simplification ends on the
     * original tree object, a new Expression2 around a simplified tree that passes isLinear, and
     * null when a step fails or the simplified tree is still not linear.
     */
    private Expression2 normalizeExpression(Expression2 expression) {
        if (expression == null)
            return null;
        Node root = expression.getTree();
        if (root == null)
            return null;
        // Already-linear trees skip simplification entirely; for example 2 * x + 3 is returned as
        // is, while x * 2 is not linear, because a product must have its constant on the left.
        if (isLinear(root)) {
            root = identity(root);
            if (root != expression.getTree())
                expression = new Expression2(root);
            return expression;
        }
        // Holds the chain of ancestors of the node currently being simplified; the simplify
        // methods push a node before recursing into its children and remove it afterwards, and
        // isRightOfSubtraction reads it.
        ObjectList stack = new ObjectList();

        Node old = null;
        // Runs to a fixed point: the loop stops only when a pass returns the identical root
        // object, so a simplifier that changes something has to return a different node object, or
        // the loop ends early.
        while (true) {
            old = root;
            root = simplifyNode(root, stack);
            if (root == null) {
                reportFailure(expression, stack);
                return null;
            }
            if (root != old) {
                // After any change, constants and runs of signs are merged on the flattened token
                // list and the tree is reparsed before the next pass.
                root = combineConstants(root);
                // Each pass must start with no ancestors recorded, or isRightOfSubtraction and the
                // stack-size test in simplifyExpression would see nodes from the previous tree.
                stack.clear();
                continue;
            }
            break;
        }
        stack.release();
        // Parentheses around the whole expression are dropped; a group without an operand makes
        // the result null.
        if (classify(root.getToken()) == TokenType.EXPRESSION) {
            root = root.getOperand();
            if (root == null)
                return null;
        }
        // Only a tree that ended up different from the input needs the linearity check; a
        // rewritten tree that is still not linear, such as one containing x * y, makes the whole
        // normalization fail with null.
        if (root != expression.getTree()) {
            if (isLinear(root)) {
                root = identity(root);
                expression = new Expression2(root);
            } else {
                return null;
            }
        }
        return expression;
    }

    /**
     * The failure is logged as an event naming the expression's canonical form rather than thrown;
     * the caller then returns null.
     */
    private void reportFailure(Expression2 expression, ObjectList stack) {
        EventReporter.report("the expression [" + expression.getCanonicalForm() + "] cannot be normalized", ExpressionNormalizer.class);
    }

    /**
     * Returns its argument unchanged; the linear paths pass the tree through it before wrapping.
     */
    private Node identity(Node root) {
        return root;
    }

    /**
     * Dispatches on the token kind and on operator or function arity. Constants and variables come
     * back as the same node. Null means either that a child failed or that the token has no
     * handler, such as a unary operator other than negation, a binary operator code outside 0 to
     * 3, or a function that is neither unary nor binary.
     */
    private Node simplifyNode(Node node, ObjectList stack) {
        Expression token = node.getToken();
        NodeFactory factory = NodeFactory.getInstance();
        TokenType type = classify(token);
        if (type == TokenType.OPERATOR) {
            byte operatorType = factory.getOperatorType((BinaryOperator) token);
            if (NodeFactory.getInstance().isUnaryOperator(token)) {
                if (operatorType == 1)
                    return simplifyNegation(node, stack);
            } else {
                if (operatorType == 0)
                    return simplifySum(node, stack);
                else if (operatorType == 1)
                    return simplifyDifference(node, stack);
                else if (operatorType == 2)
                    return simplifyProduct(node, stack);
                else if (operatorType == 3)
                    return simplifyQuotient(node, stack);
            }
        } else if (type == TokenType.CONSTANT || type == TokenType.VARIABLE) {
            return node;
        } else if (type == TokenType.EXPRESSION) {
            return simplifyExpression(node, stack);
        } else if (type == TokenType.FUNCTION) {
            if (NodeFactory.getInstance().isUnaryFunction(token))
                return simplifyUnaryFunction(node, stack);
            else if (NodeFactory.getInstance().isBinaryFunction(token))
                return simplifyBinaryFunction(node, stack);
        }
        return null;
    }

    /**
     * Accepts constants, variables and functions joined by binary or unary + and -, where a
     * product may only be constant * variable and a quotient only variable / constant. For example
     * 3 * x - y / 2 passes, while x * 3, 2 / x, 3 * (x + 1) and any group node fail. A null node
     * is not linear, so a unary node without an operand fails too.
     */
    private boolean isLinear(Node root) {
        if (root == null)
            return false;
        Expression token;
        byte operatorType;
        token = root.getToken();
        NodeFactory factory = NodeFactory.getInstance();
        TokenType type = classify(token);
        if (type == TokenType.OPERATOR) {
            operatorType = factory.getOperatorType((BinaryOperator) token);
            if (operatorType == 0) {
                if (!isLinear(root.getLeft()))
                    return false;
                if (!isLinear(root.getRight()))
                    return false;
            } else if (operatorType == 1) {
                if (NodeFactory.getInstance().isBinaryOperator(token)) {
                    if (!isLinear(root.getLeft()))
                        return false;
                    if (!isLinear(root.getRight()))
                        return false;
                } else if (NodeFactory.getInstance().isUnaryOperator(token)) {
                    if (!isLinear(root.getOperand()))
                        return false;
                } else
                    return false;
            } else if (operatorType == 3) {
                // Only variable / constant counts, as in x / 2; 2 / x and (x + 1) / 2 fail.
                if (classify(root.getRight().getToken()) == TokenType.CONSTANT) {
                    if (classify(root.getLeft().getToken()) == TokenType.VARIABLE) {
                        return true;
                    }
                }
                return false;
            } else if (operatorType == 2) {
                // Only constant * variable counts: 3 * x passes, while x * 3 and 3 * 4 fail.
                if (classify(root.getLeft().getToken()) == TokenType.CONSTANT) {
                    if (classify(root.getRight().getToken()) == TokenType.VARIABLE) {
                        return true;
                    }
                }
                return false;
            } else
                return false;
        } else if (type == TokenType.CONSTANT || type == TokenType.VARIABLE) {
            return true;
        } else if (type == TokenType.FUNCTION) {
            // A function is linear when all of its arguments are, whichever function it is.
            if (NodeFactory.getInstance().isUnaryFunction(token)) {
                if (!isLinear(root.getOperand()))
                    return false;
            } else if (NodeFactory.getInstance().isBinaryFunction(token)) {
                if (!isLinear(root.getLeft()))
                    return false;
                if (!isLinear(root.getRight()))
                    return false;
            } else
                return false;
        } else
            return false;
        return true;
    }

    /**
     * The order of the tests decides the kind of a token that more than one factory test would
     * accept; a token matching none of the five gives null.
     */
    private TokenType classify(Expression token) {
        NodeFactory factory = NodeFactory.getInstance();
        if (factory.isOperator(token))
            return TokenType.OPERATOR;
        else if (factory.isConstant(token))
            return TokenType.CONSTANT;
        else if (factory.isVariable(token))
            return TokenType.VARIABLE;
        else if (factory.isGroup(token))
            return TokenType.EXPRESSION;
        else if (factory.isFunction(token))
            return TokenType.FUNCTION;
        return null;
    }

    /**
     * Wraps a subtree in a new group node: the group token is built from the subtree's flattened
     * infix tokens, and the subtree itself becomes the new node's operand.
     */
    private Node rebuildFromTerms(Node node) {
        Vector terms = new Vector();
        collectTerms(node, terms);
        ExpressionGroup group = NodeFactory.getInstance().createGroup(terms);
        return new Node(group, node);
    }

    /**
     * Flattens in infix order: a binary operator sits between its operands' tokens, a unary
     * operator precedes its operand's, and any non-operator node, including groups and functions,
     * adds only its own token without descending. For (x + 1) * -y the result is [group, *, -, y].
     */
    private void collectTerms(Node root, Vector terms) {
        NodeFactory factory = NodeFactory.getInstance();
        Expression token = root.getToken();
        if (classify(token) == TokenType.OPERATOR) {
            if (factory.isUnaryOperator(token)) {
                terms.addElement(token);
                collectTerms(root.getOperand(), terms);
            } else {
                collectTerms(root.getLeft(), terms);
                terms.addElement(token);
                collectTerms(root.getRight(), terms);
            }
        } else {
            terms.addElement(token);
        }
    }

    /**
     * Returns getVariable() of each variable node in left-to-right order, once per occurrence, so
     * x + 2 * x yields x twice; a null root or an exception during traversal gives null.
     */
    static Vector getVariables(Node root) {
        if (root == null)
            return null;
        try {
            ExpressionNormalizer normalizer = ExpressionNormalizer.getInstance();
            Vector variables = new Vector();
            normalizer.collectVariables(root, variables);
            return variables;
        } catch (Throwable e) {
            ErrorReporter.report(e, ExpressionNormalizer.class, "extract variables");
            return null;
        }
    }

    /**
     * Descends through operators, groups and function arguments; constants and unclassified tokens
     * contribute nothing.
     */
    private void collectVariables(Node root, Vector variables) {
        if (root == null)
            return;
        Expression token = root.getToken();
        TokenType type = classify(token);
        if (type == TokenType.VARIABLE)
            variables.addElement(((VariableNode) token).getVariable());
        else if (type == TokenType.OPERATOR) {
            NodeFactory factory = NodeFactory.getInstance();
            if (factory.isUnaryOperator(token))
                collectVariables(root.getOperand(), variables);
            else if (factory.isBinaryOperator(token)) {
                collectVariables(root.getLeft(), variables);
                collectVariables(root.getRight(), variables);
            }
        } else if (type == TokenType.EXPRESSION)
            collectVariables(root.getOperand(), variables);
        else if (type == TokenType.FUNCTION) {
            NodeFactory factory = NodeFactory.getInstance();
            if (factory.isUnaryFunction(token))
                collectVariables(root.getOperand(), variables);
            else if (factory.isBinaryFunction(token)) {
                collectVariables(root.getLeft(), variables);
                collectVariables(root.getRight(), variables);
            }
        }
    }

    /**
     * Reports whether a division operator token appears anywhere below root, including inside
     * groups and function arguments; a null root, including a missing child reached during
     * recursion, counts as no division.
     */
    static boolean hasDivOperator(Node root) {
        if (root == null)
            return false;
        try {
            ExpressionNormalizer normalizer = ExpressionNormalizer.getInstance();
            return normalizer.containsDivision(root);
        } catch (Throwable e) {
            ErrorReporter.report(e, ExpressionNormalizer.class, "has div operator");
            return false;
        }
    }

    /**
     * Recursion goes back through hasDivOperator, which handles null children; an exception here
     * is reported and gives false.
     */
    private boolean containsDivision(Node root) {
        boolean state;
        try {
            Expression token = root.getToken();
            TokenType type = classify(token);
            if (type != TokenType.VARIABLE) {
                if (type == TokenType.OPERATOR) {
                    NodeFactory factory = NodeFactory.getInstance();
                    // Division is recognised by the class DivideOperator, not by operator code 3.
                    if (token instanceof DivideOperator)
                        return true;
                    if (factory.isUnaryOperator(token))
                        return hasDivOperator(root.getOperand());
                    if (factory.isBinaryOperator(token)) {
                        state = hasDivOperator(root.getLeft());
                        if (state)
                            return state;
                        return hasDivOperator(root.getRight());
                    }
                } else if (type == TokenType.EXPRESSION)
                    return hasDivOperator(root.getOperand());
                else if (type == TokenType.FUNCTION) {
                    NodeFactory factory = NodeFactory.getInstance();
                    if (factory.isUnaryFunction(token))
                        return hasDivOperator(root.getOperand());
                    else if (factory.isBinaryFunction(token)) {
                        return hasDivOperator(root.getLeft()) || hasDivOperator(root.getRight());
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, ExpressionNormalizer.class, "has div operator");
        }
        return false;
    }

    /**
     * Renders the tree as infix text; a null root gives an empty string, and an exception gives
     * null.
     */
    static String toText(Node root, boolean displaySubscript) {
        try {
            ExpressionNormalizer normalizer = ExpressionNormalizer.getInstance();
            StringBuilder text = new StringBuilder();
            normalizer.appendText(root, text, displaySubscript);
            return text.toString();
        } catch (Throwable e) {
            ErrorReporter.report(e, ExpressionNormalizer.class, "string representation");
            return null;
        }
    }

    private void appendText(Node node, StringBuilder text, boolean displaySubscript) {
        if (node == null)
            return;
        NodeFactory factory = NodeFactory.getInstance();
        if (factory.isConstant(node.getToken())) {
            double value = ((Constant) node.getToken()).getValue();
            // Whole-number constants print without a fractional part: 3.0 becomes "3", while 2.5
            // stays "2.5". The comparison is against the rounded int widened back to double, so
            // values outside the int range, NaN and -0.0 fail it and print in Double form.
            int intvalue = (int) Math.round(value);

            if (Double.compare(value, intvalue) == 0)
                text.append(intvalue);
            else
                text.append(value);

        } else if (factory.isVariable(node.getToken())) {
            VariableNode variableNode = (VariableNode) node.getToken();
            if (displaySubscript)
                text.append(variableNode.getVariable().getName());
            else
                text.append(variableNode.getVariable().getName());

        } else if (factory.isGroup(node.getToken())) {
            // Groups are printed with explicit parentheses around their operand.
            text.append('(');
            appendText(node.getOperand(), text, displaySubscript);
            text.append(')');
        } else if (factory.isUnaryOperator(node.getToken())) {
            // Only negation has a symbol; any other unary operator prints its operand with no
            // prefix.
            String operatorString = "";
            byte operatorType = factory.getOperatorType((BinaryOperator) node.getToken());
            switch (operatorType) {
                case 1:
                    operatorString = " -";
                    break;
            }
            text.append(operatorString);
            appendText(node.getOperand(), text, displaySubscript);
        } else if (factory.isBinaryOperator(node.getToken())) {
            String operatorString = "";
            byte operatorType = factory.getOperatorType((BinaryOperator) node.getToken());
            switch (operatorType) {
                case 0:
                    operatorString = " + ";
                    break;
                case 1:
                    operatorString = " - ";
                    break;
                case 2:
                    operatorString = " * ";
                    break;
                case 3:
                    operatorString = " / ";
                    break;
                // A binary operator with an unknown code prints nothing, not even its operands.
                default:
                    return;
            }
            appendText(node.getLeft(), text, displaySubscript);
            text.append(operatorString);
            appendText(node.getRight(), text, displaySubscript);
        } else if (factory.isUnaryFunction(node.getToken())) {
            // Functions print as their name followed by the arguments in parentheses, for example
            // name(x, 2) for two arguments.
            text.append(((NamedExpression) node.getToken()).getName());
            text.append('(');
            appendText(node.getOperand(), text, displaySubscript);
            text.append(')');
        } else if (factory.isBinaryFunction(node.getToken())) {
            text.append(((NamedExpression) node.getToken()).getName());
            text.append('(');
            appendText(node.getLeft(), text, displaySubscript);
            text.append(", ");
            appendText(node.getRight(), text, displaySubscript);
            text.append(')');
        }
    }

    /**
     * Simplifies a group's operand with the group on the stack. The parentheses are dropped when
     * the result is a single constant, variable or nested group, or when no ancestor is left on
     * the stack. Otherwise, a changed operand gets a freshly built group, and an unchanged one
     * keeps the original node.
     */
    private Node simplifyExpression(Node root, ObjectList stack) {
        Node child = root.getOperand();
        stack.add(root);
        child = simplifyNode(child, stack);
        if (child == null)
            return null;
        stack.removeIdentity(root);
        TokenType type = classify(child.getToken());
        if (type == TokenType.CONSTANT || type == TokenType.VARIABLE) {
            return child;
        } else if (type == TokenType.EXPRESSION) {
            return child;
        } else {
            // An empty stack means this group is the root of the pass, so its parentheses can go.
            if (stack.size() == 0)
                return child;
            if (root.getOperand() != child)
                return rebuildFromTerms(child);
            else
                return root;
        }
    }

    /**
     * Simplifies the operand first, then folds a negated constant into a single constant or pushes
     * the negation into a group's contents, dropping the parentheses.
     */
    private Node simplifyNegation(Node root, ObjectList stack) {
        Node child = root.getOperand();
        stack.add(root);
        child = simplifyNode(child, stack);
        if (child == null)
            return null;
        stack.removeIdentity(root);

        TokenType type = classify(child.getToken());
        if (type == TokenType.EXPRESSION) {
            // The negation is pushed back onto the stack so the ancestor walk starts from it.
            stack.add(root);
            boolean subtraction = isRightOfSubtraction(child, stack);
            stack.removeIdentity(root);
            // When reached through the right side of a subtraction, only the leading term is
            // negated; otherwise every binary + and - in the contents is swapped first, so -(a +
            // b) becomes (-a) - b.
            if (subtraction)
                return negateNode(child.getOperand());
            else
                return negate(child.getOperand());
        } else if (type == TokenType.CONSTANT) {
            // A constant operand folds into one constant: -(4) becomes -4.
            Constant constant = (Constant) child.getToken();
            NodeFactory factory = NodeFactory.getInstance();
            constant = factory.createConstant(constant.getValue() * -1);
            return new Node(constant);
        }
        if (root.getOperand() != child)
            return new Node(root.getToken(), child);
        else
            return root;
    }

    /**
     * Simplifies both operands, with a missing one counting as 0, then folds constants: 2 + 3
     * becomes 5, 3 + x becomes x + 3, (x + 2) + 3 becomes x + 5, (x - 2) + 3 becomes x + 1, and (2
     * - x) + 3 becomes 5 - x. Groups on either side lose their parentheses.
     */
    private Node simplifySum(Node root, ObjectList stack) {
        Node left = root.getLeft();
        Node right = root.getRight();
        stack.add(root);
        if (left == null)
            left = new Node(new Constant(0.0));
        left = simplifyNode(left, stack);
        if (left == null)
            return null;
        if (right == null)
            right = new Node(new Constant(0.0));
        right = simplifyNode(right, stack);
        if (right == null)
            return null;
        stack.removeIdentity(root);

        TokenType leftType = classify(left.getToken());
        TokenType rightType = classify(right.getToken());
        NodeFactory factory = NodeFactory.getInstance();

        // A sum under the right side of a subtraction continues that subtraction: for a - 5 + 3
        // held as a - (5 + 3), the constants combine to 5 - 3 = 2, so reading the tokens left to
        // right still gives a - 5 + 3.
        if (leftType == TokenType.CONSTANT && rightType == TokenType.CONSTANT) {
            Constant constant, leftConstant, rightConstant;
            constant = null;
            leftConstant = (Constant) left.getToken();
            rightConstant = (Constant) right.getToken();
            stack.add(root);
            boolean subtraction = isRightOfSubtraction(left, stack);
            stack.removeIdentity(root);
            if (subtraction)
                constant = factory.createConstant(leftConstant.getValue() - rightConstant.getValue());
            else
                constant = factory.createConstant(leftConstant.getValue() + rightConstant.getValue());
            return new Node(constant);
        } else if (leftType == TokenType.CONSTANT) {
            // The root's own token is reused, so the constant just moves to the right operand of
            // the same sum.
            return new Node(root.getToken(), right, left);
        } else if (leftType == TokenType.OPERATOR && rightType == TokenType.CONSTANT) {
            byte operatorType = factory.getOperatorType((BinaryOperator) left.getToken());
            Node leftLeft = left.getLeft();
            Node leftRight = left.getRight();
            Constant rightConstant, leftConstant;

            if (operatorType == 0) {
                if (classify(leftRight.getToken()) == TokenType.CONSTANT) {
                    rightConstant = (Constant) right.getToken();
                    leftConstant = (Constant) leftRight.getToken();
                    Constant constant = factory.createConstant(rightConstant.getValue() + leftConstant.getValue());
                    return new Node(root.getToken(), leftLeft, new Node(constant));
                }
            } else if (operatorType == 1) {
                // Only a binary subtraction has two operands to inspect; a unary negation on the
                // left is left as it is.
                if (factory.isBinaryOperator(left.getToken())) {
                    TokenType leftLeftType = classify(leftLeft.getToken());
                    if (classify(leftRight.getToken()) == TokenType.CONSTANT) {
                        rightConstant = (Constant) right.getToken();
                        leftConstant = (Constant) leftRight.getToken();
                        Constant constant = factory.createConstant(rightConstant.getValue() - leftConstant.getValue());
                        return new Node(root.getToken(), leftLeft, new Node(constant));
                    } else if (leftLeftType == TokenType.CONSTANT) {
                        // The constant parts are added and a new subtraction keeps the variable
                        // part subtracted: (2 - x) + 3 gives 5 - x.
                        rightConstant = (Constant) right.getToken();
                        leftConstant = (Constant) leftLeft.getToken();
                        Constant constant = factory.createConstant(rightConstant.getValue() + leftConstant.getValue());
                        BinaryOperator operator = factory.createOperator((byte) 1);
                        return new Node(operator, new Node(constant), leftRight);
                    }
                }
            }
        }

        // A group on the left is unwrapped; when this sum continues a subtraction, the group's +
        // and - are swapped first so the left-to-right reading keeps its value.
        if (leftType == TokenType.EXPRESSION) {
            stack.add(root);
            boolean subtraction = isRightOfSubtraction(left, stack);
            stack.removeIdentity((root));
            if (subtraction)
                left = flipSigns(left.getOperand());
            else
                left = left.getOperand();
        }
        // A group on the right is unwrapped without changing its signs.
        if (rightType == TokenType.EXPRESSION)
            right = right.getOperand();

        if (root.getLeft() == left && root.getRight() == right)
            return root;
        else
            return new Node(root.getToken(), left, right);
    }

    /**
     * Follows the same pattern as simplifySum, with a missing operand counting as 0. 7 - 4 becomes
     * 3, but when the difference itself continues a subtraction (a - 7 - 4 held as a - (7 - 4)),
     * the constants add to 11. A group on the right has every binary + and - inside swapped as its
     * parentheses go, so x - (a + b) reads x - a - b.
     */
    private Node simplifyDifference(Node root, ObjectList stack) {
        Node left = root.getLeft();
        Node right = root.getRight();
        stack.add(root);
        if (left == null)
            left = new Node(new Constant(0.0));
        left = simplifyNode(left, stack);
        if (left == null)
            return null;
        if (right == null)
            right = new Node(new Constant(0.0));
        right = simplifyNode(right, stack);
        if (right == null)
            return null;
        stack.removeIdentity(root);

        TokenType leftType = classify(left.getToken());
        TokenType rightType = classify(right.getToken());
        NodeFactory factory = NodeFactory.getInstance();

        if (leftType == TokenType.CONSTANT && rightType == TokenType.CONSTANT) {
            Constant constant, leftConstant, rightConstant;
            constant = null;
            leftConstant = (Constant) left.getToken();
            rightConstant = (Constant) right.getToken();
            stack.add(root);
            boolean subtraction = isRightOfSubtraction(left, stack);
            stack.removeIdentity(root);
            if (subtraction)
                constant = factory.createConstant(leftConstant.getValue() + rightConstant.getValue());
            else
                constant = factory.createConstant(leftConstant.getValue() - rightConstant.getValue());
            return new Node(constant);
        }

        if (leftType == TokenType.EXPRESSION) {
            stack.add(root);
            boolean subtraction = isRightOfSubtraction(left, stack);
            stack.removeIdentity(root);
            if (subtraction)
                left = flipSigns(left.getOperand());
            else
                left = left.getOperand();
        }

        if (rightType == TokenType.EXPRESSION)
            right = flipSigns(right.getOperand());

        if (root.getLeft() == left && root.getRight() == right)
            return root;
        else
            return new Node(root.getToken(), left, right);
    }

    /**
     * Simplifies both operands, with a missing one counting as 1. It then multiplies constants,
     * distributes a constant over a group, and moves a lone constant to the left: x * 3 becomes 3
     * * x, 2 * (3 * x) becomes 6 * x, and 2 * (x / 4) becomes 0.5 * x.
     */
    private Node simplifyProduct(Node root, ObjectList stack) {
        Node left = root.getLeft();
        Node right = root.getRight();

        stack.add(root);
        if (left == null)
            left = new Node(new Constant(1.0));
        left = simplifyNode(left, stack);
        if (left == null)
            return null;
        if (right == null)
            right = new Node(new Constant(1.0));
        right = simplifyNode(right, stack);
        if (right == null)
            return null;
        stack.removeIdentity(root);

        TokenType leftType = classify(left.getToken());
        TokenType rightType = classify(right.getToken());
        NodeFactory factory = NodeFactory.getInstance();
        Constant constant;

        // (x + 2) * 3 becomes a group holding 3 * x + 3 * 2; the inner product of constants is
        // folded by a following pass, since the root has changed.
        if (leftType == TokenType.EXPRESSION && rightType == TokenType.CONSTANT) {
            constant = (Constant) right.getToken();
            return rebuildFromTerms(multiplyByConstant(left.getOperand(), constant.getValue()));
        } else if (leftType == TokenType.CONSTANT && rightType == TokenType.EXPRESSION) {
            constant = (Constant) left.getToken();
            return rebuildFromTerms(multiplyByConstant(right.getOperand(), constant.getValue()));
        } else if (leftType == TokenType.CONSTANT && rightType == TokenType.CONSTANT) {
            Constant leftConstant, rightConstant;
            leftConstant = (Constant) left.getToken();
            rightConstant = (Constant) right.getToken();
            constant = factory.createConstant(leftConstant.getValue() * rightConstant.getValue());
            return new Node(constant);
        }
        // Reached only when the left side is neither a constant nor a group, so the swap puts the
        // constant first, the only product shape isLinear accepts.
        if (rightType == TokenType.CONSTANT) {
            return new Node(root.getToken(), right, left);
        }

        // A unary negation on the right has code 1 and so matches neither case below.
        if (leftType == TokenType.CONSTANT && rightType == TokenType.OPERATOR) {
            Constant leftConstant, rightConstant;
            leftConstant = (Constant) left.getToken();
            byte operatorType = factory.getOperatorType((BinaryOperator) right.getToken());
            Node rightLeft = right.getLeft();
            Node rightRight = right.getRight();

            if (operatorType == 2) {
                if (classify(rightLeft.getToken()) == TokenType.CONSTANT) {
                    rightConstant = (Constant) rightLeft.getToken();
                    constant = factory.createConstant(leftConstant.getValue() * rightConstant.getValue());
                    return new Node(root.getToken(), new Node(constant), rightRight);
                }
            } else if (operatorType == 3) {
                if (classify(rightRight.getToken()) == TokenType.CONSTANT) {
                    rightConstant = (Constant) rightRight.getToken();
                    constant = factory.createConstant(leftConstant.getValue() / rightConstant.getValue());
                    return new Node(root.getToken(), new Node(constant), rightLeft);
                }
            }
        }
        if (root.getLeft() == left && root.getRight() == right)
            return root;
        else
            return new Node(root.getToken(), left, right);
    }

    /**
     * Simplifies both operands, with a missing one counting as 1, and rewrites only when the
     * divisor is a constant: 6 / 2 becomes 3, (x + 4) / 2 becomes a group holding x / 2 + 4 / 2,
     * (6 * x) / 2 becomes 3 * x, and (x / 2) / 3 becomes x / 6.
     */
    private Node simplifyQuotient(Node root, ObjectList stack) {
        Node left = root.getLeft();
        Node right = root.getRight();
        stack.add(root);
        if (left == null)
            left = new Node(new Constant(1.0));
        left = simplifyNode(left, stack);
        if (left == null)
            return null;
        if (right == null)
            right = new Node(new Constant(1.0));
        right = simplifyNode(right, stack);
        if (right == null)
            return null;
        stack.removeIdentity(root);

        TokenType leftType = classify(left.getToken());
        TokenType rightType = classify(right.getToken());
        Constant constant;

        if (rightType == TokenType.CONSTANT) {
            constant = (Constant) right.getToken();
            double value = constant.getValue();
            // A NaN, infinite, or zero divisor (tested with Double.compare against 0.0) makes the
            // whole normalization fail with null.
            if (Double.isNaN(value) || Double.compare(value, 0.0) == 0 || Double.isInfinite(value))
                return null;

            if (leftType == TokenType.EXPRESSION) {
                return rebuildFromTerms(divideByConstant(left.getOperand(), value));
            } else if (leftType == TokenType.CONSTANT) {
                Constant leftConstant;
                NodeFactory factory = NodeFactory.getInstance();
                leftConstant = (Constant) left.getToken();
                constant = factory.createConstant(leftConstant.getValue() / value);
                return new Node(constant);
            } else if (leftType == TokenType.OPERATOR) {
                NodeFactory factory = NodeFactory.getInstance();
                byte operatorType = factory.getOperatorType((BinaryOperator) left.getToken());
                Node leftLeft = left.getLeft();
                Node leftRight = left.getRight();
                Constant leftConstant;

                if (operatorType == 2) {
                    if (classify(leftLeft.getToken()) == TokenType.CONSTANT) {
                        leftConstant = (Constant) leftLeft.getToken();
                        constant = factory.createConstant(leftConstant.getValue() / value);
                        // A fresh multiplication token is needed here, because the root's token is
                        // the division.
                        return new Node(factory.createOperator((byte) 2), new Node(constant), leftRight);
                    }
                } else if (operatorType == 3) {
                    if (classify(leftRight.getToken()) == TokenType.CONSTANT) {
                        leftConstant = (Constant) leftRight.getToken();
                        constant = factory.createConstant(leftConstant.getValue() * value);
                        // Divisors multiply: the root's division token is kept, with the product
                        // of both constants as the new divisor.
                        return new Node(root.getToken(), leftLeft, new Node(constant));
                    }
                }
            }
        }

        if (root.getLeft() == left && root.getRight() == right)
            return root;
        else
            return new Node(root.getToken(), left, right);
    }

    /**
     * Simplifies the argument, treating a missing one as the constant 1; the function itself is
     * kept and never evaluated.
     */
    private Node simplifyUnaryFunction(Node root, ObjectList stack) {
        Node child = root.getOperand();
        stack.add(root);
        if (child == null) {
            child = new Node(new Constant(1.0));
        }
        child = simplifyNode(child, stack);
        if (child == null)
            return null;
        stack.removeIdentity(root);
        if (root.getOperand() != child)
            return new Node(root.getToken(), child);
        else
            return root;
    }

    /**
     * Simplifies both arguments of a two-argument function, turning a missing argument into the
     * constant 0; the function itself is kept.
     */
    private Node simplifyBinaryFunction(Node root, ObjectList stack) {
        Node left = root.getLeft();
        Node right = root.getRight();
        stack.add(root);
        if (left == null)
            left = new Node(new Constant(0.0));
        left = simplifyNode(left, stack);
        if (left == null)
            return null;
        if (right == null)
            right = new Node(new Constant(0.0));
        right = simplifyNode(right, stack);
        if (right == null)
            return null;
        stack.removeIdentity(root);

        if (root.getLeft() == left && root.getRight() == right)
            return root;
        else
            return new Node(root.getToken(), left, right);
    }

    /**
     * Negates a +/- chain as a whole by swapping its operators and then negating the leading term:
     * a + b becomes -a - b, and a - b becomes -a + b.
     */
    private Node negate(Node root) {
        root = flipSigns(root);
        if (root == null)
            return null;
        return negateNode(root);
    }

    /**
     * Swaps each binary + for - and back throughout a connected chain of sums and differences,
     * building new nodes. It stops at products, quotients, groups, functions, unary negations and
     * leaves, which come back unchanged, so x + y * z becomes x - y * z.
     */
    private Node flipSigns(Node root) {
        Expression token;
        NodeFactory factory;
        byte operatorType;

        token = root.getToken();
        if (classify(token) == TokenType.OPERATOR) {
            factory = NodeFactory.getInstance();
            operatorType = factory.getOperatorType((BinaryOperator) token);
            if (operatorType == 0) {
                Node left = flipSigns(root.getLeft());
                Node right = flipSigns(root.getRight());
                token = factory.createOperator((byte) 1);
                return new Node(token, left, right);
            } else if (operatorType == 1 &&
                    factory.isBinaryOperator(token)) {
                Node left = flipSigns(root.getLeft());
                Node right = flipSigns(root.getRight());
                token = factory.createOperator((byte) 0);
                return new Node(token, left, right);
            }
        }
        return root;
    }

    /**
     * Negates the left-to-right value by changing only its leading term. In a +/- chain it
     * recurses into the left operand; a unary negation is removed, a constant flips sign, and
     * anything else is wrapped in a new node whose token comes from createDelimiter with code 1.
     */
    private Node negateNode(Node root) {
        NodeFactory factory = NodeFactory.getInstance();
        Expression token = root.getToken();
        TokenType type = classify(token);
        if (type == TokenType.OPERATOR) {
            byte operatorType = factory.getOperatorType((BinaryOperator) token);
            if (operatorType == 0 ||
                    (operatorType == 1 &&
                            factory.isBinaryOperator(token))) {
                // Only the left operand changes; the operator token and the right operand are
                // shared with the old node.
                Node left = negateNode(root.getLeft());
                return new Node(token, left, root.getRight());
            } else if (operatorType == 1 &&
                    factory.isUnaryOperator(token)) {
                return root.getOperand();
            }
        } else if (type == TokenType.CONSTANT) {
            Constant constant = (Constant) token;
            token = factory.createConstant(constant.getValue() * -1.0);
            return new Node(token);
        }
        BinaryOperator delimiter = factory.createDelimiter((byte) 1);
        return new Node(delimiter, root);
    }

    /**
     * Rewrites the tree through its token list. Groups are processed first, then runs of signs in
     * the flat sequence are merged and negative constants absorbed into the preceding sign, and
     * Parser2 builds the resulting tree. For x + -3 the tokens become x - 3; for x - -3 they
     * become x + 3.
     */
    private Node combineConstants(Node root) {
        root = simplifyChildren(root);

        Vector terms = new Vector();
        collectTerms(root, terms);

        Expression token;
        BinaryOperator currentOperator, prevOperator;
        Constant currentConstant;
        prevOperator = null;
        NodeFactory factory = NodeFactory.getInstance();

        // prevOperator is the + or - token directly before position i, or null when the previous
        // token was anything else, so while it is non-null it sits at index i - 1.
        for (int i = 0; i < terms.size(); i++) {
            token = (Expression) terms.elementAt(i);
            currentOperator = null;
            if (factory.isOperator(token)) {
                byte operatorType = factory.getOperatorType((BinaryOperator) token);
                if (operatorType == 0 || operatorType == 1) {
                    if (prevOperator != null) {
                        byte prevOperatorType = factory.getOperatorType(prevOperator);
                        // + + collapses to a single +; i steps back so the remaining operator sits
                        // at i and becomes prevOperator.
                        if (prevOperatorType == 0 && operatorType == 0) {
                            terms.removeElementAt(i);
                            i--;
                        } else if (prevOperatorType == 1 && operatorType == 1) {
                            // Two unary negations cancel: both tokens are removed, and scanning
                            // resumes at the token that followed them.
                            if (factory.isUnaryOperator(prevOperator) && factory.isUnaryOperator(token)) {
                                terms.removeElementAt(i);
                                i--;
                                terms.removeElementAt(i);
                                i--;
                                prevOperator = null;
                                continue;
                            } else {
                                // Two minus signs, at least one binary, become a single +: a - -b
                                // reads a + b.
                                terms.removeElementAt(i);
                                i--;
                                terms.setElementAt(factory.createOperator((byte) 0), i);
                            }
                        } else if ((prevOperatorType == 1 && operatorType == 0) ||
                                (prevOperatorType == 0 && operatorType == 1)) {
                            // Mixed signs collapse into one subtraction operator: a + -b reads a -
                            // b.
                            terms.removeElementAt(i);
                            i--;
                            terms.setElementAt(factory.createOperator((byte) 1), i);
                        }
                        currentOperator = (BinaryOperator) terms.elementAt(i);
                    } else
                        currentOperator = (BinaryOperator) token;
                }
            } else if (factory.isConstant(token)) {
                currentConstant = (Constant) token;
                if (Double.compare(currentConstant.getValue(), 0) < 0 && prevOperator != null) {
                    byte prevOperatorType = factory.getOperatorType(prevOperator);
                    // A negative constant after + takes the sign over: x + -3 becomes x - 3.
                    if (prevOperatorType == 0) {
                        terms.setElementAt(factory.createOperator((byte) 1), i - 1);
                        terms.setElementAt(factory.createConstant(currentConstant.getValue() * -1.0), i);
                    } else if (prevOperatorType == 1) {
                        // A unary minus before a negative constant is dropped and the constant
                        // made positive, so - -3 becomes 3; i steps back to the constant's new
                        // index.
                        if (factory.isUnaryOperator(prevOperator)) {
                            terms.setElementAt(factory.createConstant(currentConstant.getValue() * -1.0), i);
                            terms.removeElementAt(i - 1);
                            i--;
                        } else {
                            // After a binary minus, both signs flip: x - -3 becomes x + 3.
                            terms.setElementAt(factory.createOperator((byte) 0), i - 1);
                            terms.setElementAt(factory.createConstant(currentConstant.getValue() * -1.0), i);
                        }
                    }

                }
            }
            prevOperator = currentOperator;
        }
        // Parser2 turns the edited token list back into a tree.
        Parser2 parser = new Parser2();
        root = parser.parse(terms);
        terms.clear();
        return root;
    }

    /**
     * Walks operators and functions; at each group node it runs combineConstants on the group's
     * contents and rebuilds the group from the result. Nodes are copied only along paths where
     * something changed.
     */
    private Node simplifyChildren(Node root) {
        Node left, right;
        NodeFactory factory = NodeFactory.getInstance();
        Expression token = root.getToken();
        TokenType type = classify(token);
        if (type == TokenType.OPERATOR) {
            if (factory.isUnaryOperator(token)) {
                left = simplifyChildren(root.getOperand());
                if (left != root.getOperand())
                    return new Node(root.getToken(), left);
            } else {
                left = simplifyChildren(root.getLeft());
                right = simplifyChildren(root.getRight());
                if (left != root.getLeft() || right != root.getRight())
                    return new Node(token, left, right);
            }
        } else if (type == TokenType.EXPRESSION) {
            Node child = root.getOperand();
            Node newchild = combineConstants(child);
            if (newchild != child)
                return rebuildFromTerms(newchild);
        } else if (type == TokenType.FUNCTION) {
            if (factory.isUnaryFunction(token)) {
                left = simplifyChildren(root.getOperand());
                if (left != root.getOperand())
                    return new Node(root.getToken(), left);
            } else if (factory.isBinaryFunction(token)) {
                left = simplifyChildren(root.getLeft());
                right = simplifyChildren(root.getRight());
                if (left != root.getLeft() ||
                        right != root.getRight())
                    return new Node(token, left, right);
            }
        }
        return root;
    }

    /**
     * Distributes a multiplication over a +/- chain: each term that is not itself a sum or binary
     * difference becomes value * term, with the constant on the left as isLinear expects; for
     * value 3, x - 2 becomes 3 * x - 3 * 2.
     */
    private Node multiplyByConstant(Node root, double value) {
        NodeFactory factory = NodeFactory.getInstance();
        Expression token = root.getToken();

        if (classify(token) == TokenType.OPERATOR) {
            byte operatorType = factory.getOperatorType((BinaryOperator) token);
            if (operatorType == 0 ||
                    (operatorType == 1 &&
                            factory.isBinaryOperator(token))) {

                Node left = multiplyByConstant(root.getLeft(), value);
                Node right = multiplyByConstant(root.getRight(), value);
                return new Node(token, left, right);
            }
        }
        Constant constant = factory.createConstant(value);
        Node left = new Node(constant);
        BinaryOperator operator = factory.createOperator((byte) 2);
        return new Node(operator, left, root);
    }

    /**
     * Distributes a division over a +/- chain in the same way, with the constant as divisor: for
     * value 2, x + 4 becomes x / 2 + 4 / 2.
     */
    private Node divideByConstant(Node root, double value) {
        Expression token;
        NodeFactory factory;
        byte operatorType;

        factory = NodeFactory.getInstance();
        token = root.getToken();

        if (classify(token) == TokenType.OPERATOR) {
            operatorType = factory.getOperatorType((BinaryOperator) token);
            if (operatorType == 0 ||
                    (operatorType == 1 &&
                            factory.isBinaryOperator(token))) {

                Node left = divideByConstant(root.getLeft(), value);
                Node right = divideByConstant(root.getRight(), value);
                return new Node(token, left, right);
            }
        }
        Constant constant = factory.createConstant(value);
        Node right = new Node(constant);
        BinaryOperator operator = factory.createOperator((byte) 3);
        return new Node(operator, root, right);
    }

    /**
     * Walks the ancestor stack from the nearest ancestor upwards while the current node is not its
     * parent's right operand, and answers at the first ancestor that has it on the right: true
     * only if that ancestor is a subtraction. A group or function ancestor, or an empty stack,
     * gives false. For N as the left child of a sum P that is the right operand of a subtraction,
     * the walk passes P and returns true.
     */
    private boolean isRightOfSubtraction(Node node, ObjectList stack) {
        Node current = node;
        Node parent;

        for (int i = stack.size() - 1; i >= 0; i--) {
            parent = (Node) stack.get(i);
            Expression token = parent.getToken();
            if (classify(token) != TokenType.OPERATOR)
                return false;
            // The comparison is by identity, so the stack must hold the very node objects reached
            // during the descent.
            if (parent.getRight() == current) {
                if (NodeFactory.getInstance().getOperatorType((BinaryOperator) token) == 1)
                    return true;
                else
                    return false;
            }
            current = parent;
        }
        return false;
    }
}
