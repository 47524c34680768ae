/*
 * Four named screen kinds, kept as plain constants with no fields.
 */
package app.core;

public enum ScreenType {

	// @formatter:off
	MAIN, SIGNIN, SIGNUP, NO_MAIN;
	// @formatter:on

}
