/*
 * Unit tests of alias handling, run without the framework. They cover the subset filter that keeps
 * the read or write properties, the loader that maps an element path to an alias configuration URI
 * per access and reloads on file events, and the order in which NormalStrategyProcess picks an
 * alias, then a file named after the path's last part, then a database URI. service(dir) wires an
 * AliasHandlerServiceImpl by hand, with a system service rooted at the temporary folder.
 */
package com.melrelia.valuebundle.aliashandler.provider;

import com.melrelia.common.filewatcher.provider.FileWatcherServiceImpl;
import com.melrelia.common.system.provider.SystemServiceImpl;
import com.melrelia.common.utils.ElementPath;
import com.melrelia.common.utils.SourceType;
import com.melrelia.valuebundle.aliashandler.provider.strategy.NormalStrategyProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

public class AliasRulesTest {

	@Test
	public void subsetKeepsAccessAndAllKeysWithoutTheirPart() {
		Properties properties = new Properties();
		// The keys mix a prefix per access, a key with no access part, an access part inside a
		// key, and a plain key, ball/g.
		properties.setProperty("read.a/b", "r.ctjv");
		properties.setProperty("write.a/b", "w.ctjv");
		properties.setProperty("c/d", "both.ctjv");
		properties.setProperty("x.read.e", "inner.ctjv");
		properties.setProperty("ball/g", "ball.ctjv");

		Properties read = new PropertiesSubsetFilter.Builder(properties).getSubset("read").getProperties();
		Properties write = new PropertiesSubsetFilter.Builder(properties).getSubset("write").getProperties();

		Assert.assertEquals("r.ctjv", read.getProperty("a/b"));
		Assert.assertEquals("both.ctjv", read.getProperty("c/d"));
		// x.read.e loses its inner read part and becomes x.e.
		Assert.assertEquals("inner.ctjv", read.getProperty("x.e"));
		Assert.assertEquals("ball.ctjv", read.getProperty("ball/g"));
		// write holds one key fewer, because x.read.e belongs only to read.
		Assert.assertEquals(4, read.size());
		Assert.assertEquals("w.ctjv", write.getProperty("a/b"));
		Assert.assertEquals("both.ctjv", write.getProperty("c/d"));
		Assert.assertEquals(3, write.size());
		// An empty access name gives back the very same Properties object, not a filtered copy.
		Assert.assertSame(properties, new PropertiesSubsetFilter.Builder(properties).getSubset("").getProperties());
	}

	@Test
	public void loaderFollowsAccessAndFileEvents() throws Exception {
		Path dir = Files.createTempDirectory("loader");
		Path file = dir.resolve("value-alias.properties");
		Files.write(file, "read.a/b=r.ctjv\nwrite.a/b=w.ctjv".getBytes());
		AliasPropertyLoader loader = new AliasPropertyLoader(service(dir), file);
		ElementPath path = new ElementPath("a/b");

		Assert.assertEquals("r.ctjv", loader.getAliasConfigURI(path, AliasPropertyLoader.Access.READ).toString());
		Assert.assertEquals("w.ctjv", loader.getAliasConfigURI(path, AliasPropertyLoader.Access.WRITE).toString());
		Files.delete(file);
		// The test calls the file event handlers itself after changing the file; after the delete,
		// the lookup gives null.
		loader.fileDeleted();
		Assert.assertNull(loader.getAliasConfigURI(path, AliasPropertyLoader.Access.READ));
		Files.write(file, "read.a/b=new.ctjv".getBytes());
		loader.fileCreated();
		Assert.assertEquals("new.ctjv", loader.getAliasConfigURI(path, AliasPropertyLoader.Access.READ).toString());
	}

	@Test
	public void aliasFileThenSimpleFileThenDatabase() throws Exception {
		Path dir = Files.createTempDirectory("strategy");
		AliasHandlerServiceImpl service = service(dir);
		ElementPath path = new ElementPath("plant/line/motor");
		// All three sources exist at first: an alias entry for the path, the file motor.ctjv, and
		// the folder plant.
		Files.write(dir.resolve("value-alias.properties"), "read.plant/line/motor=aliased.ctjv".getBytes());
		Files.createFile(dir.resolve("motor.ctjv"));
		Files.createDirectory(dir.resolve("plant"));

		NormalStrategyProcess process = new NormalStrategyProcess(service, path, dir, AliasPropertyLoader.Access.READ);
		Assert.assertEquals("aliased.ctjv", process.getUri().toString());
		Assert.assertEquals(SourceType.alias, process.getSource());

		Files.delete(dir.resolve("value-alias.properties"));
		// With the alias file gone, the file named after the path's last part, motor, is used,
		// with source file.
		process = new NormalStrategyProcess(service, path, dir, AliasPropertyLoader.Access.READ);
		Assert.assertEquals(dir.resolve("motor.ctjv").toUri(), process.getUri());
		Assert.assertEquals(SourceType.file, process.getSource());

		Files.delete(dir.resolve("motor.ctjv"));
		process = new NormalStrategyProcess(service, path, dir, AliasPropertyLoader.Access.READ);
		Assert.assertEquals("dbvbc://" + dir + "/plant", process.getUri().toString());
		Assert.assertNull(process.getSource());
		// a relative alias directory lies under the projects root, not the working folder
		Files.createDirectories(dir.resolve("sub").resolve("plant"));
		process = new NormalStrategyProcess(service, path, Paths.get("sub"), AliasPropertyLoader.Access.READ);
		// The URI keeps the relative form sub/plant.
		Assert.assertEquals("dbvbc://sub/plant", process.getUri().toString());
	}

	private static AliasHandlerServiceImpl service(Path dir) {
		AliasHandlerServiceImpl service = new AliasHandlerServiceImpl();
		SystemServiceImpl systemService = new SystemServiceImpl();
		Map<String, Object> settings = new HashMap<>();
		// rootpath points the system service at the temporary folder, and alias-file-name names
		// the file the loader reads there.
		settings.put("rootpath", dir.toString());
		settings.put("alias-file-name", "value-alias.properties");
		systemService.activate(settings);
		// The fields are set directly, in place of the service injection the framework would do.
		service.systemService = systemService;
		service.fileWatcherService = new FileWatcherServiceImpl();
		return service;
	}
}
