package com.melrelia.valuebundle.core;

import com.melrelia.common.utils.ElementPath;

/**
 * identify a data source. Provide {SourceType#DEFAULT DEFAULT}, 
 * {SourceType#CONFIG CONFIG} and {SourceType#LIVE LIVE} data source.
 * 
 */
public interface BundleSource {
	
	/**
	 * provide a {@link ValueBundleCollection} by the {@link DestinationType} 
	 * and {@link ElementPath} of an instance.
	 * 
	 * @param destinationType
	 * @param path
	 * 
	 * @return
	 */
	public ValueBundleCollection getValueBundleCollection(DestinationType destinationType, ElementPath path);
	
	/**
	 * set a {@link ValueBundleCollection} to a  {@link DestinationType} 
	 * and {@link ElementPath} of an instance.
	 * 
	 * @param destinationType
	 * @param path
	 * @param valueBundleCollection
	 * 
	 * @return the old {@link ValueBundleCollection}
	 */
	public ValueBundleCollection setValueBundleCollection(DestinationType destinationType, ElementPath path, ValueBundleCollection valueBundleCollection);
	
	/**
	 * delete a {@link ValueBundleCollection} from a  {@link DestinationType} 
	 * and {@link ElementPath} of an instance.
	 * 
	 * @param destinationType
	 * @param path
	 * 
	 * @return true after successful delete
	 */
	public boolean deleteValueBundleCollection(DestinationType destinationType, ElementPath path);
	
	/**
	 * @return the name of the BundleSource
	 */
	public String getName();	
}
