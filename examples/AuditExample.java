// Does the server's part for AuditService: loads the settings, makes the PrivServer and the
// service, runs one command and stops the service.
// Usage: AuditExample SETTINGS (add PROJECT FILENAME | versions RESOURCE_ID
//                               | restore PROJECT VERSIONED_ID | delete VERSIONED_ID)
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import nlk.audit.AuditService;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.resio.ServiceRequest;

public class AuditExample {
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		// args[0] is the settings file; the stream closes after loading.
		try (FileInputStream in = new FileInputStream(args[0])) {
			settings.load(in);
		}
		// Made only for its side effect: the constructor becomes the instance ProjectManager reads
		// workspace.path from. false marks it local.
		new PrivServer(settings, false);
		AuditService service = new AuditService();
		service.initService();
		// Waits for the thread named as VersionControlSynchronizer names itself, so the start-up
		// sync ends before the command runs. If no such thread is alive, nothing waits.
		joinThreads("AuditService version synchronizer");

		String command = args[1];
		if (command.equals("add")) {
			// Writes the entry into the project's index and tells the listeners. Throws ResioXcp
			// when args[2] names no folder directly inside the workspace.
			ProjectManager.addResourceInfoToFolder(new ObjectId(args[2]), new ResourceInfo(args[3]));
			System.out.println("added " + args[3] + " to " + args[2]);
		} else if (command.equals("versions")) {
			Hashtable param = new Hashtable();
			param.put("function.name", AuditService.GET_RESOURCE_VERSIONS);
			param.put("resource.id", new ObjectId(args[2]));
			// function.name picks the function and resource.id the resource. A Vector of
			// ResourceInfo means success; any other reply is printed as an error.
			Object result = service.requestToService(new ServiceRequest(param), false);
			if (result instanceof Vector) {
				for (Object o : (Vector) result) {
					ResourceInfo resInfo = (ResourceInfo) o;
					System.out.println(resInfo.getResourceName() + " " + resInfo.getResourceId());
				}
			} else {
				System.out.println("error: " + result);
			}
		} else if (command.equals("restore")) {
			service.restoreVersionedResource(new ObjectId(args[2]), new ObjectId(args[3]));
			System.out.println("restored " + args[3] + " in " + args[2]);
		} else if (command.equals("delete")) {
			service.deleteResourceEntry(new ObjectId(args[2]));
			// Waits for any thread of this name, so deletion has ended before printing and
			// stopping.
			joinThreads("Versioned Resource Delete");
			System.out.println("deleted " + args[2]);
		}
		// An unknown command falls through to here silently; every run that doesn't throw stops
		// the service.
		service.okToStopService();
	}

	// Waits for the service's background threads of that name to end.
	private static void joinThreads(String name) throws InterruptedException {
		// getAllStackTraces snapshots live threads. A thread already finished isn't listed, and
		// join returns at once on one that ends meanwhile.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(name)) {
				t.join();
			}
		}
	}
}
