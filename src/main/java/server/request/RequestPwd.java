/*
 * Replies to PWD with the session's current directory in double quotes, or with a not-logged code
 * if the client has not authenticated.
 */
package server.request;

import server.ClientCommand;
import server.FtpThread;
import server.Keycode;

public class RequestPwd extends FtpRequest {

	@Override
	public void process(ClientCommand command, FtpThread ftpTh) {
		
		if(ftpTh.isLogged()) {
			
			ftpTh.sendResponse(Keycode.get("PWD_SUCCESS") + " \"" + ftpTh.getCurrentDirectory() + "\"");
		} else {
			ftpTh.sendResponse(Keycode.get("USER_NOT_LOGGED"));
		}
	}

}
