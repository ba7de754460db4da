/*
 * Reads the time zone ID from the shared properties; TimeZone.getTimeZone returns GMT for an ID it
 * does not recognise.
 */
package app.crawler.data;

import java.util.Properties;
import java.util.TimeZone;

public class ConfigService {
	private final Properties config;

	public ConfigService(Properties config) {
		this.config = config;
	}

	public TimeZone getTimeZone() {
		return TimeZone.getTimeZone(config.getProperty("system.property.timezone"));
	}
}
