/*
 * Answers SYST with a fixed reply, without requiring the client to log in.
 */
package server.request;

import server.ClientCommand;
import server.FtpThread;
import server.Keycode;

public class RequestSyst extends FtpRequest {

	@Override
	public void process(ClientCommand command, FtpThread ftpTh) {
		
		ftpTh.sendResponse(Keycode.get("SYST"));
	}
}
