/*
 * Wizard step that installs a library through ExtensionsManagerFacade and shows either a progress
 * bar or a please-wait panel while the install runs. execute hands a DownloadObserver to the
 * install call, then blocks in 10 ms sleeps until that observer clears running. The observer also
 * fills result and errorMessage. cancel reaches the install through the job the observer was
 * given. rebuildUi recreates the whole layout and moves itself onto the event thread when it is
 * called from another thread.
 */
package CVS.mdp.wizard;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ExtensionsManager.Jobs.IJob;
import CVS.ExtensionsManagerFacade;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.quotes.AdapterKind;
import CVS.quotes.AdapterType;
import CVS.quotes.MdpConfig;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

class DownloadStep extends ComponentPanel implements WizardStep2 {
   private ComponentPanel progressPanel;
   JProgressBar progressBar;
   JLabel statusLabel;
   private ComponentPanel waitPanel;
   JLabel messageLabel;
   /**
    * Volatile because execute polls it on its own thread while the observer clears it from the
    * install callbacks.
    */
   volatile boolean running;
   /**
    * Reset to true at each execute and turned false only by the observer's operationFailed.
    */
   boolean result;
   private MdpConfig model;
   String errorMessage;
   MdpWizardPanel host;
   private DownloadObserver observer;

   public DownloadStep(MdpConfig model, MdpWizardPanel host) {
      this.model = model;
      this.host = host;
      this.buildLayout();
   }

   @Override
   public void dispose() {
      // The model and panel are released only when canClose reports false.
      if (!this.canClose()) {
         this.model = null;
         super.dispose();
      }
   }

   private void buildLayout() {
      this.statusLabel = new JLabel();
      this.statusLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.progressBar = new JProgressBar(SwingConstants.HORIZONTAL);
      this.progressBar.setStringPainted(true);
      this.progressPanel = new ComponentPanel();
      this.progressPanel.setLayout(new GridLayout(2, 1));
      this.progressPanel.add(this.statusLabel);
      this.progressPanel.add(this.progressBar);
      this.progressPanel.moveBy(250, 40);
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.add(Box.createHorizontalGlue());
      // The progress panel starts hidden; the observer switches between it and the wait panel
      // through showProgress and showWaiting.
      this.progressPanel.setVisible(false);
      this.add(this.progressPanel);
      this.waitPanel = new ComponentPanel();
      this.waitPanel.setLayout(new BoxLayout(this.waitPanel, BoxLayout.Y_AXIS));
      JLabel pleaseWaitLabel = new JLabel(Messages.getMessage("General", "mdp_wizard_please_wait"));
      this.messageLabel = new JLabel("");
      pleaseWaitLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.messageLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.waitPanel.add(this.wrapCentered(this.messageLabel));
      this.waitPanel.add(Box.createVerticalStrut(10));
      this.waitPanel.add(this.wrapCentered(pleaseWaitLabel));
      this.waitPanel.add(Box.createVerticalStrut(20));
      this.waitPanel.add(this.wrapCentered(new JLabel(IconLoader.loadIcon("Preloader"), SwingConstants.CENTER)));
      this.add(this.waitPanel);
      this.add(Box.createHorizontalGlue());
      this.onAction();
   }

   private ComponentPanel wrapCentered(JComponent component) {
      ComponentPanel panel = new ComponentPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(Box.createHorizontalGlue());
      panel.add(component);
      panel.add(Box.createHorizontalGlue());
      return panel;
   }

   final void showProgress() {
      this.progressPanel.setVisible(true);
      this.waitPanel.setVisible(false);
      this.onAction();
   }

   final void showWaiting() {
      this.progressPanel.setVisible(false);
      this.waitPanel.setVisible(true);
      this.onAction();
   }

   @Override
   public boolean execute() {
      AdapterType type = this.host.getModel();
      // Only MDP adapters, or a missing adapter type, go through the install; any other kind
      // succeeds without doing anything.
      if (type != null && type.getKind() != AdapterKind.MDP) {
         return true;
      } else {
         this.errorMessage = null;
         this.result = true;
         ExtensionsManagerFacade manager = ExtensionsManagerFacade.getInstance();
         // With the manager disabled nothing is installed and the step returns true.
         if (manager.isEnabled()) {
            this.observer = new DownloadObserver(this);
            // running must be set before install is called, because the observer can clear it
            // during that call; setting it afterwards could leave the loop waiting with no
            // callback left to end it.
            this.running = true;
            manager.install(this.getTargetPath(), this.observer);

            // Block until the observer reports that the task stopped or failed.
            while (this.running) {
               // An interruption is reported but does not end the wait; only the observer stops
               // the loop.
               try {
                  Thread.sleep(10L);
               } catch (Throwable e) {
                  ErrorReporter.report(e, this.getClass());
               }
            }
         }

         return this.result;
      }
   }

   @Override
   public String getErrorMessage() {
      return this.errorMessage;
   }

   @Override
   public boolean cancel() {
      // Before execute has created an observer there is no job, so cancel returns false.
      IJob job = this.observer != null ? this.observer.job : null;
      if (job != null) {
         job.cancel();
      }

      // Reports whether the job accepted the cancellation.
      return job != null ? job.canceled() : false;
   }

   @Override
   public String getName() {
      return Messages.getMessage("General", "mdp_wizard_download_install");
   }

   @Override
   public JComponent getView() {
      return this;
   }

   @Override
   public boolean isLastStep() {
      return false;
   }

   private String getTargetPath() {
      // The install target is the library name of the configured endpoint's network.
      return this.model.getEndpoint().getNetwork().getLibraryName();
   }

   public void rebuildUi() {
      // From another thread a RebuildUiTask is posted, and it calls back here on the event thread.
      if (SwingUtils.isOnEventThread()) {
         this.removeAll();
         this.buildLayout();
         this.validate();
      } else {
         SwingUtils.invokeLater(new RebuildUiTask(this));
      }
   }
}
