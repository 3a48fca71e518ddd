package at.valrirex.gs.api;

public enum LocationFormat {
	
	/**
	 * Seven fields: tag, x, y, z, yaw, pitch, world name.
	 */
	LOCV1(7, "LOCV1");

	/**
	 * The amount of arguments this location format requires.
	 */
	public int requiredArgs;

	/**
	 * Name of the format.
	 */
	public String name;

	LocationFormat(int requiredArgs, String name) {
		this.requiredArgs = requiredArgs;
		this.name = name;
	}

}
