/*
 * Interface of four getters, getOtpChars, getTimeStep, getOtpLength and isForced, with no behavior
 * of its own.
 */
package com.prirelix.android.token.update;

public interface VersionInfo {

	public String getOtpChars();

	public int getTimeStep();

	public boolean isForced();

	public int getOtpLength();
}
