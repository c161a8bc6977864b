/*
 * Answers QUIT with no login check, sending the reply before close() so that it goes out ahead of
 * the session shutdown.
 */
package server.request;

import server.ClientCommand;
import server.FtpThread;
import server.Keycode;

public class RequestQuit extends FtpRequest {

	@Deprecated
	@Override
	public void process(ClientCommand command, FtpThread ftpTh) {
		ftpTh.sendResponse(Keycode.get("QUIT"));
		ftpTh.close();
	}

}
