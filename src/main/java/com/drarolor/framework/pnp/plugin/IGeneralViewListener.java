/*
 * Callback a plugin view uses to hand a ViewEvent to its host.
 */
package com.drarolor.framework.pnp.plugin;

public interface IGeneralViewListener {
	
	public void onEventView(ViewEvent viewEvent);

}
