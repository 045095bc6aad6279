package dorviro.log;

/**
 * Ordering here does not imply severity.
 */
public enum Level
{
	ALL,
	/**静态配置*/
	CONFIG,
	/**细粒度消息*/
	FINE,
	/**更细粒度消息*/
	FINER,
	/**所有细粒度消息*/
	FINEST,
	/**信息级别*/
	INFO,
	OFF,
	SEVERE,
	WARNING;
	public int value = 0;
	Level()
	{
		// Each constant gets its own field starting at zero, so value is always 1 for every
		// constant.
		++value;
	}
	Level(int value)
	{
		this.value = value;
	}
}
