// Plain stand-in for the User Messaging Platform class FormError (not the real service), written from the project's calls.
package com.google.android.ump;

/** Never raised by the stand-in: every consent call completes with a null error. */
public class FormError {
}
