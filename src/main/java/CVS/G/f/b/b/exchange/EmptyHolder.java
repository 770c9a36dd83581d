/*
 * Declares an empty package-private class with no fields or methods.
 */
package CVS.G.f.b.b.exchange;

class EmptyHolder {
}
