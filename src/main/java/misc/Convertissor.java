package misc;

import java.util.StringTokenizer;

/**
 * Converts between a dotted IP with a port and six comma-separated fields, the port being field
 * five times 256 plus field six.
 */
public class Convertissor
{

  /**
   * This methods permit to convert an IP address to a String like that : "XXX,XXX,XXX,XXX,Y,Z" where
   * XXX reprents an adresse byte, and Y,Z represents one port byte.
   * @param addr : IP Address
   * @param port : Port
   * @return This methods returns the String insert.
   */
  public static String formatAddr2String (String addr, int port)
  {
    String newAddr = new String ();
    
    StringTokenizer stAddr = new StringTokenizer (addr, ".");
    while (stAddr.hasMoreTokens ())
      {
        String current = stAddr.nextToken ();

        newAddr += current + ",";
      }
    // Formatage du port
    int b1 = port / 256,
      b2 = port % 256;
    newAddr += b1 + "," + b2;
    System.out.println (newAddr);
    return newAddr;
  }

  /**
   * This methods permit to convert an String like that : "XXX,XXX,XXX,XXX,Y,Z" to an IP address with port where
   * XXX reprents an adresse byte, and Y,Z represents one port byte.
   * @param address : The complete address
   * @return This methods returns the Adresse and the Port, in a "XXX.XXX.XXX.XXX" string and a port string
   */
  public static String [] formatAddr2IpAndPort (String address)
  {
    String [] ret = new String [2];
    // With limit 6 any extra commas stay in the last field; fewer than six fields throws
    // ArrayIndexOutOfBoundsException.
    String [] ip_decompose = address.split (",",6); // fractionnement de l'adresse et du port
    ret [0] = new String (ip_decompose [0] + "." + ip_decompose [1] + "." + ip_decompose [2] + "." + ip_decompose [3]);
    try
      {
        int newPort = Integer.parseInt (ip_decompose [4]) * 256 + Integer.parseInt (ip_decompose [5]);
        ret [1] = new String (newPort + "");
      }
    catch (NumberFormatException nfe)
      {
        // On a non-numeric port field ret[1] stays null while ret[0] is filled.
        System.out.println ("Bad number exception");
      }
    return ret;
  }

}
