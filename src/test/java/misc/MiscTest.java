/*
 * Checks Convertissor's address formatting in both directions, and IO's reading from standard
 * input and its file existence test.
 */
package misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

public class MiscTest
{

  @Test
  public void convertissorFormatsAddressBothWays ()
  {
    // The port is split into high and low bytes: 2122 = 8 × 256 + 74, which gives the last two
    // fields 8,74.
    assertEquals ("127,0,0,1,8,74", Convertissor.formatAddr2String ("127.0.0.1", 2122));
    assertArrayEquals (new String [] {"127.0.0.1", "2122"}, Convertissor.formatAddr2IpAndPort ("127,0,0,1,8,74"));
  }

  @Test
  public void ioReadsStandardInputAndFiles () throws Exception
  {
    InputStream in = System.in;
    // Standard input is swapped for in-memory bytes and restored in finally, so a failed assertion
    // cannot leave later tests reading the fake stream.
    try
      {
        System.setIn (new ByteArrayInputStream ("hello world\n".getBytes ()));
        assertEquals ("hello world", IO.readString ());
        System.setIn (new ByteArrayInputStream ("42\n".getBytes ()));
        assertEquals (42, IO.readInt ());
      }
    finally
      {
        System.setIn (in);
      }
    File file = File.createTempFile ("iotest", ".txt");
    file.deleteOnExit ();
    assertTrue (IO.fileExists (file.getPath ()));
    assertFalse (IO.fileExists (file.getPath () + ".missing"));
  }

}
