/*
 * Holds a name and an id. The constructor copies the name's text into the id, and afterwards the
 * setters change the two separately. getFilename and getResourceName both return the name.
 */
package nlk.base;

import java.io.Serializable;

/**
 * The metadata of a resource: its name, which is also its filename, and its id.
 */
public class ResourceInfo implements Serializable {
	private String _resourceName;
	private ObjectId _resourceId;

	public ResourceInfo(String resourceName) {
		_resourceName = resourceName;
		_resourceId = new ObjectId(resourceName);
	}

	public String getResourceName() {
		return _resourceName;
	}

	public void setResourceName(String resourceName) {
		_resourceName = resourceName;
	}

	public String getFilename() {
		return _resourceName;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	public void setNewResourceId(ObjectId resourceId) {
		_resourceId = resourceId;
	}
}
