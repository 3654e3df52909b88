/*
 * String codes, registered under the DataFormatType code type, that name a data format as JSON,
 * XML or URL parameters.
 */
package com.fenvoza.zas.client.core.code;

public class DataFormatType {
	public static final String CODETYPE = "DataFormatType";

	/**
	 * json
	 */
	public static final String JSON = "JSON";
	public static final String URLPARAMETER = "URLPARAMETER";
	/**
	 * xml
	 */
	public static final String XML = "XML";
}
