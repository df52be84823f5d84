/*
 * A callback that fireResourceAdded invokes on each listener, on the caller's thread, after the
 * index write.
 */
package nlk.resio;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Told by the PrivServer of each resource entry added to a project.
 */
public interface ServerChangeListener {
	void resourceAdded(ObjectId folderId, ResourceInfo resInfo);
}
