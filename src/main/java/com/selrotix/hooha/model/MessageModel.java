/*
 * Channel message: the core fields plus the id of its channel.
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A message in a channel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageModel extends CoreDataModel {

	private String channelId;

	public String getChannelId() {
		return channelId;
	}
}
