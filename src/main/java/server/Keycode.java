package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Cette classe répertorie les codes possibles d'un serveur, c'est-à-dire les
 * réponses que le serveur peut envoyer à un client.
 *
 */
public class Keycode
{
  /** Réponses sous forme de clé --> valeur renvoi par le serveur. */
  private static HashMap<String,String> responses = new HashMap<String,String> ();
  /**
   * Définit les codes de retour à partir d'un fichier de configuration.
   * Si un code clé est invalide, il est ignoré.
   *
   * @param file : Chemin du fichier de configuration.
   * @return
   *  - true si le fichier a pu être chargé, false sinon
   */
  public static boolean loadFile (String file)
  {
    // Instanciation du fichier
    String [] decomposition; // Décomposition des lignes lors du parcours du fichier
    File  add; // Fichier à ajouter.
    BufferedReader reader; // Mécanisme de lecture
    String line; // Ligne courante de la lecture

    try
      {
        add = new File (file);
        // Le fichier existe-t-il ?
        if (!add.exists ())
          {
            // A missing, non-regular or unreadable file returns false without any message and
            // leaves the map unchanged.
            return false;
          }
        // Le fichier est-il en lecture ?
        if (!add.isFile ())
          {
            return false;
          }
        // Peuton y accéder ?
        if (!add.canRead ())
          {
            return false;
          }
        // Maintenant qu'on réunit les conditions pour charger un fichier, nous indiquons à l'utilisateur que nous allons le charger.
        System.out.println ("Server : Loading responses code");
        // Keys go into the one static map shared by all threads; loading again overwrites keys
        // already present and keeps the rest.
        reader = new BufferedReader (new FileReader (add));
        while ((line = reader.readLine()) != null)
          {
            // On vérifie que c'est pas une ligne commentée
            if (!line.startsWith ("#"))
              {
                // Si non, on la dépile et l'ajoute dans le tableau.
                decomposition = line.split ("=", 2);
                // Si la décomposition est réussie, on ajoute la paire (clé, valeur)
                if (decomposition.length == 2)
                  {
                    // Split at the first "=" only, so values may contain "="; lines without one
                    // are skipped. Neither side is trimmed, so "KEY = x" stores the key "KEY ".
                    responses.put (decomposition [0], decomposition [1]);
                  }
              }
          }
        reader.close ();
        System.out.println ("Server : Loading responses code successful");
        return true;
      }
    catch (IOException io)
      {
        io.printStackTrace ();
        System.out.println ("Server : Loading responses code failure");
        return false;
      }
  }

  /**
   * Retourne la valeur associé au code donné en paramètre.
   * Si ce dernier ne possède pas de code correspondant, la valeur correspondant à la commande non implémentée sera retournée. Si cette derniere elle-même n'existe pas, null est retourné.
   * @param s : Le code (clé) signifiant la réponse du serveur.
   * @return La chaine signifiant la réponse du serveur.
   */
  public static String get (String s)
  {
    // An unknown key falls back to the COMMAND_NOT_IMPLEMENTED value, and to null if that key was
    // never loaded either.
    if (responses.containsKey (s))
      {
        return responses.get (s);
      }
    // On essaie de retourner la valeur associée à la commande non implémenté si elle existe
    return responses.get ("COMMAND_NOT_IMPLEMENTED");
  }

}
