package CVS.ComponentsV2;

import javax.swing.JMenuItem;

/** A menu entry that stands for one workspace; it carries the id of the workspace it selects. */
public class WorkspaceMenuItem extends JMenuItem
{
   private final String workspaceId;

   public WorkspaceMenuItem(String text, String workspaceId)
   {
      super(text);
      this.workspaceId = workspaceId;
   }

   public String getWorkspaceId()
   {
      return workspaceId;
   }
}
