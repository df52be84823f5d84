/*
 * A serializable holder of a function name, fixed at construction and read back unchanged.
 */
package nlk.event.serviceRequest;

import java.io.Serializable;

/**
 * A service request naming the function to run.
 */
public class ServiceRequestEvt implements Serializable {
	private String _serviceFunction;

	public ServiceRequestEvt(String serviceFunction) {
		_serviceFunction = serviceFunction;
	}

	public String getServiceFunction() {
		return _serviceFunction;
	}
}
