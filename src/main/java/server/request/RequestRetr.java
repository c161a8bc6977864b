/*
 * Handles RETR by resolving the requested path against the user's root or current directory. It
 * checks that the file exists within the root, then sends it over the session's pending data
 * channel and removes that channel afterwards.
 */
package server.request;

import common.DataChannel;

import java.io.File;
import java.io.IOException;

import server.ClientCommand;
import server.FtpThread;
import server.Keycode;

public class RequestRetr extends FtpRequest {

	@Override
	public void process(ClientCommand command, FtpThread ftpTh) {
		
		if(ftpTh.isLogged()) {
			
			String param = command.getParameter();
			
			String path;
			
			// Absolute path
			if(param.startsWith("/")) {
				// A leading slash is taken relative to the user's root, so "/a.txt" becomes root +
				// "/a.txt".
				path = ftpTh.getUser().getRootDirectory() + param;
			} else {
				path = ftpTh.getAbsoluteDirectory() + "/" + param;
			}
			
			File file = new File(path);
			
			// A path outside the root gets the same FILE_NOT_EXISTS reply as a missing file.
			if(!file.exists() || !isInsideRoot(file, ftpTh.getUser().getRootDirectory())) {
				ftpTh.sendResponse(Keycode.get("FILE_NOT_EXISTS"));
			} else {
				
				DataChannel dataChannel = ftpTh.getDataChannel();
				
				if(dataChannel != null) {
					
					dataChannel.launch();
				
					if(dataChannel.isConnected()) {
						ftpTh.sendResponse(Keycode.get("DATA_READY"));
						if(dataChannel.send(file)) {
							ftpTh.sendResponse(Keycode.get("RETR_SUCCESS"));
						} else {
							ftpTh.sendResponse(Keycode.get("RETR_FAILURE"));
						}
						
					} else {
						ftpTh.sendResponse(Keycode.get("RETR_FAILURE"));
					}
				
					// The channel is single-use: it is removed after any launch, whether the
					// transfer succeeded or failed.
					ftpTh.removeDataChannel();
					
				} else {
					ftpTh.sendResponse(Keycode.get("DATA_CHANNEL_FAILURE"));
				}
			}
		} else {
			ftpTh.sendResponse(Keycode.get("USER_NOT_LOGGED"));
		}
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved. The added trailing separator stops
	 * root "/srv/ftp" from accepting "/srv/ftpx/f". Any IOException counts as outside.
	 */
	private static boolean isInsideRoot(File file, String root) {
		try {
			String base = new File(root).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
