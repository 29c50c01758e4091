package com.melrelia.common.json;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.ParseException;

/**
 * Parses JSON text into {@link JSONObject}, {@link JSONArray}, String, Boolean, Long or Double
 * and null, with json-simple doing the parsing.
 */
public class JSONParser {

	private static final ContainerFactory CONTAINERS = new ContainerFactory() {
		@Override
		public Map<?, ?> createObjectContainer() {
			return new JSONObject();
		}

		@Override
		public List<?> creatArrayContainer() {
			// Spelled as the json-simple interface declares it; renaming it breaks the override.
			return new JSONArray();
		}
	};

	public Object parse(Reader in) throws LexicalException, IOException {
		try {
			// A new json-simple parser for each call, so concurrent calls share no parser state.
			return new org.json.simple.parser.JSONParser().parse(in, CONTAINERS);
		} catch (ParseException ex) {
			// Only parse errors are wrapped; read errors pass through as IOException.
			throw new LexicalException("Malformed JSON text: " + ex, ex);
		}
	}
}
