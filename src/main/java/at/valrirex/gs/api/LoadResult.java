/*
 * Outcomes of a spawn load; GoldenSpawnAPI.loadLocation throws on each except OK.
 */
package at.valrirex.gs.api;

public enum LoadResult {
	
	NO_SPAWN, OK, INVALID_LOCATION, INVALID_FORMAT;
	

}
