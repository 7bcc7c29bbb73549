// Stand-in for the maker's utility library (com.talrivex.utility.database), not served by any
// registry: failure to set up a JkDbDataSource.
package com.talrivex.utility.database;

public class JkDbException extends Exception {

    private static final long serialVersionUID = 1L;

    public JkDbException(String message, Throwable cause) {
        super(message, cause);
    }
}
