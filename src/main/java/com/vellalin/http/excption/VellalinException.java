/*
 * Checked exception for failed HTTP calls. It can hold a status code and the error, error_code and
 * request fields read from a JSON error body.
 */
package com.vellalin.http.excption;

import org.json.JSONException;
import org.json.JSONObject;

public class VellalinException extends Exception {

	/**
	 * -1 marks a status code that no constructor set; errorCode uses the same marker.
	 */
	private int statusCode = -1;
	
	private int errorCode = -1;
	
	private String request;
	
	private String error;
	
    private static final long serialVersionUID = -2623309261327598087L;

    public VellalinException(String msg) {
        super(msg);
    }

    public VellalinException(Exception cause) {
        super(cause);
    }

    public VellalinException(String msg, int statusCode) throws JSONException {
        super(msg);
        this.statusCode = statusCode;
    }
    
    /**
     * The error body must have error, error_code and request keys, or getString or getInt throws
     * JSONException.
     */
    public VellalinException(String msg, JSONObject json, int statusCode) throws JSONException {
        // Example: msg x, error e, code 5 and request /r give "x\n error:e error_code:5/r", with
        // no separator before the request text.
        super(msg + "\n error:" + json.getString("error") + " error_code:" + json.getInt("error_code") + json.getString("request"));
        this.statusCode = statusCode;
        this.errorCode = json.getInt("error_code");
        this.error = json.getString("error");
        this.request = json.getString("request");
    }
    
    public VellalinException(String msg, Exception cause) {
        super(msg, cause);
    }
    
    public VellalinException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }

    /**
     * Return the HTTP status code
     * @return statusCode
     */
    public int getStatusCode() {
        return this.statusCode;
    }
    
    /**
     * Return the error code
     * @return errorCode
     */
    public int getErrorCode() {
        return this.errorCode;
    }
    
    /**
     * Return the request
     * @return request
     */
    public String getRequest() {
        return this.request;
    }
    
    /**
     * Return the error message
     * @return error
     */
    public String getError() {
        return this.error;
    }
}
