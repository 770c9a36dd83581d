/*
 * Builds a one-cell panel holding a bold blue link that opens the dialog's video help topic; when
 * video help is disabled, the panel stays empty.
 */
package CVS.ComponentsV2;

import CVS.VideoHelp;

import java.awt.Font;
import java.awt.GridLayout;

public class VideoHelpPanel extends ComponentPanel
{
	private InfoPanel2 contentPanel = new InfoPanel2();

	public VideoHelpPanel(final String helpPage)
	{
		this(helpPage, (byte)0);
	}

	public VideoHelpPanel(final String topic, final byte brandStyle)
	{
		// Returning here leaves no offset, layout or child, so nothing is shown.
		if(!CVS.ProductConfig.isVideoHelpEnabled()) {
			return;
		}

		moveBy(130, 20);

		final StyledTextPanel textToolbar = new StyledTextPanel();
		textToolbar.startBlock(brandStyle);
		final Font actionFont = FontFactory.deriveFontBySizeAndStyle(
			FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),
			11f,
			FontStyle.STYLE_BOLD
		);

		// Both the link's command and its listener use this mapped id rather than the raw topic.
		final String topicId = VideoHelp.topicForDialog(topic);

		textToolbar.appendAction(
			CVS.i18n.Messages.getMessage("General", "Click for Video Help"),
			topicId,
			new HelpTopicListener(this, topicId),
			actionFont,
			StyledTextPanel.BLUE
		);

		this.contentPanel.setModel(textToolbar);
		setLayout(new GridLayout(1, 1));
		this.add(this.contentPanel);
	}
}
