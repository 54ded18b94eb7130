// Stand-in for Google's User Messaging Platform SDK (user-messaging-platform), which can't be had here.
// The error of a consent update or form; nothing fails here, so none is ever made.
package com.google.android.ump;

public class FormError {

    private FormError() {
    }
}
