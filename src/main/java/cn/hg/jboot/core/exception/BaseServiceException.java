/*
 * Checked exception for service-layer failures, built from a message and its cause.
 */
package cn.hg.jboot.core.exception;

/**
 * 业务层异常
 */
public class BaseServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
