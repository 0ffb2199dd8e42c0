package com.selridor.billing;

/**
 * The outcome of a billing operation: a response code of the store or of IabHelper.
 */
public class IabResult {
	private final int response;

	public IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
