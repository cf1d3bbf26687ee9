/*
 * Holds the Code, Description and Value fields of a reply's Status object.
 */
package com.weltato.pushsdk;

public class ApiResponseStatus {
    public int Code;
	public String Description;
	public String Value;
}
