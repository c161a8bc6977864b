package server;

/**
 * This class represents an invalid client command.
 *
 */
public class InvalidCommandException extends Exception
{
}
