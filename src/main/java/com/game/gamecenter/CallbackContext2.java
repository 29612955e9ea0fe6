/*
 * Acts as a one-shot result callback: fail, error and success all go through call(code, object),
 * which hands at most one result per instance to the subclass's asyncCall. A static list keeps
 * registered instances, and call removes an instance from it unless retain is set. A static global
 * context falls back to a fresh do-nothing instance when none has been set.
 */
package com.game.gamecenter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class CallbackContext2 {
	public static final int RESULT_SUCCESS = 0 ;
	public static final int RESULT_ERROR = 1 ;
	
	
	private static CallbackContext2 globalCallbackContext ;
	private static Collection<CallbackContext2> list = new ArrayList<CallbackContext2>();
	
	public static CallbackContext2 EmptyInstance(){
		return new EmptyGlobalCallbackContext2();
	}
	
	public static CallbackContext2 getGlobalCallbackContext(){
		// Returns a new empty instance on each call while unset, so results sent to it are
		// discarded.
		if(globalCallbackContext == null)return EmptyInstance();
		return globalCallbackContext;
	}

	public static void setGlobalCallbackContext(
			CallbackContext2 globalCallbackContext) {
		CallbackContext2.globalCallbackContext = globalCallbackContext;
	}

    protected boolean isCalled = false;
    protected Object response;
    protected boolean retain = false;

    protected CallbackContext2() {
    	
    }
    
    protected void register(){
    	list.add(this);
    }

    protected void unregister(){
    	list.remove(this);
    }
    
    public void cancel() {
    	
    }
    
    public void fail(Object object) {
        error(object);
    }
    public void error(Object object) {
    	call(RESULT_ERROR,object);
    }
    

    public void success() {
    	call(RESULT_SUCCESS);
    }
    
    public void success(Object object) {
    	call(RESULT_SUCCESS,object);
    }

    public void call(){
    	call(RESULT_SUCCESS);
    }
    public void call(int code) {
        // A code-only call carries an empty string as its payload.
        call(code, "");
    }

    public void call(int code,Object object){
    	// Unregistering happens before the isCalled check, so even a repeated call removes a
    	// non-retained instance from the list.
    	if(!retain){
    		unregister();
    	}
        // Later results are dropped, e.g. success after fail delivers only the failure.
        if (isCalled) {
            return;
        }
        isCalled = true;
        asyncCall(code,object);
    }

    protected abstract void asyncCall(int code,Object object);
    
    public Object getResponse(){
    	return this.response;
    }
}
