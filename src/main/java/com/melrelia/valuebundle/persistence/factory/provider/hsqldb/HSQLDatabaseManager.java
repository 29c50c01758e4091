/*
 * Owns one JDBC connection to a file-based HSQLDB database and offers commit, rollback, ad hoc
 * query and update, prepared statements and a table-existence check over it. The connection runs
 * with autocommit off, so every change stays pending until commit or rollback. Shutdown issues the
 * SQL SHUTDOWN and closes the connection; it runs from a JVM shutdown hook registered in the
 * constructor and again from finalize.
 */
package com.melrelia.valuebundle.persistence.factory.provider.hsqldb;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hsqldb.jdbc.JDBCDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A HSQL class to build database connection with the HSQL.
 */
public class HSQLDatabaseManager {
  private static final Logger LOGGER = LoggerFactory.getLogger(HSQLDatabaseManager.class);
  
  /**
   * The database connection.
   */
  private Connection connection;
  
  /**
   * Build instance with database path.
   * @param databasePath to create HSQLDB Java Database Connection
   * @throws SQLException when the database cannot be connected
   */
  public HSQLDatabaseManager(final Path databasePath) throws SQLException {
		// The hook is registered before connecting, so it exists even if the connection fails;
		// shutdown then sees a null connection and does nothing.
		addShutdownHook();

		JDBCDataSource dataSource =	new JDBCDataSource();

		// In file mode, the database lives in files named after databasePath.
		dataSource.setDatabase( "jdbc:hsqldb:file:" + databasePath.toString());

		try {
			// A failed connection is logged and thrown, so no manager without a connection is
			// used.
			connection = dataSource.getConnection("sa", "");

			// Set for Insert statements
			connection.setTransactionIsolation(
					Connection.TRANSACTION_READ_COMMITTED);
			// turn off autocommit
			connection.setAutoCommit(false);
			
		} catch (SQLException ex) {
			LOGGER.error("SQLException:", ex);
			throw ex;
		}
	}

	private void addShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread(){
			
			@Override
			public void run() {
				try {
					shutdown();
				}
				catch (Throwable thr) {
					LOGGER.error("Throwable:", thr);
				}
			}
		});
	}
	
	/**
	 * A commit failure is logged and then rethrown to the caller.
	 */
	public synchronized void commit() throws SQLException {
		try {
			connection.commit();
		} catch (SQLException ex) {
			LOGGER.error("SQLException:", ex);
			throw ex;
		}
	}

	/**
	 * Undoes the changes since the last commit.
	 */
	public synchronized void rollback() throws SQLException {
		connection.rollback();
	}
	
	/**
	 * synchronized, so the hook and finalize cannot run SHUTDOWN at the same time; the connection
	 * field is not cleared, so a second call reaches createStatement on a closed connection and
	 * only logs the resulting SQLException.
	 */
	public synchronized void shutdown() {
		if (connection != null) {
			
			Statement statement = null;
			try {
				statement = connection.createStatement();

				if (statement != null && connection.isClosed() == false) {
					// SHUTDOWN makes HSQLDB write its files and close the database before the
					// connection itself is closed.
					statement.execute("SHUTDOWN");
				}
			} catch (SQLException ex) {
				LOGGER.error("SQLException:", ex);
			} finally {
				try {
					if (statement != null) {
						statement.close();
					}

					if (connection != null) {
						connection.close();
					}
				} catch (SQLException ex) {
					LOGGER.error("SQLException by closing connection", ex);
				}
			}
		}
	}
	
	/**
	 * Each row is copied into its own array, so the returned list stays usable after the ResultSet
	 * closes; a query with no rows gives an empty list.
	 */
	public synchronized List<Object[]> query(final String expression) throws SQLException {
		Statement statement = null;
		ResultSet resultSet = null;
		
		// A failed query is logged and thrown.
		List<Object[]> list = null;

		try {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(expression);

			ResultSetMetaData meta   = resultSet.getMetaData();
			int         colmax  = meta.getColumnCount();
			Object[]    objects = new Object[colmax];
			list = new ArrayList<Object[]>();
			
			for (; resultSet.next();) {
				LOGGER.debug("get resultSet");
				
				for (int i = 0; i < colmax;i++) {
					objects[ i ] = resultSet.getObject(i + 1);
					
					LOGGER.debug("\tobjects[" +i+"]:" + objects[i]);
				}

				// The clone is needed because objects is refilled for every row.
				list.add(objects.clone());
			}

		} catch (Exception ex) {
			LOGGER.error("Exception:", ex);
			throw ex;
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
		}

		return list;
	}
	
	/**
	 * executeUpdate returns the affected row count; the -1 branch only prints the expression and
	 * does not throw.
	 */
	public synchronized void update(final String expression) throws SQLException {
		Statement statement = null;
		try {
			statement = connection.createStatement();
			int i = statement.executeUpdate(expression);

			if (i == -1) {
				System.out.println("db error : " + expression);
			}
		} catch (Exception ex) {
			LOGGER.error("Exception:", ex);
			throw ex;
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}
	
	/**
	 * Returns null rather than throwing when the connection or expression is null, and the caller
	 * must close the statement; unlike the other methods, this one is not synchronized.
	 */
	public PreparedStatement getPreparedStatement(final String expression) throws SQLException {
		if (connection == null) {
			LOGGER.error("connection is null");
			return null;
		}
		
		if (expression == null) {
			LOGGER.error("expression is null");
			return null;
		}
		
		return connection.prepareStatement(expression);
	}
	
    public boolean isTableExists(final String tableName) throws SQLException {
        boolean isExists = false;
        DatabaseMetaData metadata = connection.getMetaData();
        // null selects tables of every type
        String[] types = null;
        // tableName is passed as a getTables pattern, so '%' and '_' in it match any characters.
        ResultSet res = metadata.getTables(null, null, tableName, types );
        if(res.next()){
            isExists = true;
        }
        
        res.close();
        
        return isExists;
    }
	

	/**
	 * The shutdown hook's thread refers to this manager, which keeps it reachable until the JVM
	 * exits; after that, shutdown runs here as well.
	 */
	@Override
	protected void finalize() throws Throwable {
		LOGGER.info("finalize!");
		
		shutdown();
		
		super.finalize();
	}
	
}
