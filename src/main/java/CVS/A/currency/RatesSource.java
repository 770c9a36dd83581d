package CVS.A.currency;

/**
 * Tags applied rates as coming from the server request or from a QOR connection's rate set.
 */
public enum RatesSource {

    SERVER,

    QOR
}
