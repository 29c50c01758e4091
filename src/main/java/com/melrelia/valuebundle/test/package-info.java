/**
 * Support of the in-framework tests.
 */
package com.melrelia.valuebundle.test;
