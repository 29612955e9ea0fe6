/*
 * Describes one plugin with three parts: string settings such as its "name" and "class", a set of
 * tags used for group lookups, and a map from call names to the Java method names that
 * PluginManager invokes.
 */
package com.game.gamecenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginInfo {
	public String name;
	public String className;
	private Map<String, String> params ;
	private List<String> tags;
	private Map<String,String> methods;
	{
		this.methods = new HashMap<String, String>();
		this.params = new HashMap<String, String>();
		this.tags = new ArrayList<String>();
	}
	/**
	 * Gives "" for a missing key, so callers can use equals on the result without a null check.
	 */
	public String get(String name) {
		String result = params.get(name);
		if (result == null){
			return "";
		}
		return result;
	}
	public void setMethodName(String name,String methodName){
		methods.put(name, methodName);
	}
	public String getMethodName(String name){
		// Gives null for a call name that was never mapped.
		return methods.get(name);
	}

	public void set(String name, String value) {
		params.put(name, value);
	}
	public void addTag(String value){
		// Keeps the tags unique, so a tag added twice is stored once.
		if(!tags.contains(value))tags.add(value);
	}
	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}

}
