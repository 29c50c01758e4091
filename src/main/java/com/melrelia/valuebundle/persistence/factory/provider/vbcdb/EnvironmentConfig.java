package com.melrelia.valuebundle.persistence.factory.provider.vbcdb;

/**
 * Settings of a VBC store environment; the store has none yet beyond its defaults.
 */
public class EnvironmentConfig {
}
