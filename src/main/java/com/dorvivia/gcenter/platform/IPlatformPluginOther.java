/*
 * Adds UserFeedback, EnterAppBBS and showAD entry points to the platform plugin contract.
 */
package com.dorvivia.gcenter.platform;

public interface IPlatformPluginOther extends IPlatformPlugin {

    public void UserFeedback();
    public void EnterAppBBS();
    public void showAD(final String cp_id);
}
