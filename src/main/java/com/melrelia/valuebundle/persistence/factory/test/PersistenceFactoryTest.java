/*
 * These tests run inside an OSGi framework. They look up a PersistenceFactory service through a
 * ServiceTracker, open a persistence at a fixed home path, and close it again. getService stores
 * its tracker in a field so that the @After method closes the tracker whether the test passes or
 * fails. The lookup waits at most three seconds, and waitForService returns null if no service
 * appears in that time.
 */
package com.melrelia.valuebundle.persistence.factory.test;

import com.melrelia.valuebundle.persistence.api.VBCPersistence;
import com.melrelia.valuebundle.persistence.factory.api.PersistenceFactory;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

public class PersistenceFactoryTest {
    /**
     * This is resolved when each test instance is built, so the class must be loaded from a
     * bundle.
     */
    private final BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();

    private PersistenceFactory persistenceFactory;

    // The tracker of the last getService call, closed after each test.
    private ServiceTracker<?, ?> tracker;

    private static final Path HOME = Paths.get("C:\\Users\\testuser\\acmeco\\causetree\\_system\\test\\database");

	@After
	public void closeTracker() {
		if (tracker != null) {
			tracker.close();
		}
	}

	@Test
	public void testFactory() throws Exception {
		Assert.assertNotNull(context);
	}
	
	@Test
    public void test_all() throws Exception {
        try {
            persistenceFactory = getService(PersistenceFactory.class);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Assert.assertNotNull("ValueBundleJdbmService", persistenceFactory);

        VBCPersistence vBCPersistence = persistenceFactory.getPersistence(HOME);
        Assert.assertNotNull("Persistence", vBCPersistence);
        vBCPersistence.close();
	}
	
   /**
    * Opens a tracker that closeTracker closes after the test.
    */
   private <T> T getService(Class<T> clazz) throws InterruptedException {
        ServiceTracker<T, T> st = new ServiceTracker<T, T>(context, clazz, null);
        tracker = st;
        st.open();

        // Blocks for up to 3000 ms until a matching service is registered.
        return st.waitForService(3000L); // to be ready;
	}


}
