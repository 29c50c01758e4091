/*
 * Builds an access-specific view of alias properties whose keys are parts separated by dots. Keys
 * with no "read" or "write" part first get "all." in front. Then a key is kept if any part equals
 * the prefix, or is "all" when the prefix is read or write, and the matched parts are removed. For
 * example, with prefix "read", "x.read=u1", "y=u2" and "z.write=u3" become "x.read", "all.y" and
 * "z.write". Those give {x=u1, y=u2}, and z is dropped.
 */
package com.melrelia.valuebundle.aliashandler.provider;

import java.util.Enumeration;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters an access specific set of the alias property file 
 * 
 *
 */
public class PropertiesSubsetFilter {
    
    private final static Logger logger = LoggerFactory.getLogger(PropertiesSubsetFilter.class);
    /**
     * Key part that marks an alias as valid for both read and write access.
     */
    private static final String ALL = "all";
    
    /**
     * Each getSubset call replaces the held properties with its result, so chained calls filter
     * the previous result.
     */
    public static class Builder {

        private Properties properties;

        public Builder(Properties properties) {
            this.properties = properties;
        }

        /**
         * A null or empty prefix returns the builder unchanged. Keys that collide after stripping,
         * such as "x" and "x.read", both become "x", and which value survives depends on the
         * unspecified enumeration order of Properties.
         */
        public Builder getSubset(String prefix) {
            logger.debug("Checking properties for prefix: " + prefix);
            if (prefix == null || prefix.length() == 0) {
                return this;
            }

            // "all" parts count as matches only for the read and write prefixes; any other prefix
            // must appear literally.
            boolean isReadPrefix = AliasPropertyLoader.Access.READ.name().toLowerCase().equals(prefix);
            boolean isWritePrefix = AliasPropertyLoader.Access.WRITE.name().toLowerCase().equals(prefix);
                        
            // After this step every key that names neither access carries "all", so it matches
            // both read and write.
            properties = addAllPrefix(properties);
            
            Properties result = new Properties();
            for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {

                String key = (String) e.nextElement();
                String value = properties.getProperty(key);

                logger.debug("Checking property key: " + key + ", value: " + value);
                
                // The regex "[.]" splits on a literal dot; a key without dots gives one part.
                String[] keyParts = key.split("[.]");
                boolean match = false;
                boolean[] partMatchArray = new boolean[keyParts.length];
                for (int c = 0; c < keyParts.length; ++c) {
                    String part = keyParts[c];
                    // Every matching part is flagged, so both "all" and "read" are removed from
                    // "all.x.read".
                    if (prefix.equals(part) || (isReadPrefix && ALL.equals(part)) || (isWritePrefix && ALL.equals(part))) {
                        partMatchArray[c] = true;
                        match = true;
                        logger.debug("-> Match property!");
                        continue;
                    } 
                }
                
                
                // Only matching keys enter the result; keys for the other access are dropped.
                if (match) {
                    StringBuilder builder = new StringBuilder();
                    for (int c = 0; c < keyParts.length; ++c) {
                        if (partMatchArray[c]) {
                            continue; //Matched prefix part is left out
                        } 
                        // The separator goes between kept parts only, e.g. "x.read" becomes "x".
                        if (builder.length() > 0) {
                            builder.append(".");
                        }
                        builder.append(keyParts[c]);
                    }

                    key = builder.toString();
                    result.setProperty(key, value);
                }

            }

            // Strips any leading "all." left in the filtered keys.
            properties = removeAllPrefix(result);

            return this;
        }

        /**
         * Returns the current view: the input if getSubset was never called, otherwise the last
         * filtered result.
         */
        public Properties getProperties() {
            return properties;
        }

    }


    /**
     * Prefixes "all." to each key with neither a "read" nor a "write" part, e.g. "y" becomes
     * "all.y" while "x.read" stays as it is.
     */
    private static Properties addAllPrefix(Properties properties) {
        
        Properties result = new Properties();        
        
        for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {
            
            String key = (String) e.nextElement();
            String value = properties.getProperty(key);
         
            boolean hasReadOrWrite = false;
            String[] keyParts = key.split("[.]");
            for (int c = 0; c < keyParts.length; ++c) {
                String part = keyParts[c];
                if ((AliasPropertyLoader.Access.READ.name().toLowerCase().equals(part)) || (AliasPropertyLoader.Access.WRITE.name().toLowerCase().equals(part))) {
                    hasReadOrWrite = true;
                    continue;
                } 
            }
            
            if(!hasReadOrWrite) {
                key = ALL + "." + key;
            }
            result.setProperty(key, value);
            
        }

        return result;
    }
    
    /**
     * Returns a new Properties object; if two keys become equal after stripping, only one value is
     * kept.
     */
    private static Properties removeAllPrefix(Properties properties) {
        
        Properties result = new Properties();
        
        for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {
            
            String key = (String) e.nextElement();
            String value = properties.getProperty(key);
         
            // Only a leading "all" part is stripped, so "ball.x" stays as it is.
            if (key.startsWith(ALL + ".")) {
                key = key.substring(ALL.length() + 1);
            }
            result.setProperty(key, value);
         
        }
        
        return result;
    }
    

}
