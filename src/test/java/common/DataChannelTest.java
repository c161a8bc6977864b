package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class DataChannelTest
{

  @Test
  public void clientSendsStringToServer () throws Exception
  {
    ServerSocket ss = new ServerSocket (0, 1, InetAddress.getLoopbackAddress ());
    ss.setSoTimeout (5000);
    DataChannelServer server = new DataChannelServer (ss, ss.getLocalPort ());
    DataChannelClient client = new DataChannelClient ("127.0.0.1", ss.getLocalPort ());
    assertTrue (client.launch ());
    assertTrue (server.launch ());
    server.cs.setSoTimeout (5000);
    client.send ("hello over the data channel");
    client.close ();
    assertEquals ("hello over the data channel", server.receive ());
    server.close ();
  }

}
