// Stand-in for the analytics SDK's exception for a rejected event parameter (see CalnenixDataCollector).
package com.calnenix.mobile.analytics;

public class IllegalCalnenixParameterValueException extends Exception {
    public IllegalCalnenixParameterValueException(String message) {
        super(message);
    }
}
