// Stand-in for the edu.uwf server framework's Service base class, which no registry serves:
// only the methods that AuditService overrides.
package edu.uwf.server;

import edu.uwf.io.CommHelper;

import java.io.Serializable;
import java.util.Hashtable;

public abstract class Service {
	public abstract Hashtable getAttributes();

	public abstract String getServiceType();

	public abstract void handleRequest(CommHelper ch, boolean isRemote);

	public abstract String getServiceName();

	public abstract void restartService();

	public abstract boolean initService();

	public abstract boolean okToStopService();

	public abstract Serializable requestToService(Serializable serviceRequest, boolean isRemote);
}
