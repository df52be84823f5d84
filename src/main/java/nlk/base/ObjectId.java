/*
 * Wraps an id string that toString returns; equality is identity, since equals isn't overridden.
 */
package nlk.base;

import java.io.Serializable;

/**
 * The id of a resource or project.
 */
public class ObjectId implements Serializable {
	private String _id;

	public ObjectId(String id) {
		_id = id;
	}

	public String toString() {
		return _id;
	}
}
