/*
 * Looks for a plain value file named after the element path in the alias directory and returns its
 * file URI when it exists, or null otherwise.
 */
package com.melrelia.valuebundle.aliashandler.provider.strategy;

import com.melrelia.common.system.api.SystemConfig;
import com.melrelia.common.utils.EName;
import com.melrelia.common.utils.ElementPath;
import com.melrelia.valuebundle.aliashandler.provider.AliasHandlerServiceImpl;
import com.melrelia.valuebundle.aliashandler.provider.AliasPropertyLoader;
import com.melrelia.valuebundle.formatter.api.FormatterType;

import java.net.URI;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleFileStrategy extends AStrategy  {
		
    private static final Logger logger = LoggerFactory.getLogger(SimpleFileStrategy.class);
	
	public SimpleFileStrategy(AliasHandlerServiceImpl service, ElementPath elementPath, Path aliasFileDirPath, AliasPropertyLoader.Access access) {
		 super(service, elementPath, aliasFileDirPath, access);
	}

    public URI getUri() {
        logger.debug("Try to find alias in simple file!");
        EName name = elementPath.getName();
        SystemConfig systemConfig = this.service.systemService.getSystemConfig();
        // The format name defaults to json, and its formatter type supplies the file extension,
        // lowercased.
        String simplyNameFormatterType = systemConfig.getString("configservice.simplefileformat", "json");
        FormatterType formatterType = FormatterType.valueof(simplyNameFormatterType);
        String postfix = formatterType.getFileExtension().toLowerCase();
        // The name plus extension is resolved inside the alias directory, which must not be null,
        // and then made absolute against the root path; for example, name motor with extension
        // json gives aliasDir/motor.json.
        Path absolutePath = this.service.systemService.getAbsoluteToRootPath(this.aliasFileDirPath.resolve(name + "." + postfix));
        if (absolutePath.toFile().exists()) {
            // Path.toUri always gives an absolute URI with the file scheme.
            return absolutePath.toUri();
        } else {
            logger.warn("Found no simple file at path: " + absolutePath);            
        }
        return null;
    }	

}
