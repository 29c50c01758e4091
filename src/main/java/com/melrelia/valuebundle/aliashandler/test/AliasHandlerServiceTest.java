/*
 * Tests the alias handler service against real files in a fresh temporary folder per test. Each
 * test writes value bundle collections with the formatter service and writes a
 * value-alias.properties file that maps element paths to files. It then checks which collection
 * and source type the service returns. The cases cover alias targets given as relative names, URIs
 * and root-relative paths, plain files found by the element's name, a database fallback, reading
 * by file path, reset and change watching, and the project folder used when no folder is passed.
 */
package com.melrelia.valuebundle.aliashandler.test;

import com.melrelia.common.system.api.SystemService;
import com.melrelia.common.utils.ElementPath;
import com.melrelia.common.utils.SourceType;
import com.melrelia.valuebundle.aliashandler.api.AliasHandlerException;
import com.melrelia.valuebundle.aliashandler.api.AliasHandlerService;
import com.melrelia.valuebundle.core.TestGenerator;
import com.melrelia.valuebundle.core.ValueBundleCollection;
import com.melrelia.valuebundle.formatter.api.FormatterService;
import com.melrelia.valuebundle.formatter.api.FormatterType;
import com.melrelia.valuebundle.formatter.factory.api.FormatterFactory;
import com.melrelia.valuebundle.persistence.factory.api.PersistenceFactory;
import com.melrelia.valuebundle.test.TestSupport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class AliasHandlerServiceTest {

	private static final ElementPath MOTOR = new ElementPath("plant/line/motor");

	private AliasHandlerService service;
	private FormatterService formatterService;
	private SystemService systemService;
	private Path dir;

	@Before
	public void setUp() throws Exception {
		TestSupport.getService(FormatterFactory.class, 2);
		TestSupport.getService(PersistenceFactory.class, 3);
		formatterService = TestSupport.getService(FormatterService.class, 1);
		systemService = TestSupport.getService(SystemService.class, 1);
		service = TestSupport.getService(AliasHandlerService.class, 1);
		Assert.assertNotNull("AliasHandlerService", service);
		// A new temporary folder per test keeps each test's alias file and data files apart from
		// the others.
		dir = Files.createTempDirectory("alias");
	}

	@Test
	public void aliasFile() throws Exception {
		// The fan file lives under the system root and is reached by the alias line
		// "/alias-test/fan.ctjv"; the test deletes it at the end because it is outside the
		// temporary folder.
		Path root = systemService.getAbsoluteToRootPath(Paths.get("alias-test"));
		Files.createDirectories(root);
		ValueBundleCollection motor = write(dir.resolve("motor-values.ctjv"), FormatterType.JSON, "motor");
		ValueBundleCollection pump = write(dir.resolve("pump.ctxv"), FormatterType.XML, "pump");
		ValueBundleCollection fan = write(root.resolve("fan.ctjv"), FormatterType.JSON, "fan");
		// Four entries: a read. entry with a name relative to the folder, an entry with no prefix
		// and a file URI, a read. entry with a root-relative path, and a write.-only entry for
		// belt.
		alias("read.plant/line/motor=motor-values.ctjv\nplant/line/pump=" + dir.resolve("pump.ctxv").toUri()
				+ "\nread.plant/line/fan=/alias-test/fan.ctjv\nwrite.plant/line/belt=pump.ctxv\n");

		TestSupport.assertSameValues(motor, service.getValueBundleCollection(MOTOR, dir), SourceType.alias);
		TestSupport.assertSameValues(pump, service.getValueBundleCollection(new ElementPath("plant/line/pump"), dir), SourceType.alias);
		TestSupport.assertSameValues(fan, service.getValueBundleCollection(new ElementPath("plant/line/fan"), dir), SourceType.alias);
		// belt has only a write. entry, so reading it gives null even though pump.ctxv exists.
		Assert.assertNull(service.getValueBundleCollection(new ElementPath("plant/line/belt"), dir));

		ValueBundleCollection changed = TestGenerator.buildTestValueBundleCollection("changed", 1);
		// Writing through an aliased path and reading back shows the alias is used for writes too.
		// After a delete, the aliased read gives an empty collection, while the database case
		// below gives null.
		Assert.assertNotNull(service.setValueBundleCollection(MOTOR, changed, dir));
		TestSupport.assertSameValues(changed, service.getValueBundleCollection(MOTOR, dir), SourceType.alias);
		Assert.assertTrue(service.deleteValueBundleCollection(MOTOR, dir));
		Assert.assertTrue(service.getValueBundleCollection(MOTOR, dir).isEmpty());
		Files.delete(root.resolve("fan.ctjv"));
	}

	@Test
	public void simpleFileAndNumberedRoot() throws Exception {
		ValueBundleCollection motor = write(dir.resolve("motor.ctjv"), FormatterType.JSON, "simple");
		ValueBundleCollection drive = write(dir.resolve("drive-values.ctjv"), FormatterType.JSON, "drive");
		alias("read.line/drive=drive-values.ctjv\n");

		// No alias entry covers motor, yet motor.ctjv is expected with source file, matched by the
		// element name motor.
		TestSupport.assertSameValues(motor, service.getValueBundleCollection(MOTOR, dir), SourceType.file);
		// The alias names line/drive, and the numbered path line[2]/drive is expected to use it;
		// getTemplateElementPath turns line[2]/drive into exactly line/drive.
		TestSupport.assertSameValues(drive, service.getValueBundleCollection(new ElementPath("line[2]/drive"), dir), SourceType.alias);
	}

	@Test
	public void database() throws Exception {
		Files.createDirectories(dir.resolve("plant"));
		ValueBundleCollection collection = TestGenerator.buildTestValueBundleCollection("db", 2);

		// With no alias file and no motor file in the folder, the collection is expected to land
		// in a database under dir/database/db_vbc.
		Assert.assertNotNull(service.setValueBundleCollection(MOTOR, collection, dir));
		TestSupport.assertSameValues(collection, service.getValueBundleCollection(MOTOR, dir), SourceType.db_vbc);
		Assert.assertTrue(Files.exists(dir.resolve("database").resolve("db_vbc")));
		Assert.assertTrue(service.deleteValueBundleCollection(MOTOR, dir));
		// Unlike the aliased case, deleting from the database leaves nothing, so the read gives
		// null.
		Assert.assertNull(service.getValueBundleCollection(MOTOR, dir));
	}

	@Test
	public void fromPath() throws Exception {
		ValueBundleCollection collection = write(dir.resolve("values.ctxv"), FormatterType.XML, "path");

		TestSupport.assertSameValues(collection, service.getValueBundleCollectionFromPath(dir.resolve("values.ctxv")), SourceType.file);
		Files.write(dir.resolve("values.txt"), "text".getBytes(StandardCharsets.UTF_8));
		try {
			service.getValueBundleCollectionFromPath(dir.resolve("values.txt"));
			Assert.fail("read a .txt file");
		} catch (AliasHandlerException expected) {
			// only .ctxv and .ctjv files are read
		}
	}

	@Test
	public void resetAndWatcherFollowChangedAlias() throws Exception {
		write(dir.resolve("first.ctjv"), FormatterType.JSON, "first");
		ValueBundleCollection second = write(dir.resolve("second.ctjv"), FormatterType.JSON, "second");
		ValueBundleCollection third = write(dir.resolve("third-values.ctjv"), FormatterType.JSON, "third");
		alias("read.plant/line/motor=first.ctjv\n");
		Assert.assertFalse(service.getValueBundleCollection(MOTOR, dir).isEmpty());

		// The alias file now points to second.ctjv; reset is called before reading, so the read
		// must reflect the new entry.
		alias("read.plant/line/motor=second.ctjv\n");
		service.reset();
		TestSupport.assertSameValues(second, service.getValueBundleCollection(MOTOR, dir), SourceType.alias);

		// The third change comes without reset. The loop polls every 100 ms for at most 50 tries,
		// about five seconds, until the bundle names match the third collection.
		alias("read.plant/line/motor=third-values.ctjv\n");
		ValueBundleCollection read = null;
		for (int c = 0; c < 50 && (read == null || !read.getValueBundleNames().equals(third.getValueBundleNames())); c++) {
			Thread.sleep(100);
			read = service.getValueBundleCollection(MOTOR, dir);
		}
		TestSupport.assertSameValues(third, read, SourceType.alias);
	}

	@Test
	public void projectPathWhenNoDirectory() throws Exception {
		// With null as the folder, the service is expected to use the project folder from
		// SystemConfig. The alias and data files are written there and deleted in finally, even
		// when the assertion fails.
		Path project = systemService.getSystemConfig().getProjectPath();
		Files.createDirectories(project);
		Path aliasFile = project.resolve("value-alias.properties");
		Path data = project.resolve("alias-test-values.ctjv");
		ValueBundleCollection collection = write(data, FormatterType.JSON, "project");
		Files.write(aliasFile, "read.plant/line/motor=alias-test-values.ctjv\n".getBytes(StandardCharsets.UTF_8));
		try {
			TestSupport.assertSameValues(collection, service.getValueBundleCollection(MOTOR, null), SourceType.alias);
		} finally {
			Files.delete(aliasFile);
			Files.delete(data);
		}
	}

	/**
	 * Overwrites the folder's value-alias.properties with the given lines on each call.
	 */
	private void alias(String lines) throws Exception {
		Files.write(dir.resolve("value-alias.properties"), lines.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds a test collection, writes it as text in the given format to the file, and returns it
	 * for later comparison.
	 */
	private ValueBundleCollection write(Path file, FormatterType type, String name) throws Exception {
		ValueBundleCollection collection = TestGenerator.buildTestValueBundleCollection(name, 1);
		Files.write(file, formatterService.getString(type, collection, false).getBytes(StandardCharsets.UTF_8));
		return collection;
	}
}
