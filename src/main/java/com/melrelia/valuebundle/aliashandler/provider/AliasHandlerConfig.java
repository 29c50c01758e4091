/*
 * Declares the metatype configuration handed to the alias handler component at activation; the
 * component stores it and logs its name.
 */
package com.melrelia.valuebundle.aliashandler.provider;

import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * Configuration for the Alias Handler service.
 *  
 */
@ObjectClassDefinition
public @interface AliasHandlerConfig {

    String name() default "unknown";
    
    String description() default "";
    
    String version() default "1.0.0";
    
    String persistence() default "BDB";
    
    String aliasFile() default "value-alias.properties";
    
}
