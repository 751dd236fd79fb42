package com.sun.management.viperimpl;

/**
 * The runtime's properties, read from Java system properties.
 */
public class ViperProperties
{
//constants
private static final String rthome_property = "viper.rthome";

/**
 * Returns the runtime home directory, set by the system property viper.rthome.
 * @return the runtime home, or null if it is not set
 */
public static String getViperRTHome()
{
  return System.getProperty(rthome_property);
}
}
