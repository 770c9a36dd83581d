package CVS.core.engine.filter.grammar.parser;

import java.util.ArrayList;

/**
 * The stack that a parse leaves its values on. Matchers push the tokens they read, and actions
 * replace them with what the tokens stand for.
 */
public class ParseResult {

    private ArrayList<Object> stack = new ArrayList<>();

    public void push(Object value) {
        stack.add(value);
    }

    /**
     * Removes and returns the value on top.
     *
     * @throws IllegalStateException when the stack is empty
     */
    public Object pop() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("Parse result is empty");
        }
        return stack.remove(stack.size() - 1);
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** The value on top, which is the whole value once a grammar's actions have run; else null. */
    public Object getValue() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** A copy of the stack, to go back to when a parser fails after it changed it. */
    ArrayList<Object> save() {
        return new ArrayList<>(stack);
    }

    void restore(ArrayList<Object> saved) {
        stack = new ArrayList<>(saved);
    }
}
