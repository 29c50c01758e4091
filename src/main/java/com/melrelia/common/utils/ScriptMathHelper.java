package com.melrelia.common.utils;

/**
 * Helper object bound into every Groovy script under the name "scriptMathHelper".
 */
public class ScriptMathHelper {
}
