/*
 * Checks that text and whole streams sent by a DataChannelClient arrive intact through a
 * DataChannelServer over the loopback interface. Each test gets a freshly connected pair from
 * connect, and close shuts the server down afterwards.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataChannelTest
{
  private DataChannelServer server;
  private DataChannelClient client;

  /** Connecte un canal client à un canal serveur sur la boucle locale. */
  @Before
  public void connect () throws Exception
  {
    // Port 0 lets the system pick a free port, and the five-second accept timeout keeps a failed
    // launch from hanging the test.
    ServerSocket ss = new ServerSocket (0, 1, InetAddress.getLoopbackAddress ());
    ss.setSoTimeout (5000);
    server = new DataChannelServer (ss, ss.getLocalPort ());
    client = new DataChannelClient ("127.0.0.1", ss.getLocalPort ());
    // The client is launched first because there is only one thread: its connection waits in the
    // listener's backlog of one until the server side takes it.
    assertTrue (client.launch ());
    assertTrue (server.launch ());
    // Bounds reads on the accepted socket, so a receive with no data fails instead of blocking.
    server.cs.setSoTimeout (5000);
  }

  @After
  public void close ()
  {
    server.close ();
  }

  @Test
  public void clientSendsStringToServer ()
  {
    client.send ("hello over the data channel");
    client.close ();
    assertEquals ("hello over the data channel", server.receive ());
  }

  @Test
  public void sendCopiesWholeStream ()
  {
    // available () ne donne que la première partie, et chaque lecture s'arrête à la fin d'une partie
    assertTrue (client.send (new SequenceInputStream (new ByteArrayInputStream ("first part, ".getBytes ()),
                                                      new ByteArrayInputStream ("second part".getBytes ()))));
    assertEquals ("first part, second part", server.receive ());
  }

}
