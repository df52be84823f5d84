/*
 * Resolves ids through the workspace folder named by the PrivServer's workspace.path setting, so a
 * PrivServer must exist before any call. A project id is its folder name. Resource lookups reread
 * each project's index on every call. addResourceInfoToFolder is the route by which entries reach
 * an index and listeners hear of them.
 */
package nlk.resio;

import java.io.File;
import java.io.IOException;

import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Finds the projects of the workspace, the folder named by the setting
 * workspace.path, and the files of their resources.
 */
public class ProjectManager {
	public static File getWorkspaceFolder() {
		// Made absolute so it compares equal to the parent folders computed in
		// getProjectFromFolder.
		return new File(PrivServer.getPrivServer().getSetting("workspace.path")).getAbsoluteFile();
	}

	/**
	 * @return the Project of a folder directly inside the workspace, else null.
	 */
	public static Project getProjectFromFolder(String path) {
		File folder = new File(path).getAbsoluteFile();
		// Only direct children count: workspace/proj/sub gives null, since its parent is proj.
		if (!folder.isDirectory() || !getWorkspaceFolder().equals(folder.getParentFile())) {
			return null;
		}
		try {
			return new Project(folder);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the path of the file of the resource with that id in any project, else null.
	 */
	public static String findResourcePathname(ObjectId resId) {
		// Null when the workspace is missing or not a folder. Plain files are skipped, and the
		// first project that lists the id wins, in listFiles' unspecified order.
		File[] folders = getWorkspaceFolder().listFiles();
		if (folders == null) {
			return null;
		}
		for (int i = 0; i < folders.length; i++) {
			Project project = getProjectFromFolder(folders[i].getPath());
			String filename = (project == null) ? null : project.getFilename(resId);
			if (filename != null) {
				return new File(folders[i], filename).getPath();
			}
		}
		return null;
	}

	/**
	 * Writes the entry into the index of the project with that id, then has the
	 * PrivServer tell its listeners.
	 */
	public static void addResourceInfoToFolder(ObjectId folderId, ResourceInfo resInfo) throws ResioXcp {
		Project project = getProjectFromFolder(new File(getWorkspaceFolder(), folderId.toString()).getPath());
		if (project == null) {
			throw new ResioXcp(-1, "No project folder for id " + folderId);
		}
		try {
			project.addResourceInfo(resInfo);
		} catch (IOException ioe) {
			throw new ResioXcp(ioe);
		}
		// Listeners hear only after the index is written. A failed write throws before them.
		PrivServer.getPrivServer().fireResourceAdded(folderId, resInfo);
	}
}
