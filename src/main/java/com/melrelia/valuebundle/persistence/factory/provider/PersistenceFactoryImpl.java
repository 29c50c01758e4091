/*
 * OSGi Declarative Services component that hands out persistence backends of one configured kind.
 * Because configuration is required and the designate is a factory, each factory configuration
 * activates its own instance. activate turns the configured type text into a PersistenceType,
 * which then sets which backend getPersistence builds. Each getPersistence call builds a new
 * backend over the given home folder, and deactivate clears the type.
 */
package com.melrelia.valuebundle.persistence.factory.provider;

import com.melrelia.valuebundle.persistence.api.PersistenceServiceException;
import com.melrelia.valuebundle.persistence.api.PersistenceType;
import com.melrelia.valuebundle.persistence.api.VBCPersistence;
import com.melrelia.valuebundle.persistence.factory.api.PersistenceFactory;
import com.melrelia.valuebundle.persistence.factory.provider.bdb.BDBPersistence;
import com.melrelia.valuebundle.persistence.factory.provider.hsqldb.HSQLDBPersistence;
import com.melrelia.valuebundle.persistence.factory.provider.vbcdb.VBCDBPersistence;

import java.nio.file.Path;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.metatype.annotations.Designate;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REQUIRE keeps the component inactive until a configuration exists, and factory = true gives each
 * factory configuration a separate instance with its own type.
 */
@Component(
        name = "com.melrelia.valuebundle.persistence.factory",
        configurationPolicy = ConfigurationPolicy.REQUIRE)
@Designate(
        ocd = PersistenceFactoryImpl.Config.class,
        factory = true)
public class PersistenceFactoryImpl implements PersistenceFactory {
    private static final Logger logger = LoggerFactory.getLogger(PersistenceFactoryImpl.class);

    private PersistenceType persistenceType;

    @ObjectClassDefinition
    @interface Config {
        /**
         * The value must match a PersistenceType constant name exactly, including case, or
         * activation fails.
         */
        String type() default "Not known";
    }

    @Activate
    public void activate(Config config) {
        logger.info("Created service; build persistence type factory: " + config.type());
        // Enum.valueOf throws IllegalArgumentException when the text names no constant, so
        // activate fails in that case.
        persistenceType = PersistenceType.valueOf(config.type());
    }

    @Deactivate
    public void deactivate(Config config) {
        logger.info("Destroyed service " + config);
        persistenceType = null;
    }


    @Override
    public VBCPersistence getPersistence(Path homeFolder) throws PersistenceServiceException {

        // The caller owns the returned backend and must open and close it; any type other than
        // these three yields null.
        if (persistenceType.equals(PersistenceType.VBC)){
            return new VBCDBPersistence(homeFolder);
        }else if (persistenceType.equals(PersistenceType.BDB)){
            return new BDBPersistence(homeFolder);
        }else if (persistenceType.equals(PersistenceType.HSQL)){
            return new HSQLDBPersistence(homeFolder);
        }
        return null;
    }

    @Override
    public PersistenceType getPersistenceType() {
        return persistenceType;
    }
}
