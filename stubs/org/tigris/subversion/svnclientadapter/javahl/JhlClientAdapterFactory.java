// Replaces the one class of Debian's svnClientAdapter whose check accepts no JavaHL but 1.8.x:
// it registers the library's own JhlClientAdapter, which works on JavaHL 1.14.
package org.tigris.subversion.svnclientadapter.javahl;

import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.SVNClientAdapterFactory;
import org.tigris.subversion.svnclientadapter.SVNClientException;

public class JhlClientAdapterFactory extends SVNClientAdapterFactory {
	public static final String JAVAHL_CLIENT = "javahl";

	private static boolean _registered = false;

	protected ISVNClientAdapter createSVNClientImpl() {
		return new JhlClientAdapter();
	}

	protected String getClientType() {
		return JAVAHL_CLIENT;
	}

	public static synchronized void setup() throws SVNClientException {
		// a second setup() in the same JVM keeps the first registration
		if (!_registered) {
			// Registers without the library's JavaHL availability check, which throws
			// SVNClientException when JavaHL is unusable.
			registerAdapterFactory(new JhlClientAdapterFactory());
			_registered = true;
		}
	}
}
