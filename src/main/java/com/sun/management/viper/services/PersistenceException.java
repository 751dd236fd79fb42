package com.sun.management.viper.services;

/**
 * Thrown when a Persistence service call fails. The message is the key
 * followed by its arguments, e.g. "DataNotFound: cfg".
 */
public class PersistenceException extends Exception
{
// constructor
public PersistenceException(String key)
{
  this(key, null);
}

public PersistenceException(String key, String[] args)
{
  super(args == null ? key : key + ": " + String.join(", ", args));
}
}
