package misc;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Cette classe regroupe plusieurs méthodes et noms sémantiques pour récupérer ou afficher de manière
 * simples des informations
 */
public class IO
{
  /** Flux d'entrée lu par br. */
  private static InputStream in;
  /** Lecteur de l'entrée standard, gardé d'un appel à l'autre afin de ne pas perdre les lignes déjà lues. */
  private static BufferedReader br;

  /**
   * Cette méthode permet de lire une chaine de charactère jusqu'à ce que l'utilisateur
   * appui sur "Entrer" et retourne la chaine preise en paramètre
   *
   * @return La chaine de charactère
   */
  public static String readString ()
  {
    // Montage du mécanisme de lecture, une seule fois pour un même flux d'entrée
    if (in != System.in)
      {
        in = System.in;
        // A new reader is built only when System.in has been replaced; lines already buffered by
        // the old reader are lost then.
        br = new BufferedReader (new InputStreamReader (in));
      }
    try
      {
        // Returns null at end of input.
        return br.readLine (); // Nous retournons le résultat
      }
    catch (IOException ioe)
      {
        // Every failure retries by recursion, one more stack frame each time.
        return readString ();
      }
  }

  /**
   * Lie un fichier depuis le disque et retourne vrai s'il existe, faux sinon.
   * @param path : Le chemin du fichier à lire.
   */
  public static boolean fileExists (String path)
  {
    return new File (path).exists ();
  }

  /**
   * Lis un entier depuis l'entrée standard.
   * @return L'entier lu.
   */
  public static int readInt ()
  {
    String answer = readString ();
    try
      {
        // parseInt(null) also throws NumberFormatException, which is why the handler tells end of
        // input apart from a bad number.
        return Integer.parseInt (answer);
      }
    catch (NumberFormatException nfe)
      {
        if (answer == null) // Fin de l'entrée standard : plus rien à lire
          {
            throw nfe;
          }
        System.out.println ("Please enter a valid number (Important : A number is a combinaison of 0, 1, 2, 3, 4, 5, 6, 7, 8, 9)");
        return readInt ();
      }
  }
}
