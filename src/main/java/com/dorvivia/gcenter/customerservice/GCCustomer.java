/*
 * Holds at most one customer-service plugin, set by GameCenter.init, and forwards FAQ and
 * conversation requests to it. With none set, both calls do nothing, and a later setPlugin
 * replaces the earlier one.
 */
package com.dorvivia.gcenter.customerservice;

import com.dorvivia.gcenter.GCPlugin;

public class GCCustomer {
	
	protected static CustomerPlugin mPlugins;

	public static void setPlugin(CustomerPlugin gcPlugin) {
		mPlugins = gcPlugin;
	}

	public static boolean compare(GCPlugin gcPlugin) {
		return gcPlugin instanceof CustomerPlugin;
	}
	
	/**
	 * Show the FAQs.
	 */
	public static void showFAQs(){
		if(mPlugins != null){
			mPlugins.showFAQs();
		}
	}
	
	/**
	 * Show the conversation with customer service.
	 */
	public static void showConversation(){
		if(mPlugins != null){
			mPlugins.showConversation();
		}
	}
}
