/*
 * Carries a dialog answer from the event thread to the order thread, hence volatile; it is false
 * until confirmed.
 */
package CVS.scalein;

class ConfirmResult
{
  volatile boolean confirmed;

  ConfirmResult(ScaleInIceberg owner)
  {
    this.confirmed = false;
  }
}
