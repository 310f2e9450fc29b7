/*
 * Pairs a numeric error code with its message, both fixed at construction.
 */
package com.solnerix.reai.data;

public class ServerError {
	public final int code;
	public final String msg;
	
	public ServerError(int _code, final String _msg) {
		code = _code;
		msg = _msg;
	}
}
