/**
 * In-framework tests of the alias handler service.
 */
package com.melrelia.valuebundle.aliashandler.test;
