/*
 * Callback that receives the list of plugins once loading completes.
 */
package com.drarolor.framework.pnp.server;

import java.util.List;

public interface ILoaderComplete {
	
	public void onComplete(List<Plugin> list);

}
