/*
 * Lets a global callback context be given a callback name.
 */
package com.game.gamecenter;

public interface GlobalCallbackContext {
	void setCallbackName(String name);
}
