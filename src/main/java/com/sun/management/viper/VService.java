package com.sun.management.viper;

/**
 * The abstract base of services. The runtime hands each service its
 * ServiceInfrastructure in init.
 */
public abstract class VService
{
// instances
private ServiceInfrastructure context = null;

/**
 * Initializes the service and keeps the infrastructure it is handed.
 * @param vsif Service Infrastructure
 * @exception CriticalStopException if the service cannot be started
 */
public void init (ServiceInfrastructure vsif) throws CriticalStopException
{
  context = vsif;
}

/**
 * Returns the infrastructure this service was initialized with.
 * @return the Service Infrastructure handed to init
 */
public ServiceInfrastructure getContext()
{
  return context;
}
}
