/*
 * Base callback for API requests with empty methods, so callers override only the outcomes they
 * need.
 */
package io.lorrovan.firenews.utils;

import java.util.Map;

public class ApiHandler {
	/**
	 * Override Functions
	 */

	public void onFinish(Map<String, Object> response) {
	}

	public void onFinish(String response) {
	}

	public void onFailure(String error) {
	}
}
