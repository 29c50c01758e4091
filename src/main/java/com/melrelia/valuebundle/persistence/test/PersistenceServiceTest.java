/*
 * Tests each persistence type inside the framework: a collection is saved under one element path,
 * loaded, loaded again after the store is reopened on the same home folder, and then deleted.
 * saveLoadDelete runs these steps for the BDB, HSQL and VBC tests, and its source argument is the
 * SourceType every loaded value must carry. The HSQL tests also check that required rules are
 * kept, that deleting one path leaves another path's rows, that a failed save leaves the old rows,
 * and that a home which is a file is refused.
 */
package com.melrelia.valuebundle.persistence.test;

import com.melrelia.common.utils.ElementPath;
import com.melrelia.common.utils.SourceType;
import com.melrelia.valuebundle.core.TestGenerator;
import com.melrelia.valuebundle.core.VName;
import com.melrelia.valuebundle.core.ValueBundle;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.core.ValueDefinitionBundle;
import com.melrelia.valuebundle.formatter.api.FormatterService;
import com.melrelia.valuebundle.formatter.api.FormatterType;
import com.melrelia.valuebundle.formatter.factory.api.FormatterFactory;
import com.melrelia.valuebundle.persistence.api.PersistenceService;
import com.melrelia.valuebundle.persistence.api.PersistenceServiceException;
import com.melrelia.valuebundle.persistence.api.PersistenceType;
import com.melrelia.valuebundle.persistence.api.VBCPersistence;
import com.melrelia.valuebundle.persistence.factory.api.PersistenceFactory;
import com.melrelia.valuebundle.test.TestSupport;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Assert;
import org.junit.Test;

public class PersistenceServiceTest {

	/**
	 * The path every save, load and delete in saveLoadDelete and the rules check uses.
	 */
	private static final ElementPath PATH = new ElementPath("plant/line/motor");

	@Test
	public void bdb() throws Exception {
		saveLoadDelete(PersistenceType.BDB, SourceType.db_bdb);
	}

	@Test
	public void hsql() throws Exception {
		saveLoadDelete(PersistenceType.HSQL, SourceType.db_hsql);

		// HSQL also keeps which values are required
		ValueBundleCollection collection = TestSupport.buildCollection();
		// A new temporary home, so this store holds nothing from saveLoadDelete above.
		VBCPersistence persistence = TestSupport.getService(PersistenceService.class, 1)
				.getPersistence(PersistenceType.HSQL, Files.createTempDirectory("persistence-rules"));
		Assert.assertTrue(persistence.open("plant"));
		persistence.saveValueBundleCollection(PATH, collection);
		ValueBundleCollection loaded = persistence.loadValueBundleCollection(PATH);
		// z is a bundle with no group and its g1/v1 was marked required; bundle-t-0 is a generated
		// bundle whose value-0 has no rule, and both must come back that way.
		Assert.assertTrue(loaded.getValueDefinitionBundle(new VName("z")).isValueRequired(new VName("g1/v1")));
		Assert.assertFalse(loaded.getValueDefinitionBundle(new VName("bundle-t-0")).isValueRequired(new VName("value-0")));
	}

	@Test
	public void hsqlKeepsOtherPathsAndOldRowsAndRefusesABadHome() throws Exception {
		PersistenceService service = TestSupport.getService(PersistenceService.class, 1);
		VBCPersistence persistence = service.getPersistence(PersistenceType.HSQL, Files.createTempDirectory("persistence-rows"));
		Assert.assertTrue(persistence.open("plant"));
		ElementPath other = new ElementPath("plant/linex1");
		// An underscore matches any single character in an SQL LIKE pattern, so deleting
		// plant/line_1 must not also remove plant/linex1.
		ElementPath underscore = new ElementPath("plant/line_1");
		ValueBundleCollection collection = TestGenerator.buildTestValueBundleCollection("h", 1);

		persistence.saveValueBundleCollection(other, collection);
		persistence.saveValueBundleCollection(underscore, collection);
		Assert.assertTrue(persistence.deleteValueBundleCollection(underscore));
		TestSupport.assertSameValues(collection, persistence.loadValueBundleCollection(other), SourceType.db_hsql);

		ValueBundleCollection tooLong = new ValueBundleCollection();
		// 300 characters are more than the value column takes, so the save below must fail; the
		// load after it shows the earlier rows are still there.
		tooLong.addValue("long", "text", "x".repeat(300));
		try {
			persistence.saveValueBundleCollection(other, tooLong);
			Assert.fail("saved a value longer than its column");
		} catch (PersistenceServiceException expected) {
			// the old rows stay
		}
		TestSupport.assertSameValues(collection, persistence.loadValueBundleCollection(other), SourceType.db_hsql);

		try {
			// A temporary file as home: open must throw rather than return false, because a false
			// result would reach Assert.fail.
			service.getPersistence(PersistenceType.HSQL, Files.createTempFile("persistence", ".txt")).open("plant");
			Assert.fail("opened a database below a file");
		} catch (PersistenceServiceException expected) {
			// the connection failed
		}
	}

	@Test
	public void vbc() throws Exception {
		saveLoadDelete(PersistenceType.VBC, SourceType.db_vbc);
	}

	private void saveLoadDelete(PersistenceType type, SourceType source) throws Exception {
		// Waits for all three persistence factories and both formatter factories, since the JSON
		// check below uses the formatter service.
		TestSupport.getService(PersistenceFactory.class, 3);
		TestSupport.getService(FormatterFactory.class, 2);
		PersistenceService service = TestSupport.getService(PersistenceService.class, 1);
		Path home = Files.createTempDirectory("persistence-" + type);
		ValueBundleCollection collection = TestGenerator.buildTestValueBundleCollection("p", 3);
		// Three bundles with no values join the generated ones, so saving and loading must keep
		// empty bundles too.
		for (String name : new String[] { "empty-a", "empty-b", "empty-c" }) {
			collection.addValueBundle(new ValueBundle(new ValueDefinitionBundle(new VName(name))));
		}

		VBCPersistence persistence = service.getPersistence(type, home);
		Assert.assertTrue(persistence.open("plant"));
		Assert.assertTrue(persistence.saveValueBundleCollection(PATH, collection));
		TestSupport.assertSameValues(collection, persistence.loadValueBundleCollection(PATH), source);
		persistence.close();

		// A new persistence on the same home, so this load reads what the first one stored instead
		// of state held in memory.
		persistence = service.getPersistence(type, home);
		Assert.assertTrue(persistence.open("plant"));
		ValueBundleCollection loaded = persistence.loadValueBundleCollection(PATH);
		TestSupport.assertSameValues(collection, loaded, source);
		// The collection's text must hold an s field with the source the values were loaded from.
		Assert.assertTrue(loaded.toString().contains("\"s\":\"" + source + "\""));
		FormatterService formatterService = TestSupport.getService(FormatterService.class, 1);
		// A JSON round trip of the loaded collection must keep the database source on every value.
		TestSupport.assertSameValues(loaded, formatterService.getValueBundleCollection(FormatterType.JSON,
				formatterService.getString(FormatterType.JSON, loaded, false)), source);

		Assert.assertTrue(persistence.deleteValueBundleCollection(PATH));
		loaded = persistence.loadValueBundleCollection(PATH);
		// After the delete a load may give either null or an empty collection; both are accepted.
		Assert.assertTrue(loaded == null || loaded.isEmpty());
		// A second delete finds nothing under the path and returns false.
		Assert.assertFalse(persistence.deleteValueBundleCollection(PATH));
		persistence.close();
	}
}
