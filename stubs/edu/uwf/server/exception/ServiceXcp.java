// Stand-in for the edu.uwf framework's ServiceXcp, which no registry serves.
package edu.uwf.server.exception;

public class ServiceXcp extends Exception {
	public ServiceXcp(int code, String message) {
		super(message);
	}
}
