/*
 * Empty public class declaring no fields, constructors or methods.
 */
package CVS.q.c.d.b.pager;

public class PagerStub {
}
