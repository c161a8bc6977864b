/*
 * Handles CDUP by moving a logged-in session to the parent directory and replying with the new
 * quoted path, or with a failure or not-logged code.
 */
package server.request;

import server.ClientCommand;
import server.FtpThread;
import server.Keycode;

public class RequestCdup extends FtpRequest {

	
	@Override
	public void process(ClientCommand command, FtpThread ftpTh) {
		
		if(ftpTh.isLogged()) {
			if(ftpTh.changeDirectory("..")) {
				ftpTh.sendResponse(Keycode.get("CWD_SUCCESS") + " \"" + ftpTh.getCurrentDirectory() + "\"");
			} else {
				ftpTh.sendResponse(Keycode.get("CWD_FAILURE"));
			}
		} else {
			ftpTh.sendResponse(Keycode.get("USER_NOT_LOGGED"));
		}
	}

}
