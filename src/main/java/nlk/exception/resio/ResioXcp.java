/*
 * A checked exception carrying a message or a wrapped cause.
 */
package nlk.exception.resio;

/**
 * A failure of the resource server.
 */
public class ResioXcp extends Exception {
	public ResioXcp(int code, String message) {
		super(message);
	}

	public ResioXcp(Throwable cause) {
		super(cause);
	}
}
