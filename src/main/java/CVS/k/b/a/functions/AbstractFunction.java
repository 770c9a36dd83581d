package CVS.k.b.a.functions;

import CVS.k.server.QelServer;
import app.rtd.topic.Topic;

public abstract class AbstractFunction extends Topic {

    protected String[] parameters;

    public AbstractFunction(String topicName, String[] parameters, QelServer server) {
        super(topicName, server);
        this.parameters = parameters;
    }

    @Override
    public void markClosed() {
        super.markClosed();
    }

    /**
     * Runs the function with the parameters given at construction. Subclasses override calculate,
     * not this method.
     */
    public void execute() {
        calculate(parameters);
    }

    /**
     * Override in derived class.
     *
     * @param parameters The parameters passed to this function.
     */
    public void calculate(String... parameters) {
        reportError(getName() + " function is not defined for the specified parameters");
    }

    /**
     * Default implementation which sets the given text as the value of the topic which represents this function.
     *
     * @param value Indicates/is the value to be set for the topic which represents this function.
     */
    public void reportError(String value) {
        // This does not mark an error. It sets the topic value, so subclasses also use it to
        // publish normal results.
        setValue(value);
    }

    /**
     * Subclasses should return a human readable name for the function
     *
     * @return The name of the function.
     */
    public abstract String getName();

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getName() + "(");

        // Null or empty parameters print as "name()". For example, "bt" with {"ES", "ls"} prints
        // "bt(ES, ls)".
        if (parameters != null && parameters.length > 0) {
            buffer.append(parameters[0]);

            for (int i = 1; i < parameters.length; i++) {
                buffer.append(", ").append(parameters[i]);
            }
        }

        buffer.append(")");

        return buffer.toString();
    }
}
