/*
 * Jackson bean that keeps an annotation's value object as a flat map of keys. Reading and writing
 * both go through the map.
 */
package com.selrotix.hooha.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An annotation value: any JSON object, kept as a map of its keys. Numbers arrive as Integer or Double.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnotationValueModel {

	/**
	 * The field is ignored, so the map is not written under a "values" key. The any-getter writes
	 * its entries as the object's own keys instead.
	 */
	@JsonIgnore
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	@JsonAnyGetter
	public Map<String, Object> getValues() {
		return values;
	}

	/**
	 * Jackson calls this for every key. For example {"width":640,"url":"x"} gives width→640 and
	 * url→"x".
	 */
	@JsonAnySetter
	public void putValue(String key, Object value) {
		values.put(key, value);
	}
}
