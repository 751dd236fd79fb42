/*
 * Pairs a version string with stored bytes; the persistence service serializes these as map
 * values, one per caller-prefixed key.
 */
package com.sun.management.viperimpl.services.persistence;

import java.io.Serializable;

public class PersistenceData implements Serializable {

// instances
String version = null;
/**
 * Returned as-is by restore and delete; the two-argument store sets version to "1.0".
 */
byte[] data = null;

// constructor
public PersistenceData(String version, byte[] data) {
  super();
  this.version = version;
  this.data = data;
}
}
