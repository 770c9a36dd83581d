/*
 * Outcome of an order operation: the one-argument constructor marks success with no error message,
 * while the two-argument constructor marks failure and carries the error text.
 */
package CVS.q.c.r.b.cache;

public class OrderResult2
{
   private boolean success;
   private ManagedOrder order;
   private String errorMessage;

   public OrderResult2(ManagedOrder order)
   {
      success = true;
      this.order = order;
      errorMessage = null;
   }

   public OrderResult2(ManagedOrder order, String errorMessage)
   {
      success = false;
      this.order = order;
      this.errorMessage = errorMessage;
   }

   public boolean isSuccess()
   {
      return success;
   }

   public String getErrorMessage()
   {
      return errorMessage;
   }
}
