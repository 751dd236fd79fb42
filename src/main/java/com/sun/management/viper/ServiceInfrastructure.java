package com.sun.management.viper;

/**
 * What the runtime hands a service in init. Whoever dispatches a call
 * to the service sets the caller first.
 */
public class ServiceInfrastructure
{
// instances
private VIdentity caller = null;

/**
 * Returns the identity of the current caller.
 * @return the current caller
 */
public VIdentity getCaller()
{
  return caller;
}

/**
 * Sets the identity of the current caller.
 * @param caller The caller of the calls that follow
 */
public void setCaller(VIdentity caller)
{
  this.caller = caller;
}
}
