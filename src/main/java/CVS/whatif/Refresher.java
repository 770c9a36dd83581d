package CVS.whatif;

import CVS.util.TimerTask;

import java.util.Objects;

/**
 * DTE面板刷新任务 {@link WhatIfDtePanel#refresher}。
 */
class Refresher extends TimerTask {
	/** DTE面板 */
	final WhatIfDtePanel panel;

	/**
	 * 构造器
	 * 
	 * @param owner
	 *            DTE面板
	 */
	Refresher(WhatIfDtePanel owner) {
		this.panel = owner;

		// The check runs after assignment; a null owner still makes construction throw.
		Objects.requireNonNull(panel);
	}

	/**
	 * @see TimerTask#execute
	 */
	@Override
	public void execute() {
		this.panel.loadDefault();
	}
}
