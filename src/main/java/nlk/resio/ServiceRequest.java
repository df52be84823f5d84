/*
 * A serializable wrapper of one parameter, such as a Hashtable holding function.name and
 * resource.id.
 */
package nlk.resio;

import java.io.Serializable;

/**
 * A request to a service, carrying its service param.
 */
public class ServiceRequest implements Serializable {
	private Serializable _serviceParam;

	public ServiceRequest(Serializable serviceParam) {
		_serviceParam = serviceParam;
	}

	public Serializable getServiceParam() {
		return _serviceParam;
	}
}
