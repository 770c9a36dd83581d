/*
 * Declares an interface with no members, usable as a marker type.
 */
package CVS.auth;

public interface AuthStep
{
}
