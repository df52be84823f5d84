/*
 * Keeps one process-wide instance in a static field that each construction overwrites.
 * getPrivServer therefore returns the newest server, or null before any exists. The settings are
 * held by reference, so later changes to them show through getSetting. Listeners sit in a Vector
 * without duplicates and are called in the order they were added.
 */
package nlk.resio;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * The resource server: holds the settings and tells its listeners of resource
 * events. The instance last made is the one getPrivServer() returns.
 */
public class PrivServer {
	private static PrivServer _privServer = null;

	private Properties _settings;
	private boolean _isRemote;
	private Vector _listeners = new Vector();

	public PrivServer(Properties settings, boolean isRemote) {
		_settings = settings;
		_isRemote = isRemote;
		_privServer = this;
	}

	public static PrivServer getPrivServer() {
		return _privServer;
	}

	public String getSetting(String key) {
		return _settings.getProperty(key);
	}

	public boolean isRemote() {
		return _isRemote;
	}

	public void addListener(ServerChangeListener listener) {
		if (listener != null && !_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	public void removeListener(ServerChangeListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * Tells each listener that a resource entry was added to a project.
	 */
	void fireResourceAdded(ObjectId folderId, ResourceInfo resInfo) {
		// Iterates over a clone, so a listener that adds or removes listeners during the call
		// doesn't disturb this round. An exception from one listener skips the rest.
		Enumeration e = ((Vector) _listeners.clone()).elements();
		while (e.hasMoreElements()) {
			((ServerChangeListener) e.nextElement()).resourceAdded(folderId, resInfo);
		}
	}
}
