package CVS.workspace;

import CVS.util.UrlBuilder;
import CVS.CVSApplication;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Component used as content for Subscription panel.
 */
public class SubscriptionContent extends InfoPanel2 {

    /**
     * @param featureResourceName - message key for requested feature
     */
    public SubscriptionContent(final String featureResourceName, final boolean fromMenuClick, final boolean isRestricted) {
        super(buildContent(featureResourceName, fromMenuClick, isRestricted));
    }

    /**
     * Build the format for the content of the panel.
     *
     * @param featureResourceName - message key for requested feature
     */
    public static StyledTextPanel buildContent(final String featureResourceName, final boolean fromMenuClick, final boolean isRestricted) {
        StyledTextPanel textPanel = new StyledTextPanel();
        fillContent(featureResourceName, fromMenuClick, isRestricted, textPanel);
        return textPanel;
    }

    /**
     * Fill the textPanel with content created in the buildContent method.
     *
     * @param featureResourceName - message key for requested feature
     */
    private static void fillContent(final String featureResourceName, final boolean fromMenuClick, final boolean isRestricted, final StyledTextPanel textPanel) {
        try {
            // A menu click on an unrestricted, named feature shows the exceeded-features text;
            // restricted with a name shows the restricted text; everything else, including a null
            // name, shows the not-available text.
            if (fromMenuClick && !isRestricted && featureResourceName != null) {
                appendMenuItem(featureResourceName, textPanel);
            } else if (isRestricted && featureResourceName != null) {
                appendRestrictedText(textPanel);
            } else {
                appendFeatureText(featureResourceName, textPanel);
            }

            appendMoreInfo(isRestricted, textPanel);
        } catch (Exception e) {
            ErrorReporter.report(e, SubscriptionContent.class);
        }
    }

    /**
     * Appends 'More Information' label
     *
     * @param isRestricted - restricted text
     * @param textPanel    - main panel for text
     */
    private static void appendMoreInfo(final boolean isRestricted, final StyledTextPanel textPanel) {
        // No More Information link for restricted content or when isNotBuildCode51() is false.
        if (isRestricted || !FeatureGate.isNotBuildCode51()) {
            return;
        }

        String moreInfo = Messages.getMessage("General", "More Information");

        StringActionListener listener = new StringActionListener() {
            @Override
            public void actionPerformed(final String id) {
                // Each click opens a new details popup on top of the active window.
                SubscriptionDetailsPanel panel = new SubscriptionDetailsPanel();
                panel.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
            }
        };

        textPanel.startBlock();
        textPanel.appendAction(moreInfo, "More Info", listener);
        textPanel.startBlock();
    }

    /**
     * Appended feature text for restricted case
     *
     * @param textPanel - main panel for text
     */
    private static void appendRestrictedText(final StyledTextPanel textPanel) {
        textPanel.startBlock();
        String text = Messages.getMessage("General", "id_restricted_panel_within_workspace").trim();
        textPanel.appendText(text);
        textPanel.startBlock();
    }

    /**
     * Appended feature text
     *
     * @param featureResourceName - message key for requested feature
     * @param textPanel           - main panel for text
     */
    private static void appendMenuItem(final String featureResourceName, final StyledTextPanel textPanel) {
        String feature = Messages.getMessage("MenuItems", featureResourceName);
        String[] lines = exceededFeaturesLines(feature);
        appendLines(textPanel, lines, feature);
        textPanel.startBlock();
    }

    /**
     * Appended feature text
     *
     * @param featureResourceName - message key for requested feature
     * @param textPanel           - main panel for text
     */
    private static void appendFeatureText(final String featureResourceName, final StyledTextPanel textPanel) {
        String feature = null;

        if (featureResourceName != null) {
            feature = Messages.getMessage("General", featureResourceName);
        }

        String[] lines = notAvailableLines(feature);
        appendLines(textPanel, lines, feature);
        textPanel.startBlock();
    }

    /**
     * @param features - feature names string
     * @return text lines
     */
    private static String[] exceededFeaturesLines(final String features) {
        HashMap<String, String> replacements = new HashMap<String, String>(2);
        replacements.put("lineSeparator", "\n");
        // A null feature is substituted as an empty string.
        replacements.put("features", features != null ? features : "");

        if (FeatureGate.isNotBuildCode51()) {
            // Splitting on "\n" turns every lineSeparator placeholder into a separate line.
            return Messages.getMessage("General", "id_exceeded_features_number", replacements).split("\n");
        } else {
            return Messages.getMessage("General", "id_no_my_subscription_exceeded_features_number", replacements).split("\n");
        }
    }

    /**
     * @param feature - feature name string
     * @return text lines
     */
    private static String[] notAvailableLines(final String feature) {
        HashMap<String, String> replacements = new HashMap<String, String>(2);
        replacements.put("lineSeparator", "\n");
        replacements.put("feature", feature != null ? feature : "");


        if (FeatureGate.isNotBuildCode51()) {
            return Messages.getMessage("General", "id_subscription_not_available_param", replacements).split("\n");
        } else {
            return Messages.getMessage("General", "id_no_my_subscription_not_available_param", replacements).split("\n");
        }
    }

    /**
     * Appends the array of lines and highlight the #feature text
     *
     * @param textPanel - main panel for text
     * @param lines     - subscription text lines
     * @param feature   - feature name string
     */
    private static void appendLines(final StyledTextPanel textPanel, final String[] lines, final String feature) {
        if (textPanel == null || lines == null) {
            return;
        }

        for (String line : lines) {
            line = line.trim();
            textPanel.startBlock();

            boolean hasHyperlink = line.contains("{hyperLink}");
            // A null feature means no line is highlighted.
            boolean hasFeature = feature != null ? line.contains(feature) : false;

            // Highlighting wins over the hyperlink, so a line with both keeps the "{hyperLink}"
            // marker as plain text.
            if (hasFeature) {
                appendHighlighted(textPanel, line, feature);
            } else if (hasHyperlink) {
                appendHyperlinkLine(textPanel, line);
            } else textPanel.appendText(line);
        }
    }

    /**
     * Appends the hyperlink.
     *
     * @param textPanel - main panel for text
     * @param line      - text string containing the {hyperLink}
     */
    private static void appendHyperlinkLine(final StyledTextPanel textPanel, final String line) {
        // Only the parts before and after the first marker are used: "See {hyperLink} now" gives
        // "See ", the link, then " now".
        String[] split = line.split("\\{hyperLink\\}");

        if (split.length > 0) {
            textPanel.appendText(split[0]);
        }

        appendHyperlink(textPanel);

        if (split.length > 1) {
            textPanel.appendText(split[1]);
        }
    }

    /**
     * Appends the hyperlink event, with properly displayed text
     *
     * @param textPanel - main panel for text
     */
    private static void appendHyperlink(final StyledTextPanel textPanel) {
        String hyperLinkText = Messages.getMessage("General", "id_subscription_hyperlink").trim();
        UrlBuilder hyperLinkUrl = Provisioning.getInstance().getUrl();
        textPanel.appendHyperlink(hyperLinkText, hyperLinkUrl);
    }

    /**
     * Appends the Highlighted text
     *
     * @param textPanel - main panel for text
     * @param line      - text line
     * @param feature   - feature name string
     */
    private static void appendHighlighted(final StyledTextPanel textPanel, final String line, final String feature) {
        // String.split drops trailing empty parts, so a line ending with the feature loses its
        // last occurrence; isEndsWith adds it back.
        boolean isEndsWith = line.endsWith(feature);
        String[] splitLine = line.split(Pattern.quote(feature));

        // "Use X now" with feature "X" splits to ["Use ", " now"] and yields "Use", bold "X",
        // "now"; "Buy X" splits to ["Buy "] and still gets bold "X" through isEndsWith.
        for (int i = 0; i < splitLine.length; i++) {
            // Parts are trimmed, so spacing around the bold feature is left to the panel.
            textPanel.appendText(splitLine[i].trim());
            boolean isFeature = i == splitLine.length - 1 ? false : true;

            if (isFeature || isEndsWith) {
                textPanel.appendText(feature, true);
            }
        }
    }

}
