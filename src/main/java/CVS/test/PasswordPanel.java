/*
 * Provides a popup for timing password hashing. The user types a user name and password and
 * presses Submit. The panel then hashes the password with PBKDF2 and then BCRYPT through
 * PasswordManager, printing each hash with its elapsed milliseconds into a read-only text area.
 * SubmitListener2 connects the button to onSubmit, and the constructor queues a FocusPasswordTask
 * so the password field gets focus.
 */
package CVS.test;

import CVS.ComponentsV2.PopupContent;
import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PasswordPanel extends PopupContent{
    private JTextField userField;
    /**
     * Package-visible so FocusPasswordTask can request focus on it.
     */
    JTextField passwordField;
    private JButton submitButton;
    private JTextArea outputArea;

    public PasswordPanel(){
        setTitle("Test Password");
        setInitialSize(600, 300);

        JLabel userLabel = createLabel("User:");
        JLabel passwordLabel = createLabel("Password:");
        userField = createTextField();
        passwordField = createTextField();
        submitButton = createSubmitButton();
        outputArea = createOutputArea();
        // The user name starts as test.
        userField.setText("test");

        JPanel userPanel = new JPanel();
        // Each field sits under its label in a two-row grid.
        userPanel.setLayout(new GridLayout(2, 1));
        userPanel.add(userLabel);
        userPanel.add(userField);

        JPanel passwordPanel = new JPanel();
        passwordPanel.setLayout(new GridLayout(2, 1));
        passwordPanel.add(passwordLabel);
        passwordPanel.add(passwordField);

        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
        headerPanel.add(userPanel);
        headerPanel.add(Box.createHorizontalStrut(10));
        headerPanel.add(passwordPanel);
        headerPanel.add(Box.createHorizontalStrut(10));
        // Glue pushes Submit to the right end of the header row.
        headerPanel.add(Box.createHorizontalGlue());
        headerPanel.add(submitButton);

        JScrollPane scrollPane = new JScrollPane(outputArea);
        setLayout(new BorderLayout(10, 10));
        add(headerPanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Focus is requested through a task passed to SwingUtils.invokeLater instead of directly
        // inside the constructor.
        SwingUtils.invokeLater(new FocusPasswordTask(this));
    }

    private JLabel createLabel(String text){
        JLabel label = new JLabel(text);
        // Labels and text fields are pinned to 200 by 20 pixels so the box layout keeps them one
        // size.
        Dimension d2 = new Dimension(200, 20);
        label.setMinimumSize(d2);
        label.setMaximumSize(d2);
        label.setPreferredSize(d2);
        return label;
    }

    private JTextField createTextField(){
        JTextField details = new JTextField();
        Dimension d1 = new Dimension(200, 20);
        details.setMinimumSize(d1);
        details.setMaximumSize(d1);
        details.setPreferredSize(d1);
        return details;
    }

    private JButton createSubmitButton(){
        JButton result = new JButton("Submit");
        // Fixed 80 by 60 pixel button, wired to onSubmit through SubmitListener2.
        Dimension d = new Dimension(80, 60);
        result.setMinimumSize(d);
        result.setMaximumSize(d);
        result.setPreferredSize(d);
        result.addActionListener(new SubmitListener2(this));
        return result;
    }

    private JTextArea createOutputArea(){
        JTextArea details = new JTextArea();
        details.setEditable(false);
        return details;
    }

    /**
     * The password and then the user name are passed to PasswordManager; only the hash type
     * differs from pbkdf2Hash.
     */
    private String bcryptHash(String user, String password){
        return PasswordManager.getInstance().encryptPassword(password, user, PasswordHashType.BCRYPTED);
    }

    private String pbkdf2Hash(String user, String password){
        return PasswordManager.getInstance().encryptPassword(password, user, PasswordHashType.PBKDF2ED);
    }

    /**
     * Each submit clears the output, echoes the entered text, and then times the two hashes back
     * to back with wall-clock milliseconds, PBKDF2 first and BCRYPT second. The results print
     * BCRYPT first even though it ran second. Any exception is reported, and the output keeps
     * whatever lines were already written.
     */
    final void onSubmit(){
        try {
            clearOutput();
            String user = userField.getText();
            String password = passwordField.getText();

            appendOutput("Text: \"" + password + "\"");

            long start = System.currentTimeMillis();
            String pbkdf2 = pbkdf2Hash(user, password);
            long pbkdf2Done = System.currentTimeMillis();
            String brypt = bcryptHash(user, password);
            long end = System.currentTimeMillis();

            // Each time is the gap between consecutive readings: for readings 1000, 1250 and 1900,
            // PBKDF2 took 250 ms and BCRYPT took 650 ms.
            long pbkdf2Time = pbkdf2Done - start;
            long bcryptTime = end - pbkdf2Done;

            // A blank line separates the echoed text from the results.
            appendOutput ("");
            appendOutput("BCRYPT: " + brypt);
            appendOutput("    in: " + bcryptTime + "ms");
            appendOutput("PBKDF2: " + pbkdf2);
            appendOutput("    in: " + pbkdf2Time + "ms");
        }catch(Throwable ex){
            ErrorReporter.report(ex, this.getClass(), "Test - perform submit");
        }
    }

    private void clearOutput(){
        outputArea.setText("");
    }

    /**
     * Rewrites the whole text on each call; the newline goes only between lines, so an empty area
     * gets no leading blank line.
     */
    private void appendOutput(String text){
        String previous = outputArea.getText();
        if(previous.isEmpty()){
            outputArea.setText(text);
        }else{
            String newText = previous + "\n" + text;
            outputArea.setText(newText);
        }
    }

}
