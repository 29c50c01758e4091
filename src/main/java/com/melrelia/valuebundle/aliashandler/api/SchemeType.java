/*
 * Names the five scheme strings an alias URI can carry and tells which ones go to a database
 * persistence. Every scheme beginning with "db" is a database scheme, and the rest of its string
 * names the persistence type. getSchemeType maps a URI scheme to a constant and treats a missing
 * scheme as a file.
 */
package com.melrelia.valuebundle.aliashandler.api;

/**
 * Enumeration of supported combination of schemes with persistence types
 * 
 */
public enum SchemeType {

    FILE("file"),
    DB_VBC("dbvbc"),
    DB_BDB("dbbdb"),
    DB_HSQL("dbhsql"),
    HTTP("http");
    
    /**
     * Lower-case scheme string, compared ignoring case by getSchemeType.
     */
    private String scheme;
    
    SchemeType(String scheme) {
        this.scheme = scheme;
    }
    
    public String getScheme() {
        return scheme;
    }
    
    /**
     * Strips the "db" prefix, so DB_HSQL gives "hsql" and DB_BDB gives "bdb"; FILE and HTTP give
     * null.
     */
    public String getPersistence() {
        if(scheme.startsWith("db")) {
            return scheme.substring(2);
        }
        return null;
    }
    
    /**
     * Same test as isDatabase, written as a static check on a constant.
     */
    public static boolean isPersistence(SchemeType schemeType) {
        if(schemeType.getScheme().startsWith("db")) {
            return true;
        }
        return false;
    }
    
    /**
     * The string is matched case-sensitively, so "DBVBC" gives false even though getSchemeType
     * accepts it.
     */
    public static boolean isPersistence(String scheme) {
        if(scheme.startsWith("db")) {
            return true;
        }
        return false;
    }
    
    /**
     * A null scheme maps to FILE, so a URI without a scheme, such as a bare relative path, is read
     * as a file; an unknown scheme gives null.
     */
    public static SchemeType getSchemeType(String scheme) {
        if(scheme == null || scheme.equalsIgnoreCase(SchemeType.FILE.getScheme())) {
            return SchemeType.FILE;
        }
        if(scheme.equalsIgnoreCase(SchemeType.DB_VBC.getScheme())) {
            return SchemeType.DB_VBC;
        }
        if(scheme.equalsIgnoreCase(SchemeType.DB_HSQL.getScheme())) {
            return SchemeType.DB_HSQL;
        }
        if(scheme.equalsIgnoreCase(SchemeType.DB_BDB.getScheme())) {
            return SchemeType.DB_BDB;
        }
        if(scheme.equalsIgnoreCase(SchemeType.HTTP.getScheme())) {
            return SchemeType.HTTP;
        }
        return null;
    }
    
    public boolean isDatabase() {
        return scheme.startsWith("db");
    }
    
}
