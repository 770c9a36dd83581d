package CVS.alarms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * A logout shuts the email notifier down (AlarmManager.shutdown): its sending thread sends what is
 * queued and ends with it, so no earlier session's thread is left polling a dropped queue.
 */
class EmailNotifierTest {

    @Test
    void shutdownEndsTheSendingThread() throws Exception {
        EmailNotifier notifier = EmailNotifier.getInstance();
        Field field = EmailNotifier.class.getDeclaredField("senderThread");
        field.setAccessible(true);
        Thread sender = (Thread) field.get(notifier);
        notifier.enqueue("Alarm hit", "body", "details", "user@example.com");
        EmailNotifier.shutdown();
        sender.join(5000);
        assertFalse(sender.isAlive(), "sending thread still runs after shutdown");
        assertTrue(notifier.messageQueue.isEmpty(), "queued message dropped at shutdown");
    }
}
