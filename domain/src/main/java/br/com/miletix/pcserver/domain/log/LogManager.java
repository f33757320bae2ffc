/*
 * Switches the logger for the application's base package between INFO and DEBUG and remembers
 * which mode is on. The constructor starts it at INFO.
 */
package br.com.miletix.pcserver.domain.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LogManager {

	private boolean isDebug = false;
	private Level level = Level.INFO;

	private final Logger miletixLogger;
	private final org.slf4j.Logger logger;

	public LogManager() {
		this.miletixLogger = (Logger) LoggerFactory.getLogger("br.com.miletix");
		this.logger = LoggerFactory.getLogger(LogManager.class);
		miletixLogger.setLevel(level);
	}

	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * Returns the new debug state: true after switching to DEBUG, false after falling back to
	 * INFO.
	 */
	public boolean ativarDebug(boolean ativar) {
		isDebug = ativar;

		if (isDebug) {
			level = Level.DEBUG;

			miletixLogger.setLevel(level);
			logger.debug("Modo debug ativado: Level.{}", Level.DEBUG);

			return true;
		} else {

			level = Level.INFO;

			miletixLogger.setLevel(level);
			logger.info("Modo info ativado: Level.{}", Level.INFO);
		}

		return false;
	}

}
