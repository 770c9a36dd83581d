package CVS.k.b.a.functions;

import CVS.k.server.QelServer;

public abstract class FunctionFactory {

    public abstract String getFunctionName();

    /**
     * Instantiates and returns an AbstractFunction object for the specified function specifier and server.
     * @param functionName The raw function name, including brackets and any parameters to parse.
     * @return An AbstractFunction to execute the requested function.
     */
    public abstract AbstractFunction createFunction(String functionName, QelServer server);

    /**
     * @param functionName The name of the function, or the entire function specifier including brackets.
     * @return String[] containing the parsed parameters.
     */
    public String[] parseArguments(String functionName) {
        StringBuffer buffer = new StringBuffer(functionName);

        // Expects the text to start with the function name and "(" and to end with ")". For
        // example, "bt(ES,ls)" becomes "ES,ls" and then ["ES", "ls"]. Parts are not trimmed, and
        // "bt()" gives one empty string.
        buffer.delete(0, getFunctionName().length() + 1);
        buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString().split(",");
    }

}
