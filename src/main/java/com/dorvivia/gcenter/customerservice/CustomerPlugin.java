package com.dorvivia.gcenter.customerservice;

import com.dorvivia.gcenter.GCPlugin;

/**
 * Implementing this makes GameCenter.init send GCCustomer calls to the plugin.
 */
public interface CustomerPlugin extends GCPlugin{

	/**
	 * Show the conversation with customer service.
	 */
	public void showConversation();
	
	/**
	 * Show the FAQs.
	 */
	public void showFAQs();
}
