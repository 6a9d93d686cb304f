import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the BMP entity bean.
 */
public interface BMP extends EJBObject {

    /** Returns the id. */
    Integer getId() throws RemoteException;

    /** Returns the name. */
    String getName() throws RemoteException;

    /** Returns the quantity. */
    Float getQuantity() throws RemoteException;

    /** Reads the row before the pause. */
    String failover1() throws RemoteException;

    /** Reads the row after the pause. */
    String failover2() throws RemoteException;

    /** Serializes the bean and reads a copy back. */
    String serTest() throws RemoteException;
}
