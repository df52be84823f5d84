/*
 * Drives the listener end to end through the fixture, with the trace log going to trace.xml in the
 * temp folder. Each test passes its own size limit in kilobytes.
 */
package nlk.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nlk.xml.CXLImporter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tigris.subversion.svnclientadapter.ISVNLogMessage;

public class AuditServerListenerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AuditFixture fixture(String maxFileSizeK) throws Exception {
		AuditFixture f = new AuditFixture(tmp.getRoot());
		f.settings.setProperty("audit.log.enabled", "true");
		f.settings.setProperty("audit.log.output.path", new File(tmp.getRoot(), "trace.xml").getPath());
		f.settings.setProperty("audit.log.output.maxfilesize", maxFileSizeK);
		return f;
	}

	private List<String> trace(String suffix) throws Exception {
		return Files.readAllLines(new File(tmp.getRoot(), "trace.xml" + suffix).toPath());
	}

	@Test
	public void eachEventIsLoggedAndCommittedWithItsMetadata() throws Exception {
		AuditFixture f = fixture("1000");
		f.settings.setProperty("audit.svn.enabled", "true");
		f.start();

		f.add("A.txt", "one");
		// One add gives one line, since each entry ends with a line separator.
		assertEquals(1, trace("").size());
		assertTrue(trace("").get(0).contains("folder=\"proj\" resource=\"A.txt\" name=\"A.txt\""));
		ISVNLogMessage[] log = f.log("A.txt");
		assertEquals(1, log.length);
		// The commit message must decode back to the resource name.
		assertEquals("A.txt", CXLImporter.getDecodedResourceInfo(
			new ByteArrayInputStream(log[0].getMessage().getBytes())).getResourceName());

		f.add("A.txt", "two");
		// Re-adding the same id commits the changed content as a second revision.
		assertEquals(2, f.log("A.txt").length);
	}

	@Test
	public void aFullLogIsRenamedAsideAndANewOneBegins() throws Exception {
		// Entries are about 100 bytes, so a 1 K log passes its limit after roughly eleven entries.
		// Fifteen entries therefore rotate exactly once: F0 is in trace.xml.1, F14 ends the new
		// log, and no .2 appears.
		AuditFixture f = fixture("1");
		f.start();
		for (int i = 0; i < 15; i++) {
			f.add("F" + i + ".txt", "");
		}
		assertTrue(trace(".1").get(0).contains("F0.txt"));
		assertTrue(trace("").get(trace("").size() - 1).contains("F14.txt"));
		assertFalse(trace("").get(0).contains("F0.txt"));
		assertFalse(new File(tmp.getRoot(), "trace.xml.2").exists());
	}

	@Test
	public void noEntryAfterStopUntilRestart() throws Exception {
		AuditFixture f = fixture("1000");
		AuditService service = f.start();
		f.add("A.txt", "");
		// After the stop, B's event must leave no entry.
		service.okToStopService();
		f.add("B.txt", "");
		assertEquals(1, trace("").size());
		// Restarting must bring logging back, so C becomes the second line.
		service.restartService();
		f.add("C.txt", "");
		assertEquals(2, trace("").size());
		assertTrue(trace("").get(1).contains("C.txt"));
	}
}
