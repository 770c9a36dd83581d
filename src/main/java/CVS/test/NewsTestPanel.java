/*
 * A popup for trying out the news platform. It reads a host from config_news.xml, connects through
 * NewsLoadWorker, and subscribes to or unsubscribes from Dow Jones news, logging each step into a
 * read-only text area. Each action starts with showLoading, which disables the buttons and shows a
 * busy bar, and ends with finishLoading, which re-enables them according to the connected and
 * subscribed flags. Subscribe and unsubscribe run on plain threads and send their UI changes back
 * through SwingUtils.invokeLater.
 */
package CVS.test;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;

import com.quicksuitetrading.microplatform.clientlib.MicroPlatformApiManager;
import com.quicksuitetrading.microplatform.clientlib.exceptions.QstPlatformApiException;
import com.quicksuitetrading.microplatform.clientlib.news.NewsApi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class NewsTestPanel extends PopupContent {
    /**
     * The flag is static, so one successful connection is shared by every instance, and a panel
     * opened later starts connected and skips the worker.
     */
    static boolean connected = false;
    JTextArea outputArea;
    private JButton connectButton;
    private JButton subscribeButton;
    private JButton unsubscribeButton;
    private JProgressBar progressBar;
    String hostName;
    /**
     * The flag is per instance, so each new panel starts unsubscribed.
     */
    private boolean subscribed = false;

    public NewsTestPanel() {
        setTitle("Test QST News");
        setPopupSize(800, 500);
        setResizable(true);
        // Must run before buildUi and before any connect, because NewsLoadWorker reads hostName
        // when it builds the API properties.
        loadConfig();
        buildUi();
    }

    private void loadConfig() {
        String path = CVSApplication.getSettingsFolder() + "config_news.xml";
        // The file must exist and hold a host element. The file name is appended directly to the
        // settings folder string.
        hostName = new XmlFile(path).load().getChild("host").getText();
    }

    // ==================== BUILD UI ====================
    private void buildUi() {
        // Output text area
        outputArea = new JTextArea();
        outputArea.setEditable(false);
        outputArea.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // Buttons
        connectButton = new JButton("Connect");
        connectButton.setPreferredSize(new Dimension(100, 30));
        connectButton.addActionListener(e -> connect());
        connectButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

        subscribeButton = new JButton("Subscribe Dow Jones");
        subscribeButton.setEnabled(false);
        subscribeButton.setPreferredSize(new Dimension(200, 30));
        subscribeButton.addActionListener(e -> subscribe());
        subscribeButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

        unsubscribeButton = new JButton("Unsubscribe All");
        unsubscribeButton.setEnabled(false);
        unsubscribeButton.setPreferredSize(new Dimension(200, 30));
        unsubscribeButton.addActionListener(e -> unsubscribeAll());
        unsubscribeButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(connectButton);
        buttonPanel.add(subscribeButton);
        buttonPanel.add(unsubscribeButton);

        // Progress bar
        progressBar = new JProgressBar();
        progressBar.setIndeterminate(false);
        progressBar.setVisible(false);
        progressBar.setPreferredSize(new Dimension(200, 20));

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
        bottomPanel.add(buttonPanel);
        bottomPanel.add(progressBar);

        // Panel layout
        setLayout(new BorderLayout(10, 10));
        add(new JScrollPane(outputArea), BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Only the static flag can be true here, because subscribed is still false in a new
        // instance. Subscribe is therefore enabled and Unsubscribe disabled.
        if (connected) {
            outputArea.append("[OK] Already connected to news (global connection)\n");
            connectButton.setEnabled(false);
            subscribeButton.setEnabled(!subscribed);
            unsubscribeButton.setEnabled(subscribed);
        }
    }

    // ==================== LOADING HELPERS ====================
    private void showLoading(String s) {
        // Queued on the event thread, so it can be called from any thread. updateButtons(false)
        // disables all three buttons while the work runs.
        SwingUtils.invokeLater(() -> {
            outputArea.append(s + "\n");
            progressBar.setVisible(true);
            progressBar.setIndeterminate(true);
            updateButtons(false);
        });
    }

    /**
     * Called from the worker's done and from the subscribe and unsubscribe threads. A null message
     * only resets the bar and the buttons.
     */
    final void finishLoading(String s) {
        SwingUtils.invokeLater(() -> {
            if (s != null) outputArea.append(s + "\n");
            progressBar.setVisible(false);
            progressBar.setIndeterminate(false);
            updateButtons(true);
        });
    }

    /**
     * Connect is on only while not connected. Subscribe is on only when connected and not
     * subscribed, and Unsubscribe only when connected and subscribed. enable=false turns all three
     * off.
     */
    private void updateButtons(boolean enable) {
        connectButton.setEnabled(enable && !connected);
        subscribeButton.setEnabled(enable && connected && !subscribed);
        unsubscribeButton.setEnabled(enable && connected && subscribed);
    }


    // ==================== CONNECT ====================
    private void connect() {
        // Reuses the static connection instead of initialising the platform API a second time.
        if (connected) {
            // If already connected, just use the existing connection
            outputArea.append("[OK] Already connected using global connection\n");
            connectButton.setEnabled(false);
            subscribeButton.setEnabled(!subscribed);
            unsubscribeButton.setEnabled(subscribed);
            return;
        }
        showLoading("[LOADING] Connecting to news...");
        NewsLoadWorker worker = new NewsLoadWorker(this);
        worker.execute();
    }

    // ==================== SUBSCRIBE ====================
    private void subscribe() {
        showLoading("[LOADING] Subscribing to Dow Jones news...");
        // The subscription call runs off the event thread. Each received message is appended
        // through invokeLater, because the text area is touched only on the event thread.
        new Thread(() -> {
            try {
                List<String> categories = new ArrayList<>();
                categories.add("DowJonesCategory");

                NewsApi newsApi = MicroPlatformApiManager.getNewsApi();
                newsApi.subscribeToNews(categories, msg ->
                        SwingUtils.invokeLater(() -> {
                            outputArea.append("\n--- Received a Dow Jones news ---\n");
                            outputArea.append(msg.getNewsMessage().toString());
                            outputArea.append("-----------------------------\n\n");
                        }));
                // Set only after subscribeToNews returns without throwing.
                subscribed = true;
                finishLoading("[OK] Subscribed to Dow Jones news!");
            } catch (QstPlatformApiException e) {
                finishLoading("[FAIL] Subscription failed: " + e.getMessage());
                e.printStackTrace();
            }
            // Queued from the same thread after finishLoading's task, so it runs later. It sets
            // the two buttons from subscribed alone, without checking connected.
            SwingUtils.invokeLater(() -> {
                subscribeButton.setEnabled(!subscribed);
                unsubscribeButton.setEnabled(subscribed);
            });
        }).start();
    }

    // ==================== UNSUBSCRIBE ====================
    private void unsubscribeAll() {
        showLoading("[LOADING] Unsubscribing from all news...");
        new Thread(() -> {
            try {
                MicroPlatformApiManager.getNewsApi().unsubscribeFromAllNews();
                // Cleared only after the call returns, so a failed unsubscribe leaves Unsubscribe
                // offered again.
                subscribed = false;
                finishLoading("[OK] Unsubscribed from all news");
            } catch (QstPlatformApiException e) {
                finishLoading("[FAIL] Unsubscribe failed: " + e.getMessage());
                e.printStackTrace();
            }
            SwingUtils.invokeLater(() -> {
                subscribeButton.setEnabled(!subscribed);
                unsubscribeButton.setEnabled(subscribed);
            });
        }).start();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void onCommand(String command) {
        super.onCommand(command);
    }
}
