/*
 * Discards every result and ignores callback names and cancel; it serves as the fallback when no
 * global context is set.
 */
package com.game.gamecenter;

public class EmptyGlobalCallbackContext2 extends CallbackContext2 implements GlobalCallbackContext {
	public EmptyGlobalCallbackContext2() {
    }
	@Override
	public void setCallbackName(String name) {
		
	}
	@Override
	protected void asyncCall(int code,Object r) {
		
	}
	@Override
	public void cancel() {
		
	}
}
