package nlk.audit;

import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;
import edu.uwf.server.exception.ServiceXcp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ResourceInfo;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.resio.ServiceRequest;
import nlk.xml.CXLExporter;
import nlk.xml.CXLImporter;

import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.ISVNInfo;
import org.tigris.subversion.svnclientadapter.ISVNLogMessage;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tigris.subversion.svnclientadapter.SVNInfoUnversioned;
import org.tigris.subversion.svnclientadapter.SVNRevision;
import org.tigris.subversion.svnclientadapter.javahl.JhlClientAdapterFactory;

/**
 * This is a server-side service that provides resource versioning (history)
 * capabilities. This service listens to ClientProxy resource events on the
 * PrivServer, creates an appropriate audit log entry for those events and
 * writes the log entry to disk and/or commits the changes to an SVN repository.
 * 
 */
public class AuditService extends Service {
	// Directory or filename for log file of this service
	public static final String AUDIT_SERVICE_FN = "AUDIT";
	// The following must match the properties file service name
	public static final String SERVICE_NAME = "AuditService";
	// GUI jar file for this service; placeholder value.
	public static final String SERVICE_GUI_JAR_FILE = "XXX???";
	
	// Request string of the getResourceVersions function.
	public final static String GET_RESOURCE_VERSIONS = "getResourceVersions";
	
	public static final String VERSION_DELIMITER_STR = ",v";
	public static PrivServer _privServer = null;

	protected boolean _isRemote;
	
	//Indicates the we should do XML trace level of logging.
	private boolean _xmlTraceEnabled = false;
	//Indicates whether to commit changes to an SVN repository.
	private boolean _svnEnabled = false;
	//A static reference to this object for non-instance requests.
	private static AuditService _auditService = null;
	
	//Holds the reference to the audit server change listener.
	private AuditServerListener _serverChangeListener = null;
	//Holds a reference to the SVN client using the adapter interface.
	private ISVNClientAdapter _svnClient = null;

	public AuditService() {
		super();
		// Each construction replaces the static instance. getAuditService returns null until one
		// exists.
		_auditService = this;
	}
	
	public static AuditService getAuditService ()
	{
		return _auditService;
	}

	/**
	 * The abstract method that uses any attributes.  It is ignored here.
	 * @return null.
	 */
	@Override
	public Hashtable getAttributes() {
		return null;
	}

	/**
	 * The service type is ignored at this time.
	 * @return null.
	 */
	@Override
	public String getServiceType() {
		return null;
	}

	/**
	 * This method for handling communications not through ServiceRequest and the PrivServer.
	 * Only logs the call.
	 * @param ch The helper with the serialized parameters.
	 * @param isRemote The locality flag passed by the caller.
	 */
	@Override
	public void handleRequest(CommHelper ch, boolean isRemote) {
		System.out.println("AuditService::handleRequest" +" local is " + isRemote);
	}

	/**
	 * Returns the static string defining this service's name.
	 */
	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Called when restarting the service without it going through the full
	 * shutdown/initialization cycle.
	 */
	@Override
	public void restartService() {
		System.out.println("AuditService::restartService()");

		// re-start listener if we previously created one
		if (_serverChangeListener != null && 
			(_xmlTraceEnabled || _svnEnabled)) {
			_privServer.addListener(_serverChangeListener);
		}
	}

	/**
	 * Initialize the AuditService.
	 * 
	 * @return true indicating successful initialization.
	 */
	@Override
	public boolean initService() {
		// !!Singleton-hack, depended on key singletons getting initialized first
		_privServer = PrivServer.getPrivServer();

		_isRemote = _privServer.isRemote();

		//
		// ---- Scan XML parameters and set any appropriate instance
		// variables
		//
		_xmlTraceEnabled = (Boolean.valueOf(_privServer.getSetting( "audit.log.enabled"))).booleanValue();
		
		if( _xmlTraceEnabled){
			String fileName = _privServer.getSetting("audit.log.output.path");
			//Size of one file before it gets cut off.
			int maxSizeK = 1000;	//default
			String maxK = _privServer.getSetting("audit.log.output.maxfilesize");
			// Without the setting, the limit stays at 1000. A non-numeric value throws
			// NumberFormatException out of initService.
			if(maxK != null)
				maxSizeK = Integer.parseInt(maxK);
			boolean doTail = (Boolean.valueOf(_privServer.getSetting("audit.log.output.read"))).booleanValue();
			_serverChangeListener = new AuditServerListener(fileName, maxSizeK, doTail);
		}

		// set up the SVN connection if that's enabled
		_svnEnabled = (Boolean.valueOf(_privServer.getSetting( "audit.svn.enabled"))).booleanValue();
		
		if( _svnEnabled){
			String repositoryUrl = _privServer.getSetting("audit.svn.repository.id");
			String repositoryPw = _privServer.getSetting("audit.svn.repository.pw");
			
			try {
				JhlClientAdapterFactory.setup();

				_svnClient = JhlClientAdapterFactory
						.createSVNClient("javahl");
				
				// set the user info in the client if a userId is supposed
				// to be used
				if (repositoryUrl != null && repositoryUrl.length() > 0) {
					_svnClient.setUsername(repositoryUrl);
					_svnClient.setPassword(repositoryPw);
				}
			} catch(SVNClientException sce){
				sce.printStackTrace();
			}
			
			// If setup or client creation threw, _svnClient stays null. In that case no
			// synchronizer runs and no SVN listener is hooked up.
			if( _svnClient != null){
				// kick off a synch to bring repository up to date; do in background
				VersionControlSynchronizer vcs = new VersionControlSynchronizer(this, this);
				vcs.start();

				// add listener for changes if we're not using the XML trace log
				if( _serverChangeListener == null){
					// With the trace log off, a listener is built for SVN only. Otherwise the
					// existing trace listener also gets the client, so one listener serves both.
					_serverChangeListener = new AuditServerListener(_svnClient);
				} else{
					_serverChangeListener.setSvnClient( _svnClient);
				}
			}
		}

		// add listener for changes if we've enabled one
		if (_serverChangeListener != null && 
			(_xmlTraceEnabled || _svnEnabled)) {
			// The listener is registered last, after the SVN client is attached, so events are
			// never handled by a half-configured listener.
			_privServer.addListener(_serverChangeListener);
		}
		
		return true;
	}
	
	/**
	 * Synchronize workspace resources with the source control repository; add
	 * any that aren't already in there.
	 * 
	 * @param file
	 * @param projectFile when true an unversioned folder is not added itself
	 */
	public void syncVersionControl( File file, boolean projectFile){
		// Check to see if this file has already been added
		// and is in the repository; if not, add it.
		
		// Check for known exceptions and stop processing
		if( file == null || 
			file.getName().startsWith(".") || 
			file.getName().equals("project.idx")
		){
			// Hidden names and the "project.idx" file are never put under version control.
			return;
		}
		
		if( file.isDirectory() ){	// it's a folder

			boolean hasVersion = true;

			try{
				// does it have a version?
				ISVNInfo svnInfo = _svnClient.getInfoFromWorkingCopy( file);

 /* 
 * even if it's a dir with a parent that's a workspace the
 * getInfoFromWorkingCopy method doesn't return an exception.
 * In that case it returns an info that's instance of 
 * SVNInfoUnversioned.
 */
				if( svnInfo == null ||
					 svnInfo instanceof SVNInfoUnversioned ||
					 svnInfo.getRevision() == null ||
					 svnInfo.getRevision().getNumber() == -1 ){
					hasVersion = false;
				}
        		
			} catch( SVNClientException sce){	
				hasVersion = false;		// no, it doesn't
			}
			
			// if it doesn't have a version yet, add dir to SVN and commit
			if( !hasVersion && projectFile == false ){
				try{
					// non-recursive add of this dir
					_svnClient.addDirectory( file, false);
        		
				} catch( SVNClientException sce){		
					sce.printStackTrace();
				}
				
				try {
					// now commit the newly added dir
					File[] commitFile = new File[] { file };
					String message = "Added during AuditService version synchronization.";
					_svnClient.commit(commitFile, message, false);
					
				} catch(SVNClientException sce){
					sce.printStackTrace();
				}
			}
			
			// now sync the contents of it ..
			File[] contentFileList = file.listFiles();
			
			if( contentFileList != null && contentFileList.length > 0 ){
				for( int j = 0; j < contentFileList.length; j++){
					File contentFile = contentFileList[j];

					if( contentFile != null && contentFile.getName().startsWith(".") == false ){
						// Children are always synced with projectFile false, so any unversioned
						// subfolder is added.
						syncVersionControl( contentFile, false);
					}
				}
			}
		} 
		else {		// it's a single file

			// figure out if the file has a version #, and if
			// it already has metadata in its log message
			ISVNInfo svnInfo = null;
			boolean hasVersion = false;
			boolean hasMetaData = false;
			
			try{
				svnInfo = _svnClient.getInfo( file); 

				// An SVN repository exception isn't thrown if the dir isn't
				// under Subversion control.  Instead, an SVNInfoUnversioned
				// object is returned.
				
				if( svnInfo != null && svnInfo instanceof SVNInfoUnversioned == false){
					hasVersion = true;
					
					ISVNLogMessage[] logMsgs = 
						_svnClient.getLogMessages( file, 
							SVNRevision.WORKING, SVNRevision.WORKING);
					
					if( logMsgs != null && logMsgs.length > 0 ){
						String msg = logMsgs[0].getMessage();
						
						// Metadata is detected only by the "<res-meta" marker in the working
						// revision's log message. A marker at position 0 does not count.
						if( msg.indexOf("<res-meta") > 0 ){
							hasMetaData = true;
						}
					}					
				}
			} catch( SVNClientException sce){
				hasVersion = false;
			}
			
			// it must not have a version in the repository, add the resource
			// to be tracked
			if( !hasVersion ){
				// now add the new file to the repository so future changes can be tracked.
				try {
					// A failed add is only printed. The metadata commit below is still attempted.
					_svnClient.addFile( file);
				} catch( SVNClientException sce){
					System.out.println( sce.getMessage());
				}
			}
			
			// if it doesn't have meta data yet, get it and create a commit 
			// for it; further changes to the file will be stored as normal revisions to the same file
			if( !hasMetaData ){
				try{ 
					// encode the metadata to a single string so it can be sent to the
					// repository as part of this log entry
					// get the corresponding ResourceInfo for it
					File[] commitFile = new File[]{ file };
					ResourceInfo metaInfo = getResourceInfoForFile( file);
					String encodedStr = CXLExporter.doEncodeMetadata( metaInfo);
				
					// The encoded metadata goes in as the commit message. This is what
					// getVersionedResInfoList later reads back for each revision.
					_svnClient.commit( commitFile, encodedStr, false);
					
				} catch( Exception e){
					e.printStackTrace();
				}
			} // doesn't have metadata
			
		} // it's a single file
		
	} // method
	
	public boolean isSVNEnabled(){
		return _svnEnabled;
	}
	
	/**
	 * Return the ResourceInfo for the indicated file. If the ResourceInfo
	 * can't be found, return null.
	 * 
	 * @param file
	 * @return
	 */
	ResourceInfo getResourceInfoForFile( File file) throws ResioXcp{
		
		if( file.isDirectory()){
			// A folder maps to its project's own ResourceInfo. A file is matched by name among the
			// entries of its parent folder's project.
			Project project = ProjectManager.getProjectFromFolder( file.getPath());
			
			if( project != null ){
				return project.getResourceInfoRef();
			}
		} else{
			// for a file must search all it's folder's files
			File parentFolder = file.getParentFile();
			Project project = ProjectManager.getProjectFromFolder( parentFolder.getPath());
			
			if( project == null ){
				return null;
			}
			Enumeration resInfoEnum = project.getResourceInfoRefs();
			
			while( resInfoEnum.hasMoreElements()){
				ResourceInfo resInfo = (ResourceInfo) resInfoEnum.nextElement();
				String fn = resInfo.getFilename();
				
				// check if the filenames match
				if( file.getName().equals( fn) ){
					return resInfo;
				}
			}
		}
		
		// This is reached when no project or no filename matches.
		return null;
	}
	
	/**
	 * Encapsulate any cleanup activities that are required to stop the 
	 * AuditService.
	 * 
	 */
	@Override
	public boolean okToStopService() {
		_privServer.removeListener( _serverChangeListener);
		return true;
	}

	/**
	 * Handles a request made to this service; ServiceRequestEvt and
	 * Hashtable service parameters are supported.
	 */
	@Override
	public Serializable requestToService( Serializable serviceRequest,
											boolean isRemote) {
		
		String s = "AS::requestService: ";
		Serializable obj = null;

		if (serviceRequest instanceof ServiceRequest) {
			//Now the general ServiceRequest object
			ServiceRequest localServiceReq = (ServiceRequest) serviceRequest;

			//Get the object to set this ServiceRequest object up with.
			Object serviceParam = localServiceReq.getServiceParam();

			if (serviceParam instanceof ServiceRequestEvt) {
				System.out.println(s + "calling handleServiceRequest");
				obj = handleServiceRequestEvt( (ServiceRequestEvt) serviceParam, isRemote);

			} else if( serviceParam instanceof Hashtable){
				obj = handleHashtable( localServiceReq, (Hashtable) serviceParam, isRemote);
				
			} else {
				System.out.println(s
						+ "returning InvalidParameterException ("
						+ serviceParam.getClass().getName() + ")");
				obj = new InvalidParameterException(serviceParam.getClass()
						.getName());
			}
		}
		// Requests that are not a ServiceRequest get null.
		return obj;
	}
	
	/**
	 * This method handles all ServiceRequestEvt requests to AuditService; no
	 * function is recognized, so a reply carrying a ServiceXcp is returned.
	 * 
	 * @param requestEvt
	 * @param isRemote
	 * @return
	 */
	private Serializable handleServiceRequestEvt( ServiceRequestEvt requestEvt,
												boolean isRemote)
	{
		String s = "AuditService::handleServiceRequestEvt: ";
		Object replyObj = null;
		
		try{
			String svcFn = requestEvt.getServiceFunction();

			System.out.println(s + ": function '" + svcFn + "' not recognized.");

			ServiceRequestRepEvt repEvt = new ServiceRequestRepEvt();
			// Every ServiceRequestEvt function is answered as unrecognized, using code 1.
			repEvt._exception = new ServiceXcp( 1, getServiceName() + ":" + svcFn);

			replyObj = repEvt;
		} catch( Throwable t){
			// Any failure is returned as the reply object instead of being thrown to the caller.
			replyObj = t;
		}
		
		return (Serializable) replyObj;
	}
	
	private Serializable handleHashtable( ServiceRequest req, Hashtable params, boolean isRemote){
		String s = "AuditService::handleHashtable: ";
		Object replyObj = null;
		
		// These checks run outside the try, so their NullPointerExceptions reach the caller
		// instead of being returned as the reply.
		if (req == null) {
			throw new NullPointerException("serviceRequest");
		}

		// make sure we can actually use this call
		if (req.getServiceParam() == null) {
			NullPointerException npe = new NullPointerException(
					s
							+ "Expected to find a serviceParam in the ServiceRequest object.");
			npe.printStackTrace();
			throw npe;
		}
		
		String function = (String) params.get( "function.name");
		

		if (function == null) {
			throw new NullPointerException("serviceFunction");
		}

		System.out.println(s + "function == " + function);

		try {

			if (function.equals( GET_RESOURCE_VERSIONS) ){
				replyObj = getResourceVersions( req, params);
				
						
			} else { // svc Fn not found
				System.out.println(s + ": function '" + function + "' not recognized.");
				// An unknown function name is answered with a ResioXcp carrying code 49.
				replyObj= new ResioXcp(49, getServiceName() + ":" + function);
			}

		} catch (Throwable t) {
			// Any failure is returned as the reply object instead of being thrown to the caller.
			replyObj = t;
		}
		
		return (Serializable) replyObj;
	}
	
	/**
	 * Get a list of version info for a particular resource in a project.
	 * @param req
	 * @param params
	 * @return
	 */
	private Vector getResourceVersions( ServiceRequest req, Hashtable params){
		Vector resInfoList = new Vector();
		
		// get the resource id
		ObjectId resId = (ObjectId) params.get( "resource.id");
		
		// use this File instance to get a path to the resource in the workspace
		String pathName = ProjectManager.findResourcePathname( resId);
		
		// An unknown resource gives an empty list. An SVN failure below also gives an empty list.
		if( pathName == null ){
			return resInfoList;		// empty list
		}
		
		// now compose our File and send it off into version land
		File workingFile = new File( pathName);
		
		try{
			resInfoList = getVersionedResInfoList( workingFile);
		
		} catch( SVNClientException sce){
			// return empty list 
			sce.printStackTrace();
		}
		
		return resInfoList;
	}
	
	/**
	 * Given a resource id for a versioned resource say MyFile.bcg,v12
	 * restore the requested version
	 * of the resource back to the workspace (like a checkout)
	 * @throws ResioXcp 
	 * 
	 */
	public void restoreVersionedResource( ObjectId parentFolderId, 
											ObjectId versResId)
										throws ResioXcp{
		// set upon successful return from getVersionedResourceInfo
		ResourceInfo resInfo = null;	
		
		try{
			
			resInfo = getVersionedResourceInfo( versResId);
			
			// This ResioXcp is caught by the catch below and wrapped again in a new ResioXcp.
			if( resInfo == null ){
				throw new ResioXcp( -1, "Error getting ResourceInfo for versioned file. vrid=" +
					versResId);
			}
		} catch( Exception e){
			throw new ResioXcp( e);
		}
		
		File f = null;
		
		try{		
			f = checkoutVersionedResource( resInfo);
			
			if( f == null ){
				throw new ResioXcp( -1, "Error getting file version from repository. vrid=" +
					versResId);
			}
		} catch( Exception e){
			throw new ResioXcp( e);
		}
		
		// ok so far so add the resource info so client get's notified
		ProjectManager.addResourceInfoToFolder(parentFolderId, resInfo);
	}
	
	/**
	 * Delete the physical resource associated with the ResInfo entry into 
	 * the index file.  This method should be called after a RSDeleteResRequest
	 * has been issued as the version information may be wrong otherwise.
	 * @param resVerId
	 */
	public void deleteResourceEntry( ObjectId resVerId){
		
		// don't proceed if this resource entry has not been versioned
		if( !isVersionedResourceId( resVerId) ){
			// Only ids with a ",v<number>" suffix are processed.
			return;
		}
		
		// spawn a thread so that the caller doesn't wait for the work
		new Thread("Versioned Resource Delete"){
			
			public void run(){
				try{
					// get resinfo of the original file and hang onto it
					ResourceInfo origResInfo = getVersionedResourceInfo( resVerId);
					
					if( origResInfo == null ){
						return;
					}
					
					// fetch the original file from the repository
					File tmpFile = checkoutVersionedResource( origResInfo);
					
					// make sure that the file was right and has a File object
					if( tmpFile == null || !tmpFile.exists() ){
						return;
					}
					tmpFile.delete();
				} catch( Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	// This section consists of helper methods and objects that are required
	// to implement the public interface specified previously.
	
	/**
	 * Retrieve the versions of the given workingFile as a list of the
	 * ResourceInfo objects stored in the repository log, most recent first.
	 * 
	 * @param workingFile
	 * @throws SVNClientException
	 * @return
	 */
	private Vector getVersionedResInfoList( File workingFile) throws SVNClientException{
		Vector resInfoList = new Vector();	// list of embedded resourceinfo files but not verified
		
		// now get the log messages and use those to construct the version file
		ISVNInfo svnInfo = _svnClient.getInfo( workingFile);
		
		// ask for the log info in ascending order by revision
		ISVNLogMessage[] logMsgList = 
			_svnClient.getLogMessages( svnInfo.getUrl(), new SVNRevision.Number( 0), SVNRevision.HEAD);
		
		if( logMsgList == null ){
			return resInfoList;
		}
		
		for( int i = 0; i < logMsgList.length; i++){
			ISVNLogMessage m = logMsgList[ i];
			resInfoList.add( svnLogMessageToResInfo(m));
		}
		
		// now reverse the order of the list so it's descending by revision
		Collections.reverse( resInfoList);
		
		return resInfoList;
	}
	
	/**
	 * From a ISVNLogMessage object construct the ResourceInfo encoded in its
	 * message, marked with the revision of the log entry.
	 * @param m
	 * @return
	 */
	private ResourceInfo svnLogMessageToResInfo( ISVNLogMessage m){
		ResourceInfo origResInfo;
		
		String logMsgText = m.getMessage();
		// The log message text is the metadata that syncVersionControl committed as the commit
		// message. Decoding it rebuilds the ResourceInfo as it was at that revision.
		InputStream inStream = new ByteArrayInputStream( logMsgText.getBytes());
		origResInfo = CXLImporter.getDecodedResourceInfo( inStream);
		
		// now edit the resinfo and set it as desired for this versioned resource
		// note that decoding already sets the resid based on the resourcename
		// so we had better change the res name and the res id
		String ver = VERSION_DELIMITER_STR + m.getRevision();
		// .MyFile.bir,v12
		origResInfo.setResourceName( '.' + origResInfo.getResourceName() + ver);
		
		// also add the version to the resource id 
		origResInfo.setNewResourceId( 
			new ObjectId( origResInfo.getResourceId() + ver));
		
		return origResInfo;
	}
	
	/**
	 * Check out the file referenced by the versioned resource into the folder
	 * of the working file, named after the ResourceInfo's filename. If that
	 * file already exists it is returned as is.
	 * @throws IOException 
	 */
	private File checkoutVersionedResource( ResourceInfo resInfo)
										throws SVNClientException, IOException{
		File verFile = null;	// file's version remains after method exit.
		
		String idstr = getResIdFromVersRid( resInfo.getResourceId());
		
		long ver = getVersionFromVersRid( resInfo.getResourceId());
		
		// A version of -1 means the id carries no ",v" suffix, so there is nothing to check out.
		if( idstr == null || ver == -1 ){
			return null;
		}
		
		ObjectId resId = new ObjectId( idstr);
		// The path is looked up by the unversioned id. The content is then fetched for that
		// working file at the requested revision.
		String pathFn = ProjectManager.findResourcePathname( resId);
		
		if( pathFn == null ){
			throw new IOException(
				"Null path returned by ProjectManager for resource id " + idstr);
		}
		
		SVNRevision svnRev = new SVNRevision.Number( ver);
		File workingFile = new File( pathFn);
		
		int fileContent = 0;
		InputStream svnFileStream = null;
		FileOutputStream fileOutStr = null;
		
		try{
			svnFileStream = _svnClient.getContent(workingFile, svnRev);
			
			//
			// Build the target name from the folder of the working file
			// and the filename of the versioned resource.
			//
			int lastSlash = pathFn.lastIndexOf( File.separator) + 1;
			
			// For a path ending in a separator, the index equals the length and is reset to 0.
			if( lastSlash >= pathFn.length() ){
				lastSlash = 0;
			}
			
			int lastDot = pathFn.lastIndexOf( '.');
			
			if( lastDot <= 0 ){
				lastDot = pathFn.length();
			}
			
			StringBuffer fnbuf = new StringBuffer( pathFn.substring( 0, lastSlash));
			// The target takes the versioned ResourceInfo's filename in the working file's folder,
			// so it sits beside the working file instead of replacing it.
			fnbuf.append( resInfo.getFilename());
			verFile = new File( fnbuf.toString());
			
			// An existing target is returned without writing over it. The repository stream opened
			// above is still closed in finally.
			if( verFile.exists() ){
				return verFile;
			}
			
			// write it out now, finally!
			fileOutStr = new FileOutputStream( verFile);
			
			// This copies one byte at a time until read() returns -1 at end of stream.
			fileContent = svnFileStream.read();
			while( fileContent != -1 ){
				fileOutStr.write(fileContent);
				fileContent = svnFileStream.read();
			}
			
		} catch( IOException ioe){
			throw ioe;
		} finally{
			if( svnFileStream != null ){
				svnFileStream.close();
			}
			
			if( fileOutStr != null ){
				fileOutStr.close();
			}
		}

		return verFile;
	}
	
	/**
	 * Get full ResourceInfo for a versioned resource, i.e. one whose 
	 * resource id is TriangleMesh.bcg,v3.
	 * @param resVerId
	 * @return
	 */
	private ResourceInfo getVersionedResourceInfo( ObjectId resVerId) 
	throws SVNClientException{
		// get the resource id and version # of the original resource, e.g. MyFile.ugl,v13

		ObjectId origResId = new ObjectId( getResIdFromVersRid( resVerId));
		long ver = getVersionFromVersRid( resVerId);
		
		SVNRevision svnRev = new SVNRevision.Number( ver);	
		
		String origPathFn = ProjectManager.findResourcePathname( origResId);
		File workingFile = new File(  origPathFn);
		
		_svnClient.getInfo( workingFile);

		// A range of one revision (ver..ver) asks for the single log entry of that commit. Only
		// the first message is used.
		ISVNLogMessage[] logMessages = _svnClient.getLogMessages( workingFile, svnRev, svnRev);
		
		if( logMessages == null || logMessages.length == 0 ){
			return null;
		}
		
		return svnLogMessageToResInfo( logMessages[ 0]);
	}
	
	/**
	 * Given a "versioned" resource ResourceInfo id, extract and return the
	 * resource id part before the version delimiter.
	 * @param ovRid
	 * @return resource id from versioned resource id
	 */
	public static String getResIdFromVersRid( ObjectId ovRid){
		String verRid = ovRid.toString();
		
		int delimiterIndex = verRid.indexOf( VERSION_DELIMITER_STR);
		
		// Only a delimiter after the first character splits the id, so "MyFile.bcg,v12" gives
		// "MyFile.bcg". Without a delimiter, the whole string comes back.
		if( delimiterIndex > 0 ){
			return verRid.substring( 0, delimiterIndex);
		}
		
		return verRid;
	}
	
	/**
	 * Extract the version number of the versioned resource info id, the part
	 * after the version delimiter.
	 * @param ovRid
	 * @return version from versioned resource id, -1 if not versioned.
	 */
	public static long getVersionFromVersRid( ObjectId ovRid){
		String verRid = ovRid.toString();
		
		int delimiterIndex = verRid.indexOf( VERSION_DELIMITER_STR);
		
		// The text after the first ",v" is the revision. For example, "MyFile.bcg,v12" gives 12. A
		// delimiter at index 0 does not count, so such an id returns -1 as unversioned. A
		// non-numeric suffix makes Long.valueOf throw NumberFormatException.
		if( delimiterIndex > 0 ){
			return Long.valueOf( 
				verRid.substring( delimiterIndex + VERSION_DELIMITER_STR.length()))
				.longValue();
		}
		
		return -1;
	}
	
	/**
	 * Return true if the resource id indicates a versioned resource.
	 * @param resId
	 * @return
	 */
	public static boolean isVersionedResourceId( ObjectId resId){
		// An id is versioned exactly when a numeric ",v" suffix can be parsed from it.
		return AuditService.getVersionFromVersRid( resId) != -1;
	}

}
