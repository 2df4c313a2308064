// Stand-in for the maker's com.ai.abc.exception.BaseException, which is not served: an unchecked exception with a message.
package com.ai.abc.exception;

public class BaseException extends RuntimeException {

    public BaseException(String message) {
        super(message);
    }
}
