/*
 * Jackson bean for one page of channel messages, with the paging data in meta.
 */
package com.selrotix.hooha.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response holding a page of channel messages and its meta.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageListResultModel {

	private ArrayList<MessageModel> data;
	private MetaModel meta;

	public ArrayList<MessageModel> getData() {
		return data;
	}

	public MetaModel getMeta() {
		return meta;
	}
}
