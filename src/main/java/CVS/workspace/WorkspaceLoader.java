/*
 * Applies saved settings to the frames of queued workspaces and to external frames on a background
 * thread, reporting percent progress to a status bar item and an IndexListener. Callers queue
 * workspaces with addWorkspace, may move one to the front with activateWorkspace, add external
 * frames with addExtFrames, then call start so SettingsLoadThread runs loadAll. loadAll drains the
 * workspace queue through FrameSettingsLoader objects, applies the external frames one by one,
 * then refreshes the StateHolder and starts ContentPaneManager. release clears both queues.
 */
package CVS.workspace;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.statusbar.TextStatusItem;
import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Vector;

class WorkspaceLoader extends LifecycleObject {
   public WorkspaceLoader(final StateHolder workspaceManager,
                          final IndexListener listener) {
      this.progressBar = new LoadingProgressBar(this);
      settingsThread = new SettingsLoadThread(this);
      this.workspaceManager = workspaceManager;
      progressListener = listener;
   }

   @Override
   protected void release() {
      if (isReleased2()) return;
      super.release();
      workspaces.clear();
      extFrames.clear();
      workspaceManager = null;
      progressListener = null;
   }

   public void start() {
      settingsThread.start();
   }

   public void addWorkspace(final WorkspaceDesktop workspace) {
      if (workspace == null) return;

      // Duplicates are ignored, so a desktop is loaded at most once per loadAll pass.
      if (workspaces.indexOf(workspace) < 0)
         workspaces.addElement(workspace);
   }

   public void activateWorkspace(final WorkspaceDesktop workspace) {
      if (workspace == null) return;
      synchronized (workspaces) {
         // Moving the desktop to index 0 makes loadAll, which always takes the head of the queue,
         // load it first; a desktop not already queued is not added.
         if (workspaces.indexOf(workspace) >= 0) {
            workspaces.removeElement(workspace);
            workspaces.insertElementAt(workspace, 0);
         }
      }
   }

   public void addExtFrames(final ArrayList arrayList) {
      extFrames.addAll(arrayList);
   }

   public TextStatusItem getProgressBar() {
      return progressBar;
   }

   public StateHolder getWorkspaceManager() {
      return workspaceManager;
   }

   final void loadAll() {
      int totalWork = 0;
      // Total work is the frame count of every queued desktop plus one unit per external frame,
      // counted once up front.
      for (final WorkspaceDesktop workspace : (Vector<WorkspaceDesktop>) workspaces)
         totalWork += workspace.getFrameCount();
      totalWork += extFrames.size();
      if (totalWork == 0)
         totalWork = 1;
      final String text = Messages.getMessage("General", "loading_message");
      int current = 0;
      while (workspaces.size() > 0) {
         final WorkspaceDesktop desktop =
            (WorkspaceDesktop) workspaces.remove(0);
         // Example: desktops with 4 and 2 frames plus 2 external frames give totalWork 8; after
         // the first desktop finishes current is 4, so the second starts at 4*100/8 = 50%.
         int percent = current * 100 / totalWork;
         final String captionStr = text + " " + desktop.getWorkspaceName() +
                                   " ... ";
         progressBar.setText(captionStr + percent + "%");
         setProgress(percent);
         final Vector frames = desktop.copyFrames();
         final ObjectList loaders = new ObjectList(frames.size());
         int startNum = 0;
         // A frame whose loader cannot be created is reported and skipped, and gets no loader.
         for (int i = 0; i < frames.size(); i++)
            try {
               final ContentFrame frame = (ContentFrame) frames.elementAt(i);
               final FrameSettingsLoader loader = new FrameSettingsLoader(this, frame);
               loaders.add(loader);
            } catch (final Throwable t) {
               ErrorReporter.report(t, getClass(), "create loaders");
            }

         for (int i = 0; i < loaders.size(); i++) {
            final FrameSettingsLoader loader = (FrameSettingsLoader) loaders.get(i);
            try {
               loader.start();
               // Progress here counts only loaders that already report loaded right after start.
               if (loader.isLoaded()) {
                  ++startNum;
                  percent = (current + startNum) * 100 / totalWork;
                  progressBar.setText(captionStr + percent + "%");
                  setProgress(percent);
               }
            } catch (final Throwable t) {
               ErrorReporter.report(t, getClass(), "execute loading");
            }
         }

         int lastCount = startNum;
         // If some loaders are still pending, this polls every 10 ms and updates progress only
         // when the loaded count changes; the wait ends only when every loader reports loaded.
         if (startNum != loaders.size())
            do {
               int num = 0;
               for (int i = 0; i < loaders.size(); i++) {
                  final FrameSettingsLoader loader = (FrameSettingsLoader) loaders.get(i);
                  try {
                     if (loader.isLoaded())
                        ++num;
                  } catch (final Throwable t) {
                     ErrorReporter.report(t, getClass(), "wait for loading");
                  }
               }

               if (lastCount != num) {
                  percent = (current + num) * 100 / totalWork;
                  progressBar.setText(captionStr + percent + "%");
                  setProgress(percent);
                  lastCount = num;
               }
               if (num == loaders.size()) {
                  current += num;
                  break;
               }
               try {
                  Thread.sleep(10);
               } catch (Throwable t) {
                  ErrorReporter
                     .report(t, getClass(), "sleep while waiting");
               }
            } while (true);
         else
            current += startNum;
         // Loaders are released once the desktop is done, each in its own try, so one failure does
         // not stop the rest.
         for (int i = 0; i < loaders.size(); i++) {
            final FrameSettingsLoader loader = (FrameSettingsLoader) loaders.get(i);
            try {
               loader.release();
            } catch (final Throwable t) {
               ErrorReporter.report(t, getClass(), "release loaders");
            }
         }

         loaders.release();
         final ContentFrame contentFrame1 =
            frames.size() <= 0 ? null : (ContentFrame) frames.firstElement();
         // The first frame is reselected only when its desktop pane is showing; deselecting it
         // first makes setSelected(true) a real state change.
         if (contentFrame1 != null && contentFrame1.getDesktopPane() != null &&
             contentFrame1.getDesktopPane().isShowing()) {
            if (contentFrame1.isSelected())
               contentFrame1.setSelected(false);
            contentFrame1.setSelected(true);
         }
      }
      // External frames are loaded one at a time on this thread, one unit each; an
      // IndexOutOfBoundsException is ignored, and other errors are reported without stopping the
      // loop.
      for (int k = 0; k < extFrames.size(); k++)
         try {
            final WorkspaceFrame frame = (WorkspaceFrame) extFrames.elementAt(
               k);
            final int percent = current * 100 / totalWork;
            final String message = text + " " + frame.getTitle() + " ... " +
                                   percent + "%";
            progressBar.setText(message);
            setProgress(percent);
            loadFrameSettings(frame);
            current++;
         } catch (final IndexOutOfBoundsException _ex) {
         } catch (final Throwable t) {
            ErrorReporter.report(
               t, getClass(), "loading ext frame content settings");
         }

      // workspaceManager is null after release, hence the check.
      if (workspaceManager != null)
         workspaceManager.refresh();
      ContentPaneManager.ensureInstance().start();
   }


   final void loadFrameSettings(final WorkspaceFrame frame) {
      final AbstractContentPane contentPane = frame.getContent();
      if (contentPane != null)
         try {
            // Settings are applied before activation; activation runs with the UndoManager
            // blocked, and the finally unblocks it even if activate throws.
            contentPane.applySettingsChanges();
            UndoManager.ensureInstance().block();
            try {
               contentPane.activate();
            } finally {
               UndoManager.ensureInstance().unblock();
            }
         } catch (final Throwable t) {
            ErrorReporter.report(
               t, getClass(),
               "ContentPaneFactory->contentPane.callLoadSettings");
         }
   }


   private void setProgress(final int i) {
      // Reading the field once into a local keeps a concurrent release, which nulls it, from
      // slipping in between the check and the call.
      final IndexListener l = progressListener;
      if (l != null) l.onIndexChanged(i);
   }


   private LoadingProgressBar progressBar;
   private SettingsLoadThread settingsThread;
   private Vector workspaces = new Vector();
   private Vector extFrames = new Vector();
   private StateHolder workspaceManager;
   private IndexListener progressListener;
}
