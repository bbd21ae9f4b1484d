/*
 * Declares a generic callback that receives one service response of type TServiceResponse.
 */
package com.gardalio.mobile.android.interfaces;

public interface ResponseListener<TServiceResponse> {

	void onResponse(TServiceResponse pServiceResponse);
}
