/*
 * Checked error thrown by PluginManager; its message is either logged or passed to callback.fail.
 */
package com.game.gamecenter;

public class PluginException  extends Exception {

	private static final long serialVersionUID = 1L;

	public PluginException(String message){
        super( message );
    }
}
