package com.game.gamecenter;

import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads res/xml/gc_plugins2.xml. Each &lt;plugin&gt; becomes a PluginInfo whose params are its
 * attributes (name, class, channel, ...); a &lt;tag name="..."/&gt; inside it adds a tag, and a
 * &lt;method name="..." value="..."/&gt; maps a called method name to the Java method.
 */
public class PluginXmlLoader {
	public List<PluginInfo> loadPluginXml(XmlResourceParser xml) {
		List<PluginInfo> list = new ArrayList<PluginInfo>();
		PluginInfo info = null;
		int eventType = -1;
		while (eventType != XmlResourceParser.END_DOCUMENT) {
			if (eventType == XmlResourceParser.START_TAG) {
				String strNode = xml.getName();
				if (strNode.equals("plugin")) {
					info = new PluginInfo();
					for (int i = 0; i < xml.getAttributeCount(); i++) {
						info.set(xml.getAttributeName(i), xml.getAttributeValue(i));
					}
					info.name = info.get("name");
					info.className = info.get("class");
					list.add(info);
				} else if (strNode.equals("tag") && info != null) {
					info.addTag(xml.getAttributeValue(null, "name"));
				} else if (strNode.equals("method") && info != null) {
					info.setMethodName(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
			try {
				eventType = xml.next();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return list;
	}
}
