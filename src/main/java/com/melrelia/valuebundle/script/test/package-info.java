/**
 * In-framework tests of the script service.
 */
package com.melrelia.valuebundle.script.test;
