package com.sun.management.viper;

/**
 * Thrown when a service can not be started or stopped. The message is
 * the key followed by its arguments, e.g. "PDSRWError: /x/properties/PDS.ser".
 */
public class CriticalStopException extends Exception
{
// constructor
public CriticalStopException(String key)
{
  this(key, null);
}

public CriticalStopException(String key, String[] args)
{
  super(args == null ? key : key + ": " + String.join(", ", args));
}
}
