/*
 * Process-wide singleton that sends queued email on a background thread, flushes pending
 * notifications of registered alarm hosts on two timers, and saves and loads addresses and
 * last-used recipients as XML. enqueue pushes an EmailMessage at the head of messageQueue and
 * EmailSenderThread sends from the tail. The two EmailPeriodicTask instances read listeners and
 * retryLimit directly. Creating the instance starts the thread and schedules both tasks; shutdown
 * flushes, stops them and drops the instance, so a later getInstance builds a fresh one.
 */
package CVS.alarms;

import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public final class EmailNotifier {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built notifier to
     * other threads.
     */
    private static volatile EmailNotifier instance = null;
    ObjectList listeners;
    String brandName;
    String productName;
    private ObjectList addresses;
    /**
     * Shared with EmailSenderThread; adding at the head and taking from the tail sends messages
     * oldest first.
     */
    LinkedList messageQueue;
    private EmailSenderThread senderThread;
    private TimerGroup timerGroup;
    private EmailPeriodicTask frequentTask;
    private EmailPeriodicTask infrequentTask;
    private EmailScope selectionMode;
    private ObjectList lastUsedRecipients;
    /**
     * Also the upper bound of the infrequent task, which EmailPeriodicTask treats as no upper
     * bound.
     */
    int retryLimit;

    public static EmailNotifier getInstance() {
        if (instance == null) {
            synchronized (EmailNotifier.class) {
                if (instance == null) {
                  instance = new EmailNotifier();
                }
            }
        }

        return instance;
    }

    public static void shutdown() {
        if (instance != null) {
            synchronized (EmailNotifier.class) {
                if (instance != null) {
                  instance.shutdownInternal();
                  instance = null;
                }

                return;
            }
        }
    }

    private EmailNotifier() {
        this.lastUsedRecipients = new ObjectList();
        this.listeners = new ObjectList();
        this.brandName = ProductConfig.getInstance().getBrand().getTitle();
        this.productName = ProductConfig.getDisplayNameWithVersion();
        this.timerGroup = TimerRegistry.getInstance().getDefaultGroup();
        this.addresses = new ObjectList();
        this.messageQueue = new LinkedList();
        this.selectionMode = EmailScope.SELECTED;
        this.retryLimit = 500;
        this.senderThread = new EmailSenderThread(this);
        this.senderThread.setName("Email notifications sending thread");
        this.senderThread.start();
        this.scheduleTasks();
    }

    private void scheduleTasks() {
        // The first task covers retry counts 1 to 100 and repeats with 60000; the second covers
        // 101 and up and repeats with 600000, ten times less often. A count of 40 is picked up by
        // the first task, 750 by the second.
        this.frequentTask = new EmailPeriodicTask(this, 1, 100);
        this.infrequentTask = new EmailPeriodicTask(this, 101, this.retryLimit);
        this.timerGroup.scheduleRepeating(this.frequentTask, 0L, 60000L);
        this.timerGroup.scheduleRepeating(this.infrequentTask, 0L, 600000L);
    }

    /**
     * Each host with a positive retry count is sent and reset; a failure on one host is printed
     * and the loop goes on.
     */
    private void sendPending() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            AlarmHost host = (AlarmHost)iterator.next();

            try {
                EmailNotification notification = (EmailNotification)host;
                if (notification != null && notification.getRetryCount() > 0) {
                  notification.send();
                  notification.resetRetries();
                }
            } catch (Exception e) {
              e.printStackTrace();
            }
        }

    }

    /**
     * Pending notifications are flushed while listeners still exist, and tasks are unscheduled
     * before timerGroup is dropped. After the interrupt the sender thread stops only once its
     * queue is empty, so queued mail still goes out.
     */
    private void shutdownInternal() {
      this.sendPending();
      this.unscheduleTasks();
      this.senderThread.interrupt();
      this.addresses = null;
        if (this.listeners != null) {
          this.listeners.clear();
          this.listeners = null;
        }

      this.timerGroup = null;
    }

    private void unscheduleTasks() {
      this.timerGroup.unscheduleTask(this.frequentTask);
      this.timerGroup.unscheduleTask(this.infrequentTask);
    }

    /**
     * Forwards the name to addEmail on every registered host; notifyStop mirrors this with
     * removeEmail.
     */
    public void notifyStart(String name) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            AlarmHost host = (AlarmHost)iterator.next();
          host.addEmail(name);
        }

    }

    public void notifyStop(String name) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            AlarmHost host = (AlarmHost)iterator.next();
          host.removeEmail(name);
        }

    }

    public void addListener(AlarmHost host) {
      this.listeners.add(host);
    }

    /**
     * A host with a positive retry count is sent first; its retries are reset either way, and it
     * is removed by identity even if sending throws.
     */
    public void removeListener(AlarmHost host) {
        try {
            EmailNotification notification = (EmailNotification)host;
            if (notification.getRetryCount() > 0) {
              notification.send();
            }

          notification.resetRetries();
        } catch (Exception e) {
          e.printStackTrace();
        }

      this.listeners.removeIdentity(host);
    }

    /**
     * Returns the live list, so changes by callers show up in saveState.
     */
    public ObjectList getAddresses() { return this.addresses; }

  public synchronized void enqueue(String subject, String body, String details,
                                   String recipient) {
      this.messageQueue.addFirst(new EmailMessage(this, subject, body, details, recipient));
        this.notifyAll();
    }

    /**
     * Each address is split at its first "@" into userName and domain, so user@host gives "user"
     * and "host".
     */
    public XmlNode saveState() {
        XmlNode root = new XmlNode("Emails");
        Iterator addressIterator = this.addresses.iterator();

        while(addressIterator.hasNext()) {
            String address = (String)addressIterator.next();
            XmlNode emailNode = new XmlNode("email");
            emailNode.setAttribute("userName",
                               address.substring(0, address.indexOf("@")));
            emailNode.setAttribute("domain",
                               address.substring(address.indexOf("@") + 1));
            root.addChild(emailNode);
        }

      root.setAttribute("selectionMode", this.selectionMode.getLabel());
        if (this.lastUsedRecipients != null) {
            XmlNode lastUsedNode = new XmlNode("LastUsedEmailData");
            Iterator recipientIterator = this.lastUsedRecipients.iterator();

            while(recipientIterator.hasNext()) {
                EmailRecipient recipient = (EmailRecipient)recipientIterator.next();
                XmlNode emailNode = new XmlNode("email");
                String address = recipient.getAddress();
                emailNode.setAttribute("userName",
                                   address.substring(0, address.indexOf("@")));
                emailNode.setAttribute("domain",
                                   address.substring(address.indexOf("@") + 1));
                emailNode.setAttribute("enabled",
                                   String.valueOf(recipient.isSelected()));
              lastUsedNode.addChild(emailNode);
            }

          root.addChild(lastUsedNode);
        }

        return root;
    }

    /**
     * Merges rather than replaces: addresses and recipients are appended to the current lists with
     * no duplicate checks. A null root is ignored.
     */
    public void loadState(XmlNode root) {
        if (root == null) {
            return;
        }

        for (XmlNode child : (Vector<XmlNode>) root.getChildren()) {
            if (child == null) {
                continue;
            }

            if ("email".equals(child.getCode())) {
                String address = child.getAttribute("userName") + "@" + child.getAttribute("domain");
              this.addresses.add(address);
            } else if ("LastUsedEmailData".equals(child.getCode())) {
              // The selection mode is read only when a LastUsedEmailData child exists; an unknown
              // label falls back to SELECTED.
              this.selectionMode = EmailScope.fromLabel(root.getAttribute("selectionMode"));
                if (this.selectionMode == null) {
                  this.selectionMode = EmailScope.SELECTED;
                }

                // Recipients come from the LastUsedEmailData element looked up by name on root,
                // not from the loop's child.
                XmlNode lastUsedNode = root.getChild("LastUsedEmailData");
                if (lastUsedNode != null) {
                    for (XmlNode emailNode : (Vector<XmlNode>) lastUsedNode.getChildren()) {
                        boolean enabled = Boolean.parseBoolean(emailNode.getAttribute("enabled"));
                        String userName = emailNode.getAttribute("userName");
                        String domain = emailNode.getAttribute("domain");
                        // A recipient is kept unless both parts are empty, so userName "ops" with
                        // an empty domain still yields "ops@".
                        if (!userName.isEmpty() || !domain.isEmpty()) {
                            EmailRecipient recipient = new EmailRecipient(enabled, userName + "@" + domain);
                          this.lastUsedRecipients.add(recipient);
                        }
                    }
                }
            }
        }
    }

    public void clearAddresses() {
      this.addresses.clear();
    }

    public EmailScope getSelectionMode() { return this.selectionMode; }

    public void setSelectionMode(EmailScope selectionMode) {
      this.selectionMode = selectionMode;
    }
}
