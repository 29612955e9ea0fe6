package com.cyvonor.battle;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
