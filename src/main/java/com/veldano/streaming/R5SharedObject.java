package com.veldano.streaming;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A shared object on the server, known by its name. The engine hands each message for it to
 * so_cb, which passes it on to the object's client through a public onSharedObjectEvent(String),
 * the way R5Stream passes server calls to its client.
 */
public class R5SharedObject {

	private static final Map<String, R5SharedObject> objects = new ConcurrentHashMap<String, R5SharedObject>();

	public final String name;

	public Object client;

	/**
	 * A later object of the same name takes its place.
	 */
	public R5SharedObject(String name) {
		this.name = name;
		objects.put(name, this);
	}

	static void so_cb(String name, String message) {
		R5SharedObject object = objects.get(name);
		if (object == null || object.client == null) {
			Log.d("R5SharedObject", "No client for shared object " + name);
			return;
		}
		try {
			object.client.getClass().getMethod("onSharedObjectEvent", String.class).invoke(object.client, message);
		} catch (Exception e) {
			Log.d("R5SharedObject", "Failed to call onSharedObjectEvent: " + e.getMessage());
		}
	}
}
