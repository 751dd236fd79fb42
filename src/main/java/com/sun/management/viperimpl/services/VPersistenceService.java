package com.sun.management.viperimpl.services;

import com.sun.management.viper.services.PersistenceException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote interface of the Persistence service, which stores data
 * for applications under keys scoped by the caller's name.
 */
public interface VPersistenceService extends Remote
{
/**
 * Stores the entity with the specified key, with version "1.0".
 * @param object The entity to store.
 * @param resourcekey The key to the entity.
 * @return the previously stored entity that was replaced or null
 * @exception PersistenceException if the key or data is invalid
 */
public byte[] store(byte[] object, String resourcekey) throws RemoteException, PersistenceException;

/**
 * Stores the entity with the specified version number and key.
 * @param data The entity to store.
 * @param version The version number associated with the entity.
 * @param resourcekey The key to the entity.
 * @return the previously stored entity that was replaced or null
 * @exception PersistenceException if the key, data or version is invalid
 */
public byte[] store(byte[] data, String version, String resourcekey)
  throws RemoteException, PersistenceException;

/**
 * Retrieves the associated entity of the specified key.
 * @param resourcekey The key to the entity
 * @return the associated entity
 * @exception PersistenceException if the key is unknown
 */
public byte[] restore(String resourcekey) throws RemoteException, PersistenceException;

/**
 * Returns the version of the entity of the specified key.
 * @param resourcekey The key of the entity
 * @return the associated version
 * @exception PersistenceException if the key is unknown
 */
public String version(String resourcekey) throws RemoteException, PersistenceException;

/**
 * Deletes the associated entity of the specified key.
 * @param resourcekey The key whose associated entity is to be removed
 * @return the associated entity removed
 * @exception PersistenceException if the key is unknown
 */
public byte[] delete(String resourcekey) throws RemoteException, PersistenceException;
}
