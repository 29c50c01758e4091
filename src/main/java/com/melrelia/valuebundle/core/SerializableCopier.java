package com.melrelia.valuebundle.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * copy an object to a new one. This function work for {@link Serializable} only.
 * 
 *
 */
public class SerializableCopier {

	/**
	 * Logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SerializableCopier.class);
	
	
	/**
	 * Make a deep copy of a {@link Serializable} Object. this has no side effect on 
	 * origin Object.
	 * 
	 * @param object
	 * @return
	 * @throws IllegalArgumentException when the object's graph cannot be written or read back
	 */
	public synchronized static Serializable copySerializable(Serializable object) {
		if(object == null) {
			return null;
		}
		
		Serializable copy = null;
	    try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
	        ObjectOutputStream oos = new ObjectOutputStream(baos);
	        oos.writeObject(object);
	        byte[] byteArray = baos.toByteArray();
	        oos.close();
	        
	        ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
	        ObjectInputStream ois = new ObjectInputStream(bais);
	        copy = (Serializable) ois.readObject();
	        ois.close();
	    } catch (IOException e) {
	        LOGGER.error("IOException", e);
	        throw new IllegalArgumentException("cannot copy " + object.getClass().getName(), e);
	    } catch (ClassNotFoundException e) {
	        LOGGER.error("ClassNotFoundException", e);
	        throw new IllegalArgumentException("cannot copy " + object.getClass().getName(), e);
	    }
	    
		return copy;
	}

}
