/*
 * Builds a SupportOpenHelper from an OpenHelperConfig.
 */
package db.helper;

public interface OpenHelperFactory {
	SupportOpenHelper create(OpenHelperConfig config);
}
