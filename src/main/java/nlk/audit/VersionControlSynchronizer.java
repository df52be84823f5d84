/*
 * A start-up thread, named after the service plus " version synchronizer", prints when it starts
 * and ends. In between it runs AuditService.syncVersionControl on the workspace folder taken from
 * the PrivServer's settings.
 */
package nlk.audit;

import edu.uwf.server.Service;

import nlk.resio.ProjectManager;

/**
 * A thread that brings the workspace under version control when the
 * AuditService starts, by running its syncVersionControl.
 */
public class VersionControlSynchronizer extends Thread {
	//The service whose sync this thread runs.
	private AuditService _auditService;

	public VersionControlSynchronizer(Service service, AuditService auditService) {
		// Callers join this thread by looking it up under this exact name.
		super(service.getServiceName() + " version synchronizer");
		_auditService = auditService;
	}

	public void run() {
		System.out.println(getName() + " started");
		// the workspace is a checked-out working copy: only its contents are added
		_auditService.syncVersionControl(ProjectManager.getWorkspaceFolder(), true);
		System.out.println(getName() + " ended");
	}
}
