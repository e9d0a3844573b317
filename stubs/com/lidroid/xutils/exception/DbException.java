/*
 * Stand-in for xUtils' DbException: the checked error that the DbUtils replacement throws when
 * the local SQLite cache cannot be read or written.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
