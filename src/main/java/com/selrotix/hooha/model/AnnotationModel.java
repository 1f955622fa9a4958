/*
 * Jackson bean for one annotation. Unknown keys are skipped, and the value keeps every key of its
 * JSON object.
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An annotation: a type name and a free-form value object. Read from posts and written into new ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnotationModel {

	private String type;
	private AnnotationValueModel value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public AnnotationValueModel getValue() {
		return value;
	}

	public void setValue(AnnotationValueModel value) {
		this.value = value;
	}
}
