/*
 * Jackson bean for an upload response. The file's data is nested under "data".
 */
package com.selrotix.hooha.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response to a file upload: the new file's id and the token needed to attach it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileResultModel {

	private FileData data;

	public FileData getData() {
		return data;
	}

	/**
	 * The uploaded file.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class FileData {

		private String id;
		private String fileToken;

		public String getId() {
			return id;
		}

		/**
		 * Reads the fileToken field.
		 */
		public String getToken() {
			return fileToken;
		}
	}
}
