/*
 * Carries the status code and message through the parent HTTP exception, and keeps a request URL
 * and an error string in private fields.
 */
package com.pelnonix.android.gas.exception;

import org.apache.http.client.HttpResponseException;

public class HttpTaskResponseException extends HttpResponseException {
	private String m_url;
	private String m_error;

	public HttpTaskResponseException(int statusCode, String message, String url, String error) {
		super(statusCode, message);

		m_url = url;
		m_error = error;
	}
}
