/*
 * Handles STOR: it rejects an empty name, then places a logged-in user's upload under the current
 * directory. It refuses targets outside the user's root or already present, and receives the file
 * over the pending data channel.
 */
package server.request;

import common.DataChannel;

import java.io.File;
import java.io.IOException;

import server.ClientCommand;
import server.FtpThread;
import server.Keycode;

public class RequestStor extends FtpRequest {

	@Override
	public void process(ClientCommand command, FtpThread ftpTh) {
		
		// The empty-name check runs before the login check, so an unlogged client sending an empty
		// name gets COMMAND_INVALID.
		if(command.getParameter().equals("")) {
			ftpTh.sendResponse(Keycode.get("COMMAND_INVALID"));
		} else {
			
			if(ftpTh.isLogged()) {
				
				String path = ftpTh.getAbsoluteDirectory() + "/" + command.getParameter();
				File file = new File(path);
			
				// If the file exists (even if it's a directory)
				// we refuse the request
				if(!isInsideRoot(file, ftpTh.getUser().getRootDirectory())) {
					ftpTh.sendResponse(Keycode.get("STORE_FAILURE"));
					
				} else if(file.exists()) {
					ftpTh.sendResponse(Keycode.get("FILE_EXISTS"));
					
				} else {
					
					DataChannel dataChannel = ftpTh.getDataChannel();
					
					if(dataChannel != null) {
						dataChannel.launch();
						
						if(dataChannel.isConnected()) {
							ftpTh.sendResponse(Keycode.get("DATA_READY"));
							if(dataChannel.receive(file)) {
								ftpTh.sendResponse(Keycode.get("STORE_SUCCESS"));
							} else {
								ftpTh.sendResponse(Keycode.get("STORE_FAILURE"));
							}
							
						} else {
							ftpTh.sendResponse(Keycode.get("STORE_FAILURE"));
						}

					} else {
						ftpTh.sendResponse(Keycode.get("DATA_CHANNEL_FAILURE"));
					}
					
					// Reached whether or not a channel was set, so any stored channel is discarded
					// once an upload is attempted.
					ftpTh.removeDataChannel();
				
				}
			} else {
				ftpTh.sendResponse(Keycode.get("USER_NOT_LOGGED"));
			}
		}
	}

	/**
	 * Same canonical-prefix test as in RequestRetr: the target must equal the root or start with
	 * the root plus a separator, and an IOException is treated as outside.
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
