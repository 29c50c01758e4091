/**
 * In-framework tests of the formatter service.
 */
package com.melrelia.valuebundle.formatter.test;
