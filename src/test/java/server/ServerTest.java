/*
 * Starts one Server on a free port with a temporary root folder and user file, then drives it as
 * an FTP client would. Each test opens its own control connection, sends CRLF-terminated requests
 * and checks the leading reply code. Data connections are opened either passively with PASV or
 * actively by listening and announcing the address with PORT. The helpers share the socket, reader
 * and writer fields, so connect or login must come before send and pasv.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import misc.Convertissor;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Teste chaque requête d'un Server lancé sur un port libre, à travers un simple Socket client.
 */
public class ServerTest
{
  private static final int TIMEOUT = 5000;
  private static final byte [] CONTENT = "first line\nsecond line\n".getBytes ();

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder ();
  private static int port;
  private static File root;

  private Socket socket;
  private BufferedReader input;
  private PrintStream output;

  @BeforeClass
  public static void startServer () throws IOException
  {
    // The root holds one file with known CONTENT and an empty subdirectory, sub, which the LIST,
    // RETR, CWD and STOR tests rely on.
    root = tmp.newFolder ("root");
    new File (root, "sub").mkdir ();
    Files.write (new File (root, "file.txt").toPath (), CONTENT);
    File config = tmp.newFile ("server.conf");
    // Each user line gives a name, a password and the root folder, separated by colons. Bob's
    // password field is blank, and loginAcceptsRightPasswordOnly expects any PASS to succeed for
    // him.
    Files.write (config.toPath (), ("# users\nalice:secret:" + root + "\nbob::" + root + "\n").getBytes ());
    // A free port is found by binding port 0 and closing the socket at once, so the Server can
    // bind that number itself.
    try (ServerSocket free = new ServerSocket (0))
      {
        port = free.getLocalPort ();
      }
    Server server = new Server (port, config.getPath (), "conf/responses.conf");
    Thread t = new Thread (server::waitConnection);
    // A daemon thread lets the test JVM exit without stopping the server.
    t.setDaemon (true);
    t.start ();
  }

  /* OUTILS */

  /** Ouvre une connexion de contrôle et lit le message d'accueil. */
  private void connect () throws IOException
  {
    socket = new Socket (InetAddress.getLoopbackAddress (), port);
    socket.setSoTimeout (TIMEOUT);
    input = new BufferedReader (new InputStreamReader (socket.getInputStream ()));
    output = new PrintStream (socket.getOutputStream (), true);
    // The greeting must be read first so that each later readLine matches its own request.
    assertReply ("220", input.readLine ());
  }

  /** Envoie une requête et retourne la réponse. */
  private String send (String request) throws IOException
  {
    output.print (request + "\r\n");
    return input.readLine ();
  }

  private static void assertReply (String code, String reply)
  {
    // The code must be followed by a space, so a 220- continuation line does not count as 220.
    assertTrue ("expected " + code + ", got " + reply, reply != null && reply.startsWith (code + " "));
  }

  private void login () throws IOException
  {
    connect ();
    assertReply ("331", send ("USER alice"));
    assertReply ("230", send ("PASS secret"));
  }

  /** Ouvre un canal de donnée passif et retourne son adresse et son port. */
  private String [] pasvAddress () throws IOException
  {
    String reply = send ("PASV");
    assertReply ("227", reply);
    // The reply carries six comma-separated numbers in parentheses; only that part is handed to
    // Convertissor, which returns the IP and the decimal port.
    return Convertissor.formatAddr2IpAndPort (reply.substring (reply.indexOf ('(') + 1, reply.indexOf (')')));
  }

  /** Ouvre un canal de donnée passif et s'y connecte. */
  private Socket pasv () throws IOException
  {
    String [] address = pasvAddress ();
    Socket data = new Socket (address [0], Integer.parseInt (address [1]));
    data.setSoTimeout (TIMEOUT);
    return data;
  }

  /** Attend que le serveur libère le port donné. */
  private static void assertReleased (int port) throws InterruptedException
  {
    long end = System.currentTimeMillis () + TIMEOUT;
    while (true)
      {
        // Binding succeeds only once the server has closed its listener on that port; until then
        // the loop retries every 50 ms and fails after TIMEOUT.
        try (ServerSocket ss = new ServerSocket (port))
          {
            return;
          }
        catch (IOException ioe)
          {
            assertTrue ("port " + port + " still in use", System.currentTimeMillis () < end);
            Thread.sleep (50);
          }
      }
  }

  /* TESTS */

  @Test
  public void loginAcceptsRightPasswordOnly () throws IOException
  {
    connect ();
    // Before login every command gets 530, and so do PASS without USER and an unknown user. A
    // wrong password leaves the session logged out, so USER must be sent again.
    assertReply ("530", send ("PWD"));
    assertReply ("530", send ("LIST"));
    assertReply ("530", send ("PASS secret"));
    assertReply ("530", send ("USER nobody"));
    assertReply ("331", send ("USER alice"));
    assertReply ("530", send ("PASS wrong"));
    assertReply ("530", send ("PWD"));
    assertReply ("331", send ("USER alice"));
    assertReply ("230", send ("PASS secret"));
    assertReply ("257", send ("PWD"));
    connect ();
    assertReply ("331", send ("USER bob"));
    assertReply ("230", send ("PASS anything"));
  }

  @Test
  public void systAndInvalidRequests () throws IOException
  {
    connect ();
    assertEquals ("215 UNIX Type: L8", send ("SYST"));
    // LISTS gets 500, which shows that commands are matched whole rather than by prefix.
    assertReply ("500", send ("NOOP"));
    assertReply ("500", send ("LISTS"));
  }

  @Test
  public void navigationStaysInsideRoot () throws IOException
  {
    login ();
    // PWD quotes the path relative to the user's root, with directories ending in a slash, such as
    // "/sub/".
    assertTrue (send ("PWD").endsWith (" \"/\""));
    assertReply ("250", send ("CWD sub"));
    assertTrue (send ("PWD").endsWith (" \"/sub/\""));
    assertTrue (send ("CDUP").endsWith (" \"/\""));
    assertTrue (send ("PWD").endsWith (" \"/\""));
    assertReply ("550", send ("CWD missing"));
    // From the root, CWD .. is refused with 550 and the directory stays "/".
    assertReply ("550", send ("CWD .."));
    assertTrue (send ("PWD").endsWith (" \"/\""));
  }

  @Test
  public void listOverPort () throws IOException
  {
    login ();
    try (ServerSocket listener = new ServerSocket (0, 1, InetAddress.getLoopbackAddress ()))
      {
        listener.setSoTimeout (TIMEOUT);
        assertReply ("200", send ("PORT " + Convertissor.formatAddr2String ("127.0.0.1", listener.getLocalPort ())));
        // LIST is sent without waiting for its reply. The 150 is read after the data connection is
        // accepted, and the 226 after the listing has been read to end of stream.
        output.print ("LIST\r\n");
        try (Socket data = listener.accept ())
          {
            data.setSoTimeout (TIMEOUT);
            assertReply ("150", input.readLine ());
            String listing = new String (data.getInputStream ().readAllBytes ());
            assertTrue (listing, listing.contains (" file.txt\n") && listing.contains (" sub/\n"));
          }
        assertReply ("226", input.readLine ());
      }
    assertReply ("501", send ("PORT 127,0,0,1,80"));
    assertReply ("425", send ("PORT 127,0,0,2,0,80"));
  }

  @Test
  public void retrOverPasv () throws IOException
  {
    login ();
    try (Socket data = pasv ())
      {
        assertReply ("150", send ("RETR file.txt"));
        // readAllBytes returns only at end of stream, so the server must close the data connection
        // after sending the file.
        assertArrayEquals (CONTENT, data.getInputStream ().readAllBytes ());
      }
    assertReply ("226", input.readLine ());
    assertReply ("550", send ("RETR missing.txt"));
    try (Socket data = pasv ())
      {
        // A directory is accepted with 150 but the transfer ends with 425 instead of 226.
        assertReply ("150", send ("RETR sub"));
      }
    assertReply ("425", input.readLine ());
  }

  @Test
  public void storWritesNewFileOnly () throws IOException
  {
    login ();
    try (Socket data = pasv ())
      {
        assertReply ("150", send ("STOR new.txt"));
        // Closing the data socket at the end of the try block ends the upload, after which the
        // server answers 226.
        data.getOutputStream ().write (CONTENT);
      }
    assertReply ("226", input.readLine ());
    assertArrayEquals (CONTENT, Files.readAllBytes (new File (root, "new.txt").toPath ()));
    // An existing file is refused with 553 and is not overwritten.
    assertReply ("553", send ("STOR file.txt"));
    try (Socket data = pasv ())
      {
        // A path into a missing folder is accepted with 150 and fails with 553 only after the
        // transfer.
        assertReply ("150", send ("STOR missing/new.txt"));
      }
    assertReply ("553", input.readLine ());
    assertReply ("500", send ("STOR"));
  }

  @Test
  public void quitAndLostConnectionReleaseDataChannel () throws Exception
  {
    login ();
    // A second PASV replaces the first, so the first port must be released while the session stays
    // open.
    int replaced = Integer.parseInt (pasvAddress () [1]);
    int port = Integer.parseInt (pasvAddress () [1]);
    assertReleased (replaced);
    assertReply ("221", send ("QUIT"));
    // After 221 the server closes the control connection, so readLine returns null and the passive
    // port must be freed.
    assertNull (input.readLine ());
    assertReleased (port);
    // Connexion coupée par le client (RST)
    login ();
    port = Integer.parseInt (pasvAddress () [1]);
    // A linger time of zero makes close send a TCP reset instead of a normal shutdown, which
    // checks that an abrupt disconnection also frees the passive port.
    socket.setSoLinger (true, 0);
    socket.close ();
    assertReleased (port);
  }

}
