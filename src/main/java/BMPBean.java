/*
 * Keeps one row of table BMP (ID, NAME, QUANTITY) in the bean's fields and maps the container's
 * lifecycle callbacks onto JDBC statements. ejbCreate inserts a row and takes its generated key,
 * ejbLoad takes the key from the entity context and rereads the columns, and ejbStore and
 * ejbRemove write through the shared update helper. failover1, failover2 and serTest return report
 * strings for a client: the step's label, the values read, the JVM and the database URL, or the
 * size and contents of a serialized copy. setEntityContext must run before ejbLoad, because the
 * context supplies the id.
 */
import java.io.*;
import java.lang.management.ManagementFactory;
import java.sql.*;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.*;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Entity bean with bean-managed persistence in table BMP.
 */
public class BMPBean implements EntityBean {

    /**
     * Names the JVM that runs the bean, so a report string shows which server process answered
     * each call.
     */
    private static final String JVM = ManagementFactory.getRuntimeMXBean().getName();
    /**
     * Transient, so serTest's copy carries id, name and quantity but no context.
     */
    private transient EntityContext ctx;
    private Integer id;
    private String name;
    private Float quantity;

    /**
     * Looks up the data source on every call; each caller closes the connection with
     * try-with-resources.
     */
    private Connection connect() throws Exception {
        return ((DataSource) new InitialContext()
                .lookup("java:comp/env/jdbc/BMPDS")).getConnection();
    }

    /** Inserts a row and returns its generated id. */
    public Integer ejbCreate(String name, Float quantity) throws CreateException {
        this.name = name;
        this.quantity = quantity;
        // The generated key, not a caller value, becomes the id that is returned to the container
        // as the primary key.
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(
                "INSERT INTO BMP (NAME, QUANTITY) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, name);
            ps.setFloat(2, quantity);
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            return id = rs.getInt(1);
        } catch (Exception e) {
            // Any failure, including the naming lookup, is reported with its message only.
            throw new CreateException(e.getMessage());
        }
    }

    /** Nothing to do. */
    public void ejbPostCreate(String name, Float quantity) {
    }

    /** Returns the key if its row exists. */
    public Integer ejbFindByPrimaryKey(Integer key) throws FinderException {
        // Checks existence by scanning every id, so ejbFindAll's FinderException passes straight
        // through; for example, key 3 is returned only if a row with ID 3 exists.
        if (!ejbFindAll().contains(key)) {
            throw new ObjectNotFoundException("No BMP " + key);
        }
        return key;
    }

    /** Returns all ids in id order. */
    public Collection ejbFindAll() throws FinderException {
        // Holds primary keys, not bean references.
        Collection ids = new ArrayList();
        try (Connection c = connect();
                ResultSet rs = c.createStatement().executeQuery("SELECT ID FROM BMP ORDER BY ID")) {
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
        } catch (Exception e) {
            throw new FinderException(e.getMessage());
        }
        return ids;
    }

    /** Reads the row. */
    public void ejbLoad() {
        // A pooled instance may still hold another entity's id, so the key is read from the
        // context before the columns are read.
        id = (Integer) ctx.getPrimaryKey();
        load("ejbLoad");
    }

    /** Writes the row. */
    public void ejbStore() {
        // Values are listed in the same order as the placeholders.
        update("UPDATE BMP SET NAME = ?, QUANTITY = ? WHERE ID = ?", name, quantity, id);
    }

    /** Deletes the row. */
    public void ejbRemove() {
        update("DELETE FROM BMP WHERE ID = ?", id);
    }

    /**
     * JDBC parameters are 1-based, hence i + 1; setObject takes the Integer, String and Float
     * values without per-type calls.
     */
    private void update(String sql, Object... values) {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    /**
     * The label passed in starts the report, for example "failover1: bmp4 800.0 on <jvm> <url>".
     */
    private String load(String call) {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(
                "SELECT NAME, QUANTITY FROM BMP WHERE ID = ?")) {
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();
            rs.next();
            name = rs.getString(1);
            // getFloat returns 0.0 for a SQL NULL, so quantity is never null after a load.
            quantity = rs.getFloat(2);
            return call + ": " + name + " " + quantity + " on " + JVM + " "
                    + c.getMetaData().getURL();
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    /** Returns the id. */
    public Integer getId() {
        return id;
    }

    /** Returns the name. */
    public String getName() {
        return name;
    }

    /** Returns the quantity. */
    public Float getQuantity() {
        return quantity;
    }

    /** Serializes this bean and reads a copy back. */
    public String serTest() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // The whole bean is written; the transient context is skipped, and the copy read back
            // is used only for the report.
            out.writeObject(this);
            out.flush();
            BMPBean copy = (BMPBean) new ObjectInputStream(
                    new ByteArrayInputStream(bytes.toByteArray())).readObject();
            return "serTest: " + bytes.size() + " bytes, copy " + copy.id + " "
                    + copy.name + " " + copy.quantity;
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    /** Reads the row before the pause. */
    public String failover1() {
        // Rereads the row instead of returning the fields, so the JVM and URL in the report belong
        // to this call.
        return load("failover1");
    }

    /** Reads the row after the pause. */
    public String failover2() {
        return load("failover2");
    }

    /** Keeps the context. */
    public void setEntityContext(EntityContext ctx) {
        // Kept for ejbLoad, which takes the primary key from it.
        this.ctx = ctx;
    }

    /** Drops the context. */
    public void unsetEntityContext() {
        ctx = null;
    }

    /** Nothing to do. */
    public void ejbActivate() {
    }

    /** Nothing to do. */
    public void ejbPassivate() {
    }
}
