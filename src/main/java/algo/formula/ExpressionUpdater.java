/*
 * Defers parsing of a formula string: when run, it passes the stored text to its FormulaTask's
 * parseExpression method.
 */
package algo.formula;

import CVS.util.RunnableTask;

import java.util.Objects;

class ExpressionUpdater extends RunnableTask {

    final FormulaTask task;
    private String expression;

    public ExpressionUpdater(FormulaTask task, String expression) {
        super();
        // The task must be non-null, but the expression text is not checked here.
        this.task = Objects.requireNonNull(task);
        this.expression = expression;
    }    
    
    @Override
    public void execute() {
        task.parseExpression(expression);
    }
    
}
