/*
 * Jackson bean for one page of channels, with the paging data in meta.
 */
package com.selrotix.hooha.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response holding a page of channels and its meta.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelListResultModel {

	private ArrayList<ChannelModel> data;
	private MetaModel meta;

	public ArrayList<ChannelModel> getData() {
		return data;
	}

	public MetaModel getMeta() {
		return meta;
	}
}
