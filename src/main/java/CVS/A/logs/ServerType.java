/*
 * Server choices; createConnection tries PRIMARY before ALTERNATE.
 */
package CVS.A.logs;

public enum ServerType
{
    PRIMARY, ALTERNATE
}
