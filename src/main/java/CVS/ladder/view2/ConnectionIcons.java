package CVS.ladder.view2;

import java.util.Objects;

import javax.swing.ImageIcon;

import CVS.IconLoader;
import CVS.i18n.Messages;

/**
 * Loads the connection icons and tooltips on first request and caches them.
 */
class ConnectionIcons 
{
	private ImageIcon disconnectedIcon;
	private ImageIcon connectedIcon;

	private String pauseTooltip;
	private String movementTooltip;

	/**
	 * Constructor.
	 */
	ConnectionIcons(PriceLadderPane ladder) {
		// The ladder is only checked for null; it is not kept.
		Objects.requireNonNull(ladder);
	}

	/**
	 * Gets disconnected icon.
	 * @return ImageIcon: Imageicon
	 */
	public ImageIcon getDisconnectedIcon() 
	{
		// A null result from the loader is not cached, so the next call tries again.
		if (disconnectedIcon == null)
		{
			this.disconnectedIcon = IconLoader.loadIcon("Disconnected");
		}
		return disconnectedIcon;
	}

	/**
	 * Gets pause tooltip.
	 * @return String: Translated String
	 */
	public String getPauseTooltip() 
	{
		if (pauseTooltip == null)
		{
			this.pauseTooltip = Messages.getMessage("Properties", "pauseMovement");
		}
		return pauseTooltip;
	}

	/**
	 * Gets connected icon.
	 * @return ImageIcon: Imageicon
	 */
	public ImageIcon getConnectedIcon() 
	{
		if (connectedIcon == null)
		{
			this.connectedIcon = IconLoader.loadIcon("Connected");
		}
		return connectedIcon;
	}

	/**
	 * Gets movement tooltip.
	 * @return String: Translated String
	 */
	public String getMovementTooltip() 
	{
		if (movementTooltip == null)
		{
			this.movementTooltip = Messages.getMessage("Properties", "enableMovement");
		}
		return movementTooltip;
	}

}
