/**
 * In-framework tests of the persistence service.
 */
package com.melrelia.valuebundle.persistence.test;
