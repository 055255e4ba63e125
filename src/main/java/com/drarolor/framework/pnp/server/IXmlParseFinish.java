/*
 * Callback that receives the plugins parsed from the XML; the list is null when parsing fails.
 */
package com.drarolor.framework.pnp.server;

import java.util.List;

public interface IXmlParseFinish {
	public void onFinish(List<Plugin> plugins);
}
