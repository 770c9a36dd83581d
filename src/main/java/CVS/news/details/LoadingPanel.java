/*
 * Placeholder body shown while a story loads: a read-only, word-wrapped text area in a scroll pane
 * that names the story title and its publisher and asks the user to wait.
 */
package CVS.news.details;

import CVS.ComponentsV2.ComponentPanel;
import CVS.chart.news.NewsItem;
import CVS.util.StringBuilderPool;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class LoadingPanel extends ComponentPanel {
    public LoadingPanel(NewsItem story) {
        // The pooled builder is turned into a string before it is recycled, since the pool may
        // hand the same builder out again.
        StringBuilder builder = StringBuilderPool.borrow();
        builder.append("Loading: \"");
        builder.append(story.getTitle());
        builder.append("\"\n");
        // story.getBody() supplies the publisher, as in StoryHeaderData; the three newlines after
        // it end that line and leave two blank lines before the wait message.
        builder.append("Published by: " + story.getBody());
        builder.append('\n');
        builder.append('\n');
        builder.append('\n');
        builder.append("Please wait...");
        String text = builder.toString();
        StringBuilderPool.recycle(builder);
        JTextArea area = new JTextArea();
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setText(text);
        area.setEditable(false);
        JScrollPane pane = new JScrollPane(area);
        setLayout(new BorderLayout());
        add(pane, "Center");
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        super.dispose();
    }
}
