/*
 * Popup that shows one news story. A fixed header at the top shows the publisher, title and
 * release time, the body sits in the center and a Close button sits below. The body starts as a
 * LoadingPanel; the constructor then creates a DetailsPane whose load reports through a
 * PanelCallback. setBody swaps the center component and disposes the panel it replaces. dispose
 * tears down the body, header, loader and button in turn.
 */
package CVS.news.details;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.i18n.Messages;
import CVS.chart.details.DetailsStyle;
import CVS.chart.details.StyleColor;
import CVS.chart.news.NewsItem;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class NewsDetailPanel extends PopupContent {
    private OkPane okPane;
    private DetailsPane detailsLoader;

    private ComponentPanel body;
    private StoryHeaderPanel header;

    public NewsDetailPanel(final NewsItem story,
                           final DetailsStyle style) {
        setTitle(story.getTitle());
        // Ok button
        okPane = new OkPane(0, Messages.getMessage("General", "Close"));
        okPane.setBorder(BorderFactory.createEmptyBorder(10,0,10,0));
        okPane.addListener(getActionListener());

        // The popup is fixed at 1024 by 600; the header takes the full width and only the height
        // its wrapped title needs.
        int width = 1024;
        int height = 600;

        // Header
        header = new StoryHeaderPanel(story, style);
        header.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
        // Called after setBorder, so the 20/10/10/10 empty border is part of the insets that
        // computeHeight subtracts and adds.
        final int headerHeight = header.computeHeight(width);
        header.setFixedSize(width, headerHeight);

        // Body

        body = new LoadingPanel(story);

        // This panel
        setLayout(new BorderLayout(10, 10));
        add(header, BorderLayout.NORTH);
        add(body, BorderLayout.CENTER);
        add(okPane, BorderLayout.SOUTH);
        setFixedSize(width, height);
        setBackground(style.getColor(StyleColor.DETAILS_STORIES_BG));
        setBorder(BorderFactory.createEmptyBorder(0,0,10,0));

        // Created last, once the layout is in place, because the DetailsPane constructor starts
        // the load right away.
        detailsLoader = new DetailsPane(story, style, new PanelCallback(this));
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        body.dispose();
        header.dispose();
        detailsLoader.dispose();
        // The listener added in the constructor is removed before the button is disposed.
        okPane.removeListener(getActionListener());
        okPane.dispose();
        super.dispose();
    }


    @Override
    protected void onCommand(String command) {
        // Only the "Ok" command closes the popup; any other command is ignored.
        if (command.equals("Ok")) {
            requestClose();
        }
    }

    void setBody(ComponentPanel body) {
        final ComponentPanel oldBody = this.body;
        this.body = body;
        // removeAll drops every child, so the header and button are added back along with the new
        // body.
        removeAll();
        // This panel
        setLayout(new BorderLayout(10, 10));
        add(header, BorderLayout.NORTH);
        add(body, BorderLayout.CENTER);
        add(okPane, BorderLayout.SOUTH);
        revalidate();
        repaint();

        // The old body is disposed only after the new one is in place and laid out.
        oldBody.dispose();

    }
}
