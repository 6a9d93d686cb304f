import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * Home of the BMP entity bean.
 */
public interface BMPHome extends EJBHome {

    /** Creates an entity. */
    BMP create(String name, Float quantity) throws CreateException, RemoteException;

    /** Finds an entity by id. */
    BMP findByPrimaryKey(Integer id) throws FinderException, RemoteException;

    /** Finds all entities. */
    Collection findAll() throws FinderException, RemoteException;
}
