/*
 * Checks the service's version functions against a real repository, and its answers to malformed
 * requests, using the same Hashtable request form as the example.
 */
package nlk.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.uwf.server.exception.ServiceXcp;

import java.io.File;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ResourceInfo;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.ServiceRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AuditServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A null function leaves function.name out, to exercise the missing-key case.
	 */
	private static Object request(AuditService service, String function, String resId) {
		Hashtable param = new Hashtable();
		if (function != null) {
			param.put("function.name", function);
		}
		param.put("resource.id", new ObjectId(resId));
		return service.requestToService(new ServiceRequest(param), false);
	}

	@Test
	public void versionsAreListedRestoredAndDeleted() throws Exception {
		AuditFixture f = new AuditFixture(tmp.getRoot());
		f.settings.setProperty("audit.svn.enabled", "true");
		AuditService service = f.start();
		f.add("A.txt", "one");
		f.add("A.txt", "two");

		// Expected newest first, one ResourceInfo per commit. The name is .A.txt,v plus the
		// revision, and the id is A.txt,v plus the revision.
		Vector versions = (Vector) request(service, AuditService.GET_RESOURCE_VERSIONS, "A.txt");
		assertEquals(2, versions.size());
		long newest = f.log("A.txt")[1].getRevision().getNumber();
		long older = f.log("A.txt")[0].getRevision().getNumber();
		assertEquals(".A.txt,v" + newest, ((ResourceInfo) versions.get(0)).getResourceName());
		ResourceInfo olderInfo = (ResourceInfo) versions.get(1);
		assertEquals(".A.txt,v" + older, olderInfo.getResourceName());
		assertEquals("A.txt,v" + older, olderInfo.getResourceId().toString());
		// An id with no commits gives an empty Vector, not an error.
		assertTrue(((Vector) request(service, AuditService.GET_RESOURCE_VERSIONS, "B.txt")).isEmpty());

		// Restore must write the older revision's content under the dotted name in proj and index
		// it under the versioned id.
		service.restoreVersionedResource(new ObjectId("proj"), olderInfo.getResourceId());
		File restored = new File(f.project, ".A.txt,v" + older);
		assertEquals("one", Files.readString(restored.toPath()));
		assertEquals(restored.getName(), new Project(f.project).getFilename(olderInfo.getResourceId()));
		try {
			// Revision 99 doesn't exist in the fresh repository, so ResioXcp is expected.
			service.restoreVersionedResource(new ObjectId("proj"), new ObjectId("A.txt,v99"));
			fail();
		} catch (ResioXcp expected) {
		}

		// Deleting the plain id must leave A.txt on disk. Deleting the versioned id must remove
		// the restored copy, on a thread joined by name before checking.
		service.deleteResourceEntry(new ObjectId("A.txt"));
		service.deleteResourceEntry(olderInfo.getResourceId());
		AuditFixture.join("Versioned Resource Delete");
		assertFalse(restored.exists());
		assertTrue(new File(f.project, "A.txt").exists());
	}

	@Test
	public void failedRequestsAreAnswered() {
		AuditService service = new AuditService();
		// An unknown function is answered with a ResioXcp whose message is the service name, a
		// colon and the function.
		assertEquals("AuditService:nope", ((ResioXcp) request(service, "nope", "A.txt")).getMessage());
		// A ServiceRequestEvt parameter gets a ServiceRequestRepEvt carrying a ServiceXcp. A
		// String parameter gets an InvalidParameterException, and a request that isn't a
		// ServiceRequest gets null.
		Object reply = service.requestToService(new ServiceRequest(new ServiceRequestEvt("nope")), false);
		assertTrue(((ServiceRequestRepEvt) reply)._exception instanceof ServiceXcp);
		assertTrue(service.requestToService(new ServiceRequest("text"), false) instanceof InvalidParameterException);
		assertNull(service.requestToService("text", false));
		try {
			// A missing function.name escapes as NullPointerException instead of coming back as a
			// reply.
			request(service, null, "A.txt");
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void versionedIdsAreSplit() {
		// A versioned id is the resource id, then ,v, then a revision: MyFile.bcg,v12 splits into
		// MyFile.bcg and 12. A plain id stays whole, and ,v3 with nothing before it gives revision
		// -1.
		ObjectId versioned = new ObjectId("MyFile.bcg,v12");
		assertEquals("MyFile.bcg", AuditService.getResIdFromVersRid(versioned));
		assertEquals(12, AuditService.getVersionFromVersRid(versioned));
		ObjectId plain = new ObjectId("MyFile.bcg");
		assertEquals("MyFile.bcg", AuditService.getResIdFromVersRid(plain));
		assertFalse(AuditService.isVersionedResourceId(plain));
		assertEquals(-1, AuditService.getVersionFromVersRid(new ObjectId(",v3")));
	}
}
