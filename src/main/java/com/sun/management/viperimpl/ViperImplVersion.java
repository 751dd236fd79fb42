package com.sun.management.viperimpl;

/**
 * The version of the running implementation.
 */
public class ViperImplVersion
{
//constants
private static final String full_version = "1.0";

/**
 * Returns the full version string of the running implementation.
 * @return the full version
 */
public static String getFullVersion()
{
  return full_version;
}
}
