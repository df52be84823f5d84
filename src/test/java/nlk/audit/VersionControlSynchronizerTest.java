/*
 * Checks the start-up sync. An indexed A.txt and an unindexed .hidden are placed in proj before
 * start. Afterwards the repository must hold only proj and A.txt, and A.txt's first log message
 * must decode to its name.
 */
package nlk.audit;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import nlk.base.Project;
import nlk.base.ResourceInfo;
import nlk.xml.CXLImporter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionControlSynchronizerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startBringsTheIndexedFilesUnderVersionControl() throws Exception {
		AuditFixture f = new AuditFixture(tmp.getRoot());
		Files.writeString(new File(f.project, "A.txt").toPath(), "one");
		Files.writeString(new File(f.project, ".hidden").toPath(), "");
		new Project(f.project).addResourceInfo(new ResourceInfo("A.txt"));
		f.settings.setProperty("audit.svn.enabled", "true");
		f.start();

		// Listing the repository URL shows committed content only, not files merely scheduled for
		// add.
		String listed = AuditFixture.run(tmp.getRoot(), "svn", "list", "-R", f.url);
		assertEquals("proj/\nproj/A.txt\n", listed);
		assertEquals("A.txt", CXLImporter.getDecodedResourceInfo(
			new ByteArrayInputStream(f.log("A.txt")[0].getMessage().getBytes())).getResourceName());
	}
}
