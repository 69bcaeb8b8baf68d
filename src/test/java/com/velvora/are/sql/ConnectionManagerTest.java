/*
 * Checks that a transaction from ConnectionManager starts with auto-commit off and the requested
 * isolation, and that only committed work is seen by a second connection on the same in-memory H2
 * database.
 */
package com.velvora.are.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class ConnectionManagerTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open.
	 */
	private static final String URL = "jdbc:h2:mem:connmgr;DB_CLOSE_DELAY=-1";

	@Test
	public void transactionCommitsOnlyWhenAsked() throws Exception {
		try (Connection c = ConnectionManager.getConnection(URL, "org.h2.Driver", "sa", "");
				Statement st = c.createStatement()) {
			st.execute("create table T(ID int)");
			Transaction tx = ConnectionManager.getTransaction(Connection.TRANSACTION_SERIALIZABLE, URL, "org.h2.Driver",
					"sa", "");
			Connection tc = tx.getConnection();
			assertFalse(tc.getAutoCommit());
			assertEquals(Connection.TRANSACTION_SERIALIZABLE, tc.getTransactionIsolation());
			tc.createStatement().execute("insert into T values (1)");
			tx.rollback();
			tc.createStatement().execute("insert into T values (2)");
			tx.commit();
			tc.close();
			try (ResultSet rs = st.executeQuery("select sum(ID) from T")) {
				rs.next();
				// The rolled-back insert of 1 is gone and the committed 2 remains, so the sum is
				// 2.
				assertEquals(2, rs.getInt(1));
			}
		}
	}
}
