/*
 * Loads res/xml/config once per process into GameConfig's public fields by reflection. Each
 * string, boolean, int or long element names a field in its name attribute and gives its value in
 * value. The value is converted by tag type and written to that field. After a full parse, a
 * LANGUAGE of multi is replaced by the device's language.
 */
package com.game.gameclient;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.game.gamecenter.GameConfig;

import java.lang.reflect.Field;
import java.util.Locale;

public class GameInfo {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static GameInfo gameInfo;

	private boolean initialized = false;
	
	public boolean DEBUG = false;
	public String UPDATE_URL = "";
	public String UPDATE_DEBUG_URL = "";
	public String PRODUCT = "PRODUCT_ID";
	public String LANGUAGE   = "en";

	
	public static GameInfo getInstance() {
		if (gameInfo == null)
			gameInfo = new GameInfo();
		return gameInfo;
	}

	public void initialize(Context context) {
		if (!initialized) {
			// Set before loading, so a failed or missing config is never retried.
			initialized = true;
			loadConfig(context);
		}
	}

	private boolean loadConfig(Context ctx) {
		 int resid = ctx.getResources().getIdentifier("config", "xml", ctx.getPackageName());
	        if (resid != 0) {
	            XmlResourceParser xml = ctx.getResources().getXml(resid);
	            // -1 matches no event type, so the first pass only advances the parser.
	            int eventType = -1;
	            while (eventType != XmlResourceParser.END_DOCUMENT) {
	                try {
	                    if (eventType == XmlResourceParser.START_TAG) {
	                        String strNode = xml.getName();  
	                        if (strNode.equals("string")) {
	                        	String name  = xml.getAttributeValue(null,"name");
	                            String value = xml.getAttributeValue(null,"value");
	                            // Fields are looked up on GameConfig; for a static field,
	                            // Field.set ignores the instance passed.
	                            Field sfield = GameConfig.class.getField(name);
	                            sfield.setAccessible(true);
	                            sfield.set(this, value);
	                        }
	                        else if (strNode.equals("boolean")) {
	                            String name = xml.getAttributeValue(null,"name");
	                            String value_str = xml.getAttributeValue(null,"value");
	                            
	                            // Only the exact text true gives true; a missing value or TRUE
	                            // gives false.
	                            boolean flag = value_str != null && value_str.equals("true");
	                            Field sfield = GameConfig.class.getField(name);
	                            sfield.setAccessible(true);
	                            sfield.set(this, flag);
	                        }
	                        else if (strNode.equals("int")) {
	                            String name = xml.getAttributeValue(null,"name");
	                            String value_str = xml.getAttributeValue(null,"value");
	                            // Example: value 12 is parsed to 12 and boxed, and Field.set
	                            // unboxes it into an int field; non-numeric text throws.
	                            int value = Integer.parseInt(value_str);

	                            Field sfield = GameConfig.class.getField(name);
	                            sfield.setAccessible(true);
	                            sfield.set(this, value);
	                        }
	                        else if (strNode.equals("long")) {
	                        	String name = xml.getAttributeValue(null,"name");
	                        	String value_str = xml.getAttributeValue(null,"value");
	                        	long value = Long.parseLong(value_str);
	                        	
	                        	Field sfield = GameConfig.class.getField(name);
	                        	sfield.setAccessible(true);
	                        	sfield.set(this, value);
	                        }
	                    }
	                    eventType = xml.next();
	                }
	                catch (Exception e) {
	                	// Any failure, such as an unknown field name or a bad number, stops the
	                	// whole parse. Fields set so far remain, the parser is closed and the
	                	// multi language swap is skipped.
	                	e.printStackTrace();
	                	xml.close();
		                return false;
	                }
	            }
	            xml.close();
	            if ("multi".equals(GameConfig.LANGUAGE)) {
	            	// Example: a LANGUAGE of multi on a device set to French becomes fr.
	            	GameConfig.LANGUAGE = Locale.getDefault().getLanguage();
	            }
	            return true;
	        }
	        Log.e("init ERROR", "config.xml missing. Ignoring...");
	        return false;
	}
}
