/*
 * Jackson bean for a response holding one message.
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response holding one channel message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageResultModel {

	private MessageModel data;
}
