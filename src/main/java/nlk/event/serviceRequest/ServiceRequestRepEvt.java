/*
 * A reply whose public exception field stays null unless a failure is set.
 */
package nlk.event.serviceRequest;

import java.io.Serializable;

/**
 * The reply to a ServiceRequestEvt.
 */
public class ServiceRequestRepEvt implements Serializable {
	public Exception _exception = null;
}
