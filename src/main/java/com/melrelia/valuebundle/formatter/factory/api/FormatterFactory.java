package com.melrelia.valuebundle.formatter.factory.api;

import com.melrelia.valuebundle.formatter.api.Formatter;
import com.melrelia.valuebundle.formatter.api.FormatterType;

import org.osgi.annotation.versioning.ProviderType;

@ProviderType
public interface FormatterFactory {

 /**
  * Implementations may return null when their type has no formatter.
  */
 Formatter getFormatter();

 /**
  * 
  * @return represents the current FormatterType of the FormatterFactory implementation.
  */
 FormatterType getFormatterType();
}
