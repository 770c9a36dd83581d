/*
 * Flag shared between threads; volatile makes a write visible to readers on other threads.
 */
package CVS.order.entry3;

class ConfirmationHolder
{
    volatile boolean confirmed;
}
