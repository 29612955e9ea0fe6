/*
 * Contract for plugins that schedule local push messages with channel, badge and repeat settings.
 */
package com.game.gamecenter;

public interface LocalPushPlugin {
	void pushMessage(long seconds,String channel, String badge,boolean repeat,String message,String extra);
}
