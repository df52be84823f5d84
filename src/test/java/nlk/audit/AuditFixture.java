/*
 * Builds a real SVN repository and working copy under a given folder by running svnadmin and svn,
 * which must be on the path. Tests put extra keys into settings before start(), which makes a new
 * PrivServer from them, starts the service and waits for its start-up sync. add writes a file into
 * proj and registers it, which fires the listeners. log reads that file's history through the
 * javahl client.
 */
package nlk.audit;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;

import org.tigris.subversion.svnclientadapter.ISVNLogMessage;
import org.tigris.subversion.svnclientadapter.SVNClientAdapterFactory;
import org.tigris.subversion.svnclientadapter.SVNRevision;

/**
 * Test helper: a fresh file:// repository made by svnadmin, a workspace checked
 * out from it with the project folder "proj", and the service started on it as
 * the example starts it.
 */
class AuditFixture {
	final String url;
	final File workspace;
	final File project;
	final Properties settings = new Properties();

	AuditFixture(File root) throws Exception {
		url = "file://" + new File(root, "repo").getAbsolutePath();
		workspace = new File(root, "workspace");
		project = new File(workspace, "proj");
		run(root, "svnadmin", "create", "repo");
		run(root, "svn", "checkout", "-q", url, "workspace");
		// proj is created after checkout, so it starts unversioned.
		project.mkdir();
		settings.setProperty("workspace.path", workspace.getPath());
	}

	AuditService start() throws Exception {
		new PrivServer(settings, false);
		AuditService service = new AuditService();
		service.initService();
		join("AuditService version synchronizer");
		return service;
	}

	void add(String name, String content) throws Exception {
		Files.writeString(new File(project, name).toPath(), content);
		ProjectManager.addResourceInfoToFolder(new ObjectId("proj"), new ResourceInfo(name));
	}

	ISVNLogMessage[] log(String name) throws Exception {
		// The range 0 to HEAD lists the oldest revision first; tests index the array by that
		// order.
		return SVNClientAdapterFactory.createSVNClient("javahl").getLogMessages(
			new File(project, name), new SVNRevision.Number(0), SVNRevision.HEAD);
	}

	static void join(String threadName) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(threadName)) {
				t.join();
			}
		}
	}

	static String run(File dir, String... command) throws Exception {
		// Merging stderr into stdout puts failure text in the exception. The output is read fully
		// before waitFor, so a full pipe can't stall the child process.
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new IllegalStateException(String.join(" ", command) + ": " + out);
		}
		return out;
	}
}
