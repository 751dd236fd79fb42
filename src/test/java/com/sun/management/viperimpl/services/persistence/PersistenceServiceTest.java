/*
 * Exercises PersistenceService against a PDS.ser file in a fresh temporary runtime home, with
 * caller app set before each test. Tests start services through started() and check exact
 * exception messages through assertFails; some build the file with writeDb or replace it with a
 * link or a read-only file, and two compare open descriptor counts around a failing call.
 */
package com.sun.management.viperimpl.services.persistence;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import com.sun.management.viper.CriticalStopException;
import com.sun.management.viper.ServiceInfrastructure;
import com.sun.management.viper.VIdentity;
import com.sun.management.viper.services.PersistenceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistenceServiceTest {

@Rule
public TemporaryFolder home = new TemporaryFolder();

File db;
/**
 * Shared by every service a test starts, so changing its caller changes whose keys later calls
 * see, as keysAreScopedByCaller relies on.
 */
ServiceInfrastructure vsif = new ServiceInfrastructure();

@Before
public void setUp() throws Exception {
  home.newFolder("properties");
  System.setProperty("viper.rthome", home.getRoot().getPath());
  db = new File(home.getRoot(), "properties/PDS.ser");
  vsif.setCaller(new VIdentity("app"));
}

PersistenceService started() throws Exception {
  PersistenceService ps = new PersistenceService();
  ps.init(vsif);
  return ps;
}

/**
 * Passes only if the call throws one of these two exceptions with exactly this message; a normal
 * return fails the test, and other exceptions propagate.
 */
static void assertFails(String message, Call call) throws Exception {
  try {
    call.run();
    fail("expected " + message);
  } catch (PersistenceException | CriticalStopException e) {
    assertEquals(message, e.getMessage());
  }
}

/**
 * Counts this process's open descriptors through the Linux /proc view, to compare before and after
 * a failing call.
 */
static int openFiles() {
  return new File("/proc/self/fd").list().length;
}

interface Call {
  void run() throws Exception;
}

/**
 * Builds a file of two serialized objects, such as a version string then a key table, to see how
 * init reads it.
 */
void writeDb(Object first, Object second) throws Exception {
  try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(db))) {
    oos.writeObject(first);
    oos.writeObject(second);
  }
}

@Test
public void initCreatesMissingFileAndStartsEmpty() throws Exception {
  PersistenceService ps = started();
  assertTrue(db.exists());
  assertFails("DataNotFound: cfg", () -> ps.restore("cfg"));
}

@Test
public void storeRestoreAndVersion() throws Exception {
  PersistenceService ps = started();
  assertNull(ps.store("a".getBytes(), "cfg"));
  assertEquals("1.0", ps.version("cfg"));
  assertArrayEquals("a".getBytes(), ps.store("b".getBytes(), "2.0", "cfg"));
  assertEquals("2.0", ps.version("cfg"));
  assertArrayEquals("b".getBytes(), ps.restore("cfg"));
}

@Test
public void deleteReturnsDataAndRemovesIt() throws Exception {
  PersistenceService ps = started();
  ps.store("a".getBytes(), "cfg");
  assertArrayEquals("a".getBytes(), ps.delete("cfg"));
  assertFails("DataNotFound: cfg", () -> ps.restore("cfg"));
  assertFails("DataNotFound: cfg", () -> ps.delete("cfg"));
}

@Test
public void destroySavesForNextInitAndOnlyOnce() throws Exception {
  PersistenceService ps = started();
  ps.store("a".getBytes(), "3.1", "cfg");
  ps.destroy();
  PersistenceService next = started();
  assertArrayEquals("a".getBytes(), next.restore("cfg"));
  assertEquals("3.1", next.version("cfg"));
  // Deleting the file before the second destroy shows that it writes nothing, since the first
  // destroy already saved.
  assertTrue(db.delete());
  ps.destroy();
  assertFalse(db.exists());
}

@Test
public void destroyReportsFailedSaveAndClosesFile() throws Exception {
  // Writes to /dev/full fail with no space left, so saving through this link fails.
  Files.createSymbolicLink(db.toPath(), Paths.get("/dev/full"));
  PersistenceService ps = started();
  ps.store("a".getBytes(), "cfg");
  int open = openFiles();
  assertFails("PDSSaveFailed: " + db, () -> ps.destroy());
  assertEquals(open, openFiles());
}

@Test
public void readOnlyFileRefusesWritesButNotDestroy() throws Exception {
  started().destroy();
  db.setReadOnly();
  // A root user ignores the read-only bit, so the test is skipped rather than failed.
  assumeFalse("root can write any file", db.canWrite());
  PersistenceService ps = started();
  assertFails("PDSSaveFailed: " + db, () -> ps.store("a".getBytes(), "cfg"));
  ps.destroy();
}

@Test
public void keysAreScopedByCaller() throws Exception {
  PersistenceService ps = started();
  ps.store("a".getBytes(), "cfg");
  vsif.setCaller(new VIdentity("other"));
  assertFails("DataNotFound: cfg", () -> ps.restore("cfg"));
}

@Test
public void storeReportsEachNullArgument() throws Exception {
  PersistenceService ps = started();
  assertFails("BadPersistenceKey: null", () -> ps.store("a".getBytes(), "1.0", null));
  assertFails("BadPersistenceVersion: null", () -> ps.store("a".getBytes(), null, "cfg"));
  assertFails("BadPersistenceData: null", () -> ps.store(null, "cfg"));
}

@Test
public void fileFromAnotherVersionStartsEmpty() throws Exception {
  Hashtable table = new Hashtable();
  table.put("app.cfg", new PersistenceData("1.0", "a".getBytes()));
  // The leading 0.9 differs from the running version 1.0, so the table is expected to be ignored
  // and restore finds nothing.
  writeDb("0.9", table);
  PersistenceService ps = started();
  assertFails("DataNotFound: cfg", () -> ps.restore("cfg"));
}

@Test
public void initReportsCorruptAndUnreachableFiles() throws Exception {
  // An Integer where the version string belongs makes init fail with PDSCorrupted, and the
  // descriptor count checks that the file is closed anyway.
  writeDb(Integer.valueOf(1), new Hashtable());
  int open = openFiles();
  assertFails("PDSCorrupted", () -> started());
  assertEquals(open, openFiles());
  // A home without a properties folder leaves nowhere to create the file.
  System.setProperty("viper.rthome", new File(home.getRoot(), "none").getPath());
  assertFails("PDSRWError: " + home.getRoot() + "/none/properties/PDS.ser", () -> started());
}
}
