/*
 * Exercises a bean-managed-persistence entity bean from the command line. It looks up the bean's
 * home through JNDI, creates four beans with fixed names and quantities, then lists every bean
 * returned by findAll with its id, name and quantity. Each later command-line argument equal to
 * "failover" or "serTest", ignoring case, then runs that test on the fourth bean. Any checked
 * exception ends the run at that point, and a message is printed to standard error.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Sample Client class for BMP.
 */
public class BMPClient extends Thread {

    /**
     * Main method for BMPClient.
     * 
     * @param args java.lang.String[]
     */
    public static void main(String[] args) {

        try {
            Context iniCtx = new InitialContext();
            // The name is resolved in the component's environment. The result must be narrowed
            // rather than cast, because over RMI-IIOP the lookup may return a stub that a plain
            // cast would reject.
            BMPHome bmpHome = (BMPHome) PortableRemoteObject.narrow(iniCtx
                    .lookup("java:comp/env/BMPEJB"), BMPHome.class);

            // create the reader to read from the system.in
            BufferedReader systemIn = new BufferedReader(
                    new InputStreamReader(System.in));

            System.err
                    .println("*** Test Various Data Sources With EJB Creation, Store, Load ect ***");

            String name0 = "bmp1";
            float quantity0 = 200.0f;
            System.err.println("****** Create EJB <" + name0 + ", " + quantity0
                    + ">");
            // The quantity is passed boxed as a Float. Each create makes a remote call, and a
            // CreateException here skips every later step, including the findAll listing.
            BMP bmpRef0 = (BMP) PortableRemoteObject.narrow(bmpHome.create(name0,
                    new Float(quantity0)), BMP.class);

            String name1 = "bmp2";
            float quantity1 = 400.0f;
            System.err.println("****** Create EJB <" + name1 + ", " + quantity1
                    + ">");
            BMP bmpRef1 = (BMP) PortableRemoteObject.narrow(bmpHome.create(name1,
                    new Float(quantity1)), BMP.class);

            String name2 = "bmp3";
            float quantity2 = 600.0f;
            System.err.println("****** Create EJB <" + name2 + ", " + quantity2
                    + ">");
            BMP bmpRef2 = (BMP) PortableRemoteObject.narrow(bmpHome.create(name2,
                    new Float(quantity2)), BMP.class);

            String name3 = "bmp4";
            float quantity3 = 800.0f;
            System.err.println("****** Create EJB <" + name3 + ", " + quantity3
                    + ">");
            BMP bmpRef3 = (BMP) PortableRemoteObject.narrow(bmpHome.create(name3,
                    new Float(quantity3)), BMP.class);

            //test findAll
            System.err
                    .println("****** Find All EJBs with SQLJ Data Sources");
            // findAll yields remote references that must each be narrowed individually. The loop
            // and the size call both work on this same collection.
            Collection bmpCollectionFindAll = bmpHome.findAll();
            Iterator iter = bmpCollectionFindAll.iterator();
            int index = 0;
            while (iter.hasNext()) {
                BMP bmpFindAll = (BMP) PortableRemoteObject.narrow(iter
                        .next(), BMP.class);
                // The post-increment numbers rows from zero, so the first bean prints as "row-0".
                // Each getter is a separate remote call on that bean.
                System.out.println("row-" + index++ + " "
                            + bmpFindAll.getId() + " "
                            + bmpFindAll.getName()
                          + " " + bmpFindAll.getQuantity());
            }
            // show the BMPs we found
            System.out.println("****** BMP.findAll(): found "
                                + bmpCollectionFindAll.size() + " BMPs");
            // test findAll done
            System.err
                    .println("*** End Test Various Data Sources With EJB Creation, Store, Load ect ***");

            // Arguments are handled in order, so repeating a name reruns its test and unrecognised
            // arguments are skipped. Both tests use the fourth created bean.
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("failover")) {
                    System.err.println("*** Start Failover Test  ***");
                    System.err.println("Look up a datasource");
                    System.err.println(bmpRef3.failover1());
                    System.err
                            .println("Kill the server that handles the last request");
                    System.err
                            .println("Service will be taken over by another server");
                    System.err.println("Press any key to continue...");
                    // This blocks until one byte arrives; on a line-buffered console that means
                    // pressing Enter. The pause gives time to stop the server before failover2 is
                    // called through the same reference.
                    System.in.read();
                    System.err.println(bmpRef3.failover2());
                    System.err.println("*** End Failover Test  ***");
                } else if (args[i].equalsIgnoreCase("serTest")) {
                    System.err.println("*** Serialization Test  ***");
                    System.err.println(bmpRef3.serTest());
                    System.err.println("*** End Serialization Test  ***");
                }
            }
        } catch (NumberFormatException nfe) {
            System.err.println("Invalid number specified");
        } catch (RemoteException re) {
            // RemoteException is a subclass of IOException, so this handler must come before the
            // IOException one, which would otherwise make it unreachable.
            System.err.println("System/communication error: " + re.getMessage());
        } catch (IOException ioe) {
            System.err.println("IO Error: " + ioe.getMessage());
        } catch (NamingException ne) {
            System.err.println("Communication error: " + ne.getMessage());
        } catch (CreateException ce) {
            System.err.println("Error creating BMPs: " + ce.getMessage());
        } catch (FinderException fe) {
            System.err.println("Error BMP.findAll(): " + fe.getMessage());
        }
    }
}
