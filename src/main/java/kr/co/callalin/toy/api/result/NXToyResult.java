/*
 * Carries an error code, its text and its detail as public fields.
 */
package kr.co.callalin.toy.api.result;

public class NXToyResult {
	public int errorCode;
	public String errorText;
	public String errorDetail;
}
