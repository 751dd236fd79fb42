/*
 * Checks that an entity stored by one PersistenceMain run is printed by a later restore run, with
 * both runs sharing one temporary runtime home.
 */
package com.sun.management.viperimpl.services.persistence;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistenceMainTest {

@Rule
public TemporaryFolder home = new TemporaryFolder();

@Test
public void secondRunRestoresWhatFirstRunStored() throws Exception {
  home.newFolder("properties");
  System.setProperty("viper.rthome", home.getRoot().getPath());
  PersistenceMain.main(new String[] {"app", "store", "cfg", "hello", "2.0"});
  PrintStream out = System.out;
  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  // Captures only the second run's output, so the store run's printing is not compared.
  System.setOut(new PrintStream(buffer));
  try {
    PersistenceMain.main(new String[] {"app", "restore", "cfg"});
  } finally {
    System.setOut(out);
  }
  // trim drops the line break that println adds after the restored text.
  assertEquals("hello", buffer.toString().trim());
}
}
