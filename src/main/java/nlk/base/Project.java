/*
 * Loads a project folder's index into Properties once, at construction, and answers lookups from
 * that copy. addResourceInfo changes the copy and rewrites the whole file. Since the index maps id
 * to filename, re-adding an id replaces its old filename. Two Project objects on the same folder
 * don't see each other's additions.
 */
package nlk.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * A project: a folder directly inside the workspace. Its index, project.idx in
 * that folder, maps resource ids to filenames.
 */
public class Project {
	public static final String INDEX_FN = "project.idx";

	private File _folder;
	private Properties _index = new Properties();

	public Project(File folder) throws IOException {
		_folder = folder;
		File indexFile = new File(folder, INDEX_FN);
		// A missing index means an empty project; the file first appears on addResourceInfo.
		if (indexFile.exists()) {
			try (InputStream in = new FileInputStream(indexFile)) {
				_index.load(in);
			}
		}
	}

	/**
	 * @return the filename of the resource with that id, else null.
	 */
	public String getFilename(ObjectId resId) {
		return _index.getProperty(resId.toString());
	}

	/**
	 * Adds or replaces the entry of the resource and writes the index.
	 */
	public void addResourceInfo(ResourceInfo resInfo) throws IOException {
		_index.setProperty(resInfo.getResourceId().toString(), resInfo.getFilename());
		try (OutputStream out = new FileOutputStream(new File(_folder, INDEX_FN))) {
			// store writes every entry plus a timestamp comment line; the null adds no comment of
			// its own.
			_index.store(out, null);
		}
	}

	/**
	 * @return the project's own ResourceInfo; name and id are the folder's name.
	 */
	public ResourceInfo getResourceInfoRef() {
		return new ResourceInfo(_folder.getName());
	}

	/**
	 * @return the ResourceInfos of the index.
	 */
	public Enumeration getResourceInfoRefs() {
		Vector resInfos = new Vector();
		for (String id : _index.stringPropertyNames()) {
			ResourceInfo resInfo = new ResourceInfo(_index.getProperty(id));
			// The constructor made the id equal to the filename; this resets it to the index key,
			// which differs for restored versions.
			resInfo.setNewResourceId(new ObjectId(id));
			resInfos.add(resInfo);
		}
		return resInfos.elements();
	}
}
