package com.sun.management.viperimpl.services.persistence;

import com.sun.management.viper.CriticalStopException;
import com.sun.management.viper.ServiceInfrastructure;
import com.sun.management.viper.VIdentity;
import com.sun.management.viper.services.PersistenceException;

import java.rmi.RemoteException;

/**
 * Does the runtime's part for one call of the Persistence service: it
 * starts the service, makes the call as the given caller and destroys
 * the service, which saves the PDS.
 */
public class PersistenceMain
{

/**
 * Makes one call: CALLER store KEY DATA [VERSION], CALLER restore KEY,
 * CALLER version KEY or CALLER delete KEY, and prints its result.
 * @param args The caller, the call and its arguments.
 */
public static void main(String[] args) throws RemoteException
{
  String op = (args.length > 1) ? args[1] : "";
  if (!(op.equals("store") && (args.length == 4 || args.length == 5))
      && !(args.length == 3 && (op.equals("restore") || op.equals("version") || op.equals("delete"))))
  {
    System.err.println("usage: PersistenceMain CALLER store KEY DATA [VERSION]"
      + " | CALLER restore KEY | CALLER version KEY | CALLER delete KEY");
    System.exit(2);
  }

  ServiceInfrastructure vsif = new ServiceInfrastructure();
  vsif.setCaller(new VIdentity(args[0]));
  PersistenceService ps = new PersistenceService();
  try
  {
    ps.init(vsif);
    try
    {
      String out;
      if (op.equals("version"))
        out = ps.version(args[2]);
      else
      {
        byte[] data;
        if (op.equals("restore"))
          data = ps.restore(args[2]);
        else if (op.equals("delete"))
          data = ps.delete(args[2]);
        else if (args.length == 5)
          data = ps.store(args[3].getBytes(), args[4], args[2]);
        else
          data = ps.store(args[3].getBytes(), args[2]);
        out = (null == data) ? null : new String(data);
      }
      if (null != out)
        System.out.println(out);
    }
    finally
    {
      ps.destroy();
    }
  }
  catch (PersistenceException | CriticalStopException e)
  {
    System.err.println(e.getMessage());
    System.exit(1);
  }
}
}
