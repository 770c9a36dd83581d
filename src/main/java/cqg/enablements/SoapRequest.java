package cqg.enablements;

import java.util.Vector;

/**
 * Represents SOAP request that can be sent to CQG user enablements web service
 */
class SoapRequest
{
    /**
     * Value constructor
     *
     * @param name              Name of remote procedure to be called
     * @param tokenRequired     Specifies if remote procedure call requires token information for execution
     */
    public SoapRequest(final String name, final boolean tokenRequired) {
        this.name = name;
        this.tokenRequired = tokenRequired;
    }

    /**
     * Adds new parameter to SOAP request message
     *
     * @param paramName     Parameter name
     * @param paramValue    Parameter value
     */
    public void addParameter(final String paramName, final Object paramValue)
    {
        // Names and values are appended together, so both vectors stay the same length and
        // index-aligned. The SOAP client pairs them by index.
        this.paramNames.addElement(paramName);
        this.paramValues.addElement(paramValue);
    }

    /**
     * Gets name of remote procedure to be called
     *
     * @return  Name of remote procedure to be called
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the list of parameter names
     *
     * @return  List of parameter names
     */
    public Vector getParamNames() {
        // Returns the live vector, so changes to it affect this request.
        return paramNames;
    }

    /**
     * Gets the list of parameter values
     *
     * @return  List of parameter values
     */
    public Vector getParamValues() {
        return paramValues;
    }

    /**
     * Specifies if remote procedure call requires token information for execution
     *
     * @return  True if remote procedure requires token information for execution,
     *          otherwise false
     */
    public boolean isTokenRequired() {
        return tokenRequired;
    }

    /**
     * Defaults are used only until the constructor assigns the name and token flag.
     */
    private String name = "";
    private Vector paramNames = new Vector();
    private Vector paramValues = new Vector();
    private boolean tokenRequired = false;
}
