package at.valrirex.gs.api;

/**
 * An exception that is thrown when the API is used by a disabled plugin.
 */

public class PluginDisabledException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PluginDisabledException(String errorMessage) {
        super(errorMessage);
    }

}
