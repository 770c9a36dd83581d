/*
 * Creates the shared MobileWorkspace on demand, and when the cached value is disposed, resets it
 * so that its XML node and frame list are released.
 */
package CVS.workspace;

import CVS.resource.CachedValue;

class MobileWorkspaceFactory extends CachedValue
{
   @Override
   protected MobileWorkspace create()
   {
      return new MobileWorkspace();
   }

   protected void disposeWorkspace(MobileWorkspace workspace)
   {
      if (workspace != null)
      {
         workspace.reset();
         workspace = null;
      }
   }

   @Override
   protected void dispose(Object value)
   {
      disposeWorkspace((MobileWorkspace)value);
   }
}
