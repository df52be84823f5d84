/*
 * Turns each resourceAdded event from the PrivServer into an audit trace entry, an SVN commit, or
 * both. Which side runs depends on which constructor set it up. The log constructor leaves the
 * client null until setSvnClient supplies one, and the SVN constructor leaves the log file null,
 * so resourceAdded skips whichever side is null. resourceAdded is synchronized, so one listener
 * writes, rotates and commits one event at a time. Failures of file writes and SVN calls are
 * printed and swallowed, so an event never fails its caller.
 */
package nlk.audit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.ProjectManager;
import nlk.resio.ServerChangeListener;
import nlk.xml.CXLExporter;

import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tigris.subversion.svnclientadapter.SVNInfoUnversioned;

/**
 * Listens to the PrivServer's resource events: writes each as an entry of the
 * XML audit trace log and/or commits the event's file to the SVN repository
 * with the resource's metadata as the log message.
 */
public class AuditServerListener implements ServerChangeListener {
	//The trace log file; null when the trace log is off.
	private File _logFile = null;
	//Size of one log file in bytes before it gets cut off.
	private long _maxSize = 0;
	//Indicates whether each entry is also printed to standard output.
	private boolean _doTail = false;
	//The SVN client; null when SVN is off.
	private ISVNClientAdapter _svnClient = null;

	public AuditServerListener(String fileName, int maxSizeK, boolean doTail) {
		_logFile = new File(fileName == null ? AuditService.AUDIT_SERVICE_FN : fileName);
		// Kilobytes to bytes: the 1024L widens before multiplying, so 2097152 K gives 2147483648
		// without int overflow. With 0, any existing log counts as full, so each entry lands in a
		// fresh file.
		_maxSize = maxSizeK * 1024L;
		_doTail = doTail;
	}

	public AuditServerListener(ISVNClientAdapter svnClient) {
		_svnClient = svnClient;
	}

	public void setSvnClient(ISVNClientAdapter svnClient) {
		_svnClient = svnClient;
	}

	public synchronized void resourceAdded(ObjectId folderId, ResourceInfo resInfo) {
		if (_logFile != null) {
			writeEntry("add", folderId, resInfo);
		}
		if (_svnClient != null) {
			commitResource(resInfo);
		}
	}

	/**
	 * Appends one entry to the trace log, first renaming a full log aside.
	 */
	private void writeEntry(String event, ObjectId folderId, ResourceInfo resInfo) {
		// Instant.toString gives UTC ISO-8601 text, and truncating drops fractions of a second.
		// Every attribute value goes through escape, so quotes or angle brackets in ids and names
		// stay inside their attribute.
		String entry = "<audit-entry time=\"" + Instant.now().truncatedTo(ChronoUnit.SECONDS)
			+ "\" event=\"" + event
			+ "\" folder=\"" + CXLExporter.escape(folderId.toString())
			+ "\" resource=\"" + CXLExporter.escape(resInfo.getResourceId().toString())
			+ "\" name=\"" + CXLExporter.escape(resInfo.getFilename()) + "\"/>";

		// The size is checked before writing, so a log can pass the limit by one entry. With 1024
		// bytes and 100-byte entries, the eleventh entry takes it to 1100 bytes and the twelfth
		// starts a new file.
		if (_logFile.exists() && _logFile.length() >= _maxSize) {
			// Takes the first free suffix. With trace.xml.1 and .2 present, the full log becomes
			// trace.xml.3, so older files keep their names and the highest number is the newest.
			int n = 1;
			while (new File(_logFile.getPath() + "." + n).exists()) {
				n++;
			}
			// The rename's result is not checked. If the rename fails, the entry is appended to
			// the same file.
			_logFile.renameTo(new File(_logFile.getPath() + "." + n));
		}

		// FileWriter in append mode creates the file when it is absent, so after a rename the next
		// entry starts a new log. It writes in the platform's default charset.
		try (Writer out = new FileWriter(_logFile, true)) {
			out.write(entry + System.lineSeparator());
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// Printed after the file write, even when that write failed.
		if (_doTail) {
			System.out.println(entry);
		}
	}

	/**
	 * Adds the resource's file when it is unversioned, then commits it with
	 * its metadata as the log message. Hidden files are left alone.
	 */
	private void commitResource(ResourceInfo resInfo) {
		// Searches every project's index for the id. When no project lists it, null comes back and
		// nothing is committed.
		String pathName = ProjectManager.findResourcePathname(resInfo.getResourceId());

		if (pathName == null) {
			return;
		}

		File file = new File(pathName);

		// Restored versions are named with a leading dot, such as .A.txt,v12, so they are never
		// added or committed.
		if (file.getName().startsWith(".")) {
			return;
		}

		try {
			// the working copy's info: getInfo throws for a file only scheduled for add
			if (_svnClient.getInfoFromWorkingCopy(file) instanceof SVNInfoUnversioned) {
				_svnClient.addFile(file);
			}
			// The third argument false makes the commit non-recursive, so only this file goes in.
			// The message is doEncodeMetadata's XML, which CXLImporter reads back into the name.
			_svnClient.commit(new File[] { file }, CXLExporter.doEncodeMetadata(resInfo), false);
		} catch (SVNClientException sce) {
			sce.printStackTrace();
		}
	}
}
