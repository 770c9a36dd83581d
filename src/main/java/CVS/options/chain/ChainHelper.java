/*
 * Declares a package-private final class with no members.
 */
package CVS.options.chain;

final class ChainHelper {
}
