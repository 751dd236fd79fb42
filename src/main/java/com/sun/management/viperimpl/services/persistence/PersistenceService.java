package com.sun.management.viperimpl.services.persistence;

import com.sun.management.viper.CriticalStopException;
import com.sun.management.viper.ServiceInfrastructure;
import com.sun.management.viper.VService;
import com.sun.management.viper.services.PersistenceException;
import com.sun.management.viperimpl.ViperImplVersion;
import com.sun.management.viperimpl.ViperProperties;
import com.sun.management.viperimpl.services.VPersistenceService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * The Persistence service implementation. Persistence Service is
 * used to store data for applications. The file where the data is
 * stored is &lt;Viper runtime home&gt;/properties/PDS.ser.
 */
public class PersistenceService extends VService implements VPersistenceService
{
//constants

private static final String datastore_file = "/properties/PDS.ser";

// instances
private String dbName = null;
/**
 * Maps caller-scoped keys from toPID to PersistenceData. It is null before init and after destroy.
 */
private Hashtable datastore = null;

// instance
private transient boolean readonly = false;

/**
 * Deletes the associated entity of the specified key.
 * @param resourcekey The key whose associated entity is to be removed
 * @return the associated entity removed
 * @exception PersistenceException if the key is unknown
 */
public byte[] delete(String resourcekey) throws RemoteException, PersistenceException
{
  // The read-only check comes first, so deletes are refused even for keys that do not exist.
  if (readonly)
  {
    String[] args = new String[1];
    args[0] = dbName;
    throw new PersistenceException("PDSSaveFailed", args);
  }

  try
  {
    // remove runs before the cast, so an entry of the wrong type is gone even though PDSCorrupted
    // is thrown.
    PersistenceData pd = (PersistenceData)datastore.remove(toPID
      (resourcekey));
    if(null == pd)
    {
      String[] args = new String[1];
      args[0] = resourcekey;
      throw new PersistenceException("DataNotFound", args);
    }
    else
      return pd.data;
  }
  catch (java.lang.ClassCastException cce)
  {
    throw new PersistenceException("PDSCorrupted");
  }
}

/**
 * Saves the content in memory to persistence storage on disk.
 * @exception CriticalStopException When the PDS can not be saved.
 */
public void destroy () throws CriticalStopException
{
  // datastore is null after any earlier destroy, whether it succeeded or failed, so later calls
  // write nothing. In read-only mode nothing can have changed, so nothing is written either.
  if (readonly)
    datastore = null;
  if (datastore == null)
    return; // XXX this is a hack for multiple destroy() calls

  try (FileOutputStream fos = new FileOutputStream(dbName);
    ObjectOutputStream oos = new ObjectOutputStream(fos))
  {
    // The version must be written before the table, because init reads the version string first
    // and compares it before reading the table.
    oos.writeObject(ViperImplVersion.getFullVersion());
    oos.writeObject(datastore);
  }
  catch (IOException ioe)
  {
    datastore = null; // hack: prevent a retry which is doomed to fail
    String[] args = new String[1];
    args[0] = dbName;
    throw new CriticalStopException("PDSSaveFailed", args);
  }

  datastore = null;
}

/**
 * Retrieve the PersistenceData effiliated with the  given resource key.
 * This is a private "helper" method. It simplifies other methods by
 * factoring out common exception handling behavior.
 *
 * @param resourcekey The given resourcekey.
 */
private PersistenceData getData(String resourcekey)
  throws PersistenceException {
  try {
    PersistenceData pd =
      (PersistenceData) datastore.get(toPID(resourcekey));
    if (null == pd) {
      String[] args = new String[1];
      args[0] = resourcekey;
      throw new PersistenceException("DataNotFound", args);
    } else {
      return pd;
    }
  } catch (ClassCastException cce) {
    // Dropping the bad entry means later lookups of this key report DataNotFound instead of
    // PDSCorrupted again.
    datastore.remove(toPID(resourcekey));
    throw new PersistenceException("PDSCorrupted");
  }
}

/**
 * Initializes the Persistence service. If no PDS is found, the function
 * will create an empty PDS. If the stored PDS was written by a different
 * version, an empty PDS is used instead. When the PDS is opened, its
 * content is read from the storage into the memory.
 * @param vsif Service Infrastructure
 * @exception CriticalStopException if the PDS is corrupted or cannot be read
 */
public void init (ServiceInfrastructure vsif) throws CriticalStopException
{
  super.init(vsif);

  // now open or create the file on the given path
  dbName = ViperProperties.getViperRTHome() + datastore_file;
  try
  {
    File db = new File(dbName);
    if (db.exists())
    {
      // An unreadable file is fatal. An unwritable one only switches to read-only mode.
      if (!db.canRead())
      {
          String[] args = new String[1];
          args[0] = dbName;
          throw new CriticalStopException("PDSRWError", args);
      }
      if (!db.canWrite())
      {
        // Allow the readonly mode; write operations will fail
        readonly = true; 
      }

      // A zero-length file, such as one made by createNewFile, starts empty instead of failing on
      // the missing stream header.
      if (db.length() > 0)
      {
        try (FileInputStream fis = new FileInputStream(db);
          ObjectInputStream ois = new ObjectInputStream(fis))
        {
          // Check for version
          String version = (String)ois.readObject(); 
          // Only an exact match with the running full version loads the stored table. Any other
          // version starts empty, and destroy then overwrites the old entries on disk.
          if(version.equals(ViperImplVersion.getFullVersion()))
          {
            datastore = (Hashtable)ois.readObject();
          }
          else
          {
            // ignore and give it a "blank" as it does not match with 
            // the current viper version 
            datastore = new Hashtable();  
          }
        }
      }
      else
      {
        // make a blank copy
        datastore = new Hashtable();
      }
    } 
    else
    {
      db.createNewFile();
      datastore = new Hashtable();
    }
  }
  catch (java.lang.ClassCastException cce)
  {
    // This is raised when the first object is not a String or the second is not a Hashtable.
    throw new CriticalStopException("PDSCorrupted");
  }
  catch (java.lang.ClassNotFoundException cnfe)
  {
    throw new CriticalStopException("PDSCorrupted");
  }
  catch (IOException ioe)
  {
    String[] args = new String[1];
    args[0] = dbName;
    throw new CriticalStopException("PDSRWError", args);
  }

}

/**
 * Retrieves the associated entity of the specified key.
 * @param resourcekey The key to the entity
 * @return the associated entity
 * @exception PersistenceException if the key is unknown
 */
public byte[] restore(String resourcekey) throws RemoteException, PersistenceException
{
  // getData throws instead of returning null, so pd is never null here.
  PersistenceData pd = getData(resourcekey);
  return pd.data;
}

/**
 * Stores the entity with the specified key. If an old entity with the
 * same key existed, it will be replaced with this latest object.
 * @param object The entity to store.
 * @param resourcekey The key to the entity.
 * @return the previously stored entity that was replaced or null
 * if the key is new.
 * @exception PersistenceException if the key, data or version is invalid
 */
public byte[] store(byte[] object, String resourcekey) throws RemoteException, PersistenceException
{
  // Entries stored without an explicit version get "1.0".
  return store(object,"1.0", resourcekey);
}

/**
 * Stores the entity with the specified version number and key. If an
 * old entity with the same key existed, it will be replaced with this
 * latest object.
 * @param data The entity to store.
 * @param version The version number associated with the entity.
 * @param resourcekey The key to the entity.
 * @return the previously stored entity that was replaced or
 * null if the key is new.
 * @exception PersistenceException if the key, data or version is invalid
 */
public byte[] store(byte[] data, String version, String resourcekey) 
  throws RemoteException, PersistenceException
{

  // Checks run in this order: read-only, key, version, data. Only the first failure is reported.
  if (readonly)
  {
    String[] args = new String[1];
    args[0] = dbName;
    throw new PersistenceException("PDSSaveFailed", args);
  }

  if(null == resourcekey)
  {
    String[] args = new String[1];
    args[0] = "null";
    throw new PersistenceException("BadPersistenceKey", args);
  }

  if (null == version)
  {
    String[] args = new String[1];
    args[0] = "null";
    throw new PersistenceException("BadPersistenceVersion", args);
  }

  if(null == data)
  {
    String[] args = new String[1];
    args[0] = "null";
    throw new PersistenceException("BadPersistenceData", args);
  }

  try
  {
    PersistenceData pd = new PersistenceData(version, data);

    // put runs before the cast, so the new entry is already stored even when the replaced value
    // fails the cast.
    pd = (PersistenceData)datastore.put(toPID(resourcekey), pd);
    if(null == pd) return null;
    else return pd.data;
  }
  catch (java.lang.ClassCastException cce)
  {
    throw new PersistenceException("PDSCorrupted");
  }
}

/**
 * Transfers a Persistence ID into the internal format used by the
 * PDS.
 * @param id The persistence id specified.
 * @return The pds id which is derrived from the specified id.
 */
private String toPID(String id)
{
  // Keys are scoped by caller name, so callers reusing one resourcekey get separate entries. For
  // example, caller "app" with id "cfg" maps to "app.cfg".
  String caller = getContext().getCaller().getName();

  return caller + "." + id;
}

/**
 * Returns the version of the entity of the specified key.
 * @param resourcekey The key whose corresponding entity's
 * version is requested
 * @return the associated version
 * @exception PersistenceException if the key is unknown
 */
public String version(String resourcekey) throws RemoteException, PersistenceException
{
  PersistenceData pd = getData(resourcekey);
  return pd.version;
}
}
