/*
 * Wraps CLog in a java.util.logging-style API. Each method picks a CLog level and uses the
 * logger's name as the tag, or a fixed tag when no name is set. The stored Level is read only by
 * isLoggable, and no method filters output by it.
 */
package dorviro.log;

public class Logger
{
	private static final CLog logobj = new CLog();
	private Level level;
	private String name;
	/**
	 * Stays true until the first no-argument getLogger call, which then creates and caches the
	 * shared instance.
	 */
	private static boolean tag = true;
	private static Logger logger = null;

	public Logger()
	{
		level = null;
		name = null;
		// Any direct no-argument construction replaces the cached instance that getLogger()
		// returns.
		logger = this;
	}
	public Logger(String loggerName)
	{
		level = null;
		name = null;
		name = loggerName;
	}

	public static Logger getLogger(String loggerName)
	{
		if (loggerName != null)
			return new Logger(loggerName);
		else
			return new Logger();
	}

	public static Logger getLogger()
	{
		if (tag)
		{
			logger = new Logger();
			tag = false;
		}
		return logger;
	}

	public void setLevel(Level lvl)
	{
		level = lvl;
	}

	public void warning(String msg)
	{
		if (name != null)
			logobj.wLog(name, msg);
		else
			logobj.wLog("warn", msg);
	}

	public void warning(String Tag, String msg)
	{
		logobj.wLog(Tag, msg);
	}

	public void finest(String msg)
	{
		if (name != null)
			logobj.dLog(name, msg);
		else
			logobj.dLog("finest", msg);
	}

	public void fine(String msg)
	{
		if (name != null)
			logobj.dLog(name, msg);
		else
			logobj.dLog("fine", msg);
	}

	public void finer(String msg)
	{
		if (name != null)
			logobj.dLog(name, msg);
		else
			logobj.dLog("finer", msg);
	}

	public void info(String msg)
	{
		if (name != null)
			logobj.iLog(name, msg);
		else
			logobj.iLog("info", msg);
	}

	public void debug(String msg)
	{
		if (name != null)
			logobj.dLog(name, msg);
		else
			logobj.dLog("info", msg);
	}

	/**
	 * Writes through iLog at info level, with the tag "severe" when unnamed.
	 */
	public void severe(String msg)
	{
		if (name != null)
			logobj.iLog(name, msg);
		else
			logobj.iLog("severe", msg);
	}

	public void info(String Tag, String msg)
	{
		logobj.iLog(Tag, msg);
	}

	public void debug(String Tag, String msg)
	{
		logobj.dLog(Tag, msg);
	}

	public void error(String Tag, String msg)
	{
		logobj.eLog(Tag, msg);
	}

	/**
	 * True only when lvl is the exact stored level, so an unset level matches only null.
	 */
	public boolean isLoggable(Level lvl)
	{
		boolean tag;
		if (level == lvl)
			tag = true;
		else
			tag = false;
		return tag;
	}

	/**
	 * Ignores logLevel and always writes at info under the fixed tag "info".
	 */
	public void log(Level logLevel, String msg)
	{
		logobj.iLog("info", msg);
	}

}
