package com.sun.management.viper;

/**
 * The identity of a caller of a service.
 */
public class VIdentity
{
// instances
private String name = null;

// constructor
public VIdentity(String name)
{
  super();
  this.name = name;
}

/**
 * Returns the caller's name.
 * @return the name
 */
public String getName()
{
  return name;
}
}
