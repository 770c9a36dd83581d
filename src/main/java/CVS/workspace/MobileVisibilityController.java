package CVS.workspace;

import CVS.GeneralSettings;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * This class adds or removes the MobileWorkspace in the workspaces pane, following the
 * "Hide the Mobile Data" setting.
 */
public class MobileVisibilityController
{
   private WorkspacesPane workspacesPane;
   private boolean hidden;
   private HideMobileDataListener visibilityListener;

   public MobileVisibilityController(WorkspacesPane workspacesPane)
   {
      this.workspacesPane = workspacesPane;
      // Holds the inverse of the setting: true when the mobile data is not hidden.
      this.hidden = readHiddenSetting();
      this.visibilityListener = new HideMobileDataListener(this);
      GeneralSettings settings = GeneralSettings.getInstance();
      // This listener stays registered until removeListener is called.
      settings.getProperties().getProperty("Hide the Mobile Data").addChangeListener(visibilityListener);
   }

   public void removeListener()
   {
      GeneralSettings settings = GeneralSettings.getInstance();
      settings.getProperties().getProperty("Hide the Mobile Data").removeChangeListener(visibilityListener);
   }

   /**
    * Takes new hidden setting passed in and sets it to the GeneralSettings store.
    */
   public void setHiddenSetting(boolean hidden)
   {
      GeneralSettings.getInstance().setValue("Hide the Mobile Data", hidden);
   }

   /**
    * Does nothing if the flag is unchanged. When the flag is set, adds the mobile workspace
    * and restores its frames and settings; otherwise removes it from the workspaces pane.
    */
   public void applyVisibility(boolean hidden)
   {
      // The stored state is compared here but updated only by refreshHiddenState.
      if (this.hidden == hidden) return;

      MobileWorkspace mobile = MobileWorkspace.getInstance();
      if (!hidden)
      {
         // Without a title match, the first window whose desktop is a MobileDesktopFrameManager is
         // closed instead.
         int index = workspacesPane.indexOfWorkspaceName(mobile.getTitle());
         if (index == -1)
         {
            for (ExternalWorkspace window : (Vector<ExternalWorkspace>) workspacesPane.getExternalWorkspaces())
            {
               if (window.getWorkspace() instanceof MobileDesktopFrameManager)
               {
                  WorkspaceDesktop desktop = window.getWorkspace();
                  workspacesPane.removeExternalWorkspace(window);
                  window.disposeWorkspace(true);
                  workspacesPane.removeWorkspace(desktop);
                  return;
               }
            }
         } else
         {
            WorkspaceDesktop desktop = workspacesPane.getWorkspaceAt(index);
            // Only a closable desktop is removed.
            if (desktop != null && desktop.canRemove())
            {
               workspacesPane.removeWorkspace(desktop);
            }
         }
      } else
      {
         // Adding always makes the workspace internal first.
         if (!mobile.isInternal())
         {
            mobile.setInternal(true);
         }
         ApplicationKind kind = new ApplicationKind((byte) 3, mobile.getWorkspaceId(), mobile.getTitle(), null, mobile.isInternal());
         WorkspaceDesktop desktop = workspacesPane.addWorkspace(kind);
         if (desktop instanceof MobileDesktopFrameManager)
         {
            XmlNode body = mobile.getWorkspaceXml();
            // With an existing document, frames are restored, settings loaded, then reapplied, in
            // that order. Otherwise the new desktop's exported settings become the document.
            if (body != null)
            {
               MobileDesktopFrameManager mobileDesktop = (MobileDesktopFrameManager)desktop;
               mobileDesktop.restoreSelection();
               mobileDesktop.loadSettings(body);
               mobileDesktop.reapplyTemplate();
            } else
            {
               mobile.setWorkspaceXml(desktop.exportSettings());
            }

            // Brings the desktop's mode into line with the workspace flag.
            if (desktop.getInternalMode() != mobile.isInternal())
            {
               desktop.setInternalMode(mobile.isInternal());
            }
         }
      }
   }

   /**
    * Returns the inverse of the setting, matching the stored state.
    */
   public boolean readHiddenSetting()
   {
     return !(Boolean) GeneralSettings.getInstance().getValue("Hide the Mobile Data");
   }

   /**
    * Re-reads the visibility of the mobile data workspace from the "Hide the Mobile Data" setting.
    */
   final void refreshHiddenState()
   {
      this.hidden = !(Boolean) GeneralSettings.getInstance().getValue("Hide the Mobile Data");
   }
}
