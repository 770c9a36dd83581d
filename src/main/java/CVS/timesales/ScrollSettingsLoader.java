/*
 * Loads the vertical scroll preference into VerticalScrollSettings. A layout string held by
 * TriggeringManager wins. Otherwise the cached Time_and_Sales.xml response is scanned for a
 * property named Vertical scroll, whose Boolean value is stored and handed back to
 * TriggeringManager. All work runs under the VerticalScrollSettings class lock, and the task
 * returns at once if a value is already set.
 */
package CVS.timesales;

import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.workspace.TriggeringManager;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

/**
 * Loader task for Time&Sales Vertical scroll preference
 */
class ScrollSettingsLoader extends RunnableTask {

	final VerticalScrollSettings owner;
	
	ScrollSettingsLoader(VerticalScrollSettings owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		synchronized (VerticalScrollSettings.class) {
			if (owner.verticalScroll != null) {
				// loaded by another task
				return;
			}

			try {
				String layout = TriggeringManager.getVerticalLayout();

				if (layout == null) {
					XmlNode n = ServiceLocator.getInstance().getCachedResponse("Time_and_Sales.xml");

					if (n != null) {
						boolean done = false;
						PropertyFactory f = PropertyFactory.getInstance();
						Vector list = n.getChildren();

						for (int i = 0; i < list.size(); i++) {

							Property p = f.propertyFromElement((XmlNode) list.elementAt(i));

							if (p != null && p.getName().equals("Vertical scroll")) {
								owner.verticalScroll = ((Boolean) p.getValue()).booleanValue();
								done = true;
								break;
							}
						}

						if (done) {
							TriggeringManager.setVerticalLayout(owner.verticalScroll);
						}
					}

				} else {
					// Boolean.valueOf yields true only for the text true, ignoring case; any other
					// string stores false.
					owner.verticalScroll = Boolean.valueOf(layout);
				}

			} catch (Throwable x) {
				// A failure before a value is stored leaves verticalScroll null, so the next
				// isVerticalScroll call starts another load.
				ErrorReporter.report(x, this.getClass(),
						"TS: fetch layout type from default settings");
			}
		}
	}
}
